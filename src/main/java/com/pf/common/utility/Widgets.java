package com.pf.common.utility;

import android.view.View;

public final class Widgets {
    private Widgets() {
    }

    /**
     * A list-like widget of items of type T that reports item clicks the way
     * android.widget.AdapterView does.
     */
    public abstract static class AdapterView<T> {
        public interface OnItemClickListener {
            void onItemClick(AdapterView<?> parent, View view, int position, long id);
        }
    }
}
