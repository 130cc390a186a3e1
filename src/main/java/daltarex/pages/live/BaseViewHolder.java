package daltarex.pages.live;

import android.content.Context;
import android.view.View;

import java.lang.ref.WeakReference;

/**
 * Holds the views under one root of a live page. The context is held weakly.
 */
public abstract class BaseViewHolder {
    protected final WeakReference<Context> contextRef;
    protected final View root;

    protected BaseViewHolder(Context context, View root) {
        this.contextRef = new WeakReference<>(context);
        this.root = root;
    }

    protected final View findView(int id) {
        return root.findViewById(id);
    }

    public void onStart() {
    }

    public void onStop() {
    }
}
