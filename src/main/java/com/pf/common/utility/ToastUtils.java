package com.pf.common.utility;

import android.widget.Toast;

import com.pf.common.AppContext;

/**
 * Short toasts, shown on the main thread whatever thread asks for them.
 */
public final class ToastUtils {
    private ToastUtils() {
    }

    public static void show(final String text) {
        AppContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(AppContext.getContext(), text, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
