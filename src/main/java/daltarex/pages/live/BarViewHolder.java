package daltarex.pages.live;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * A bar of a live page that can be hidden and shown, and made to take no taps while a panel covers
 * it.
 */
public abstract class BarViewHolder extends BaseViewHolder {

    protected BarViewHolder(Context context, View root) {
        super(context, root);
    }

    public void hide() {
        root.setVisibility(View.INVISIBLE);
    }

    public void show() {
        root.setVisibility(View.VISIBLE);
    }

    /**
     * Views of the bar that handle taps take them only while interactive; their enabled state is
     * left as it is.
     */
    public void setInteractive(boolean interactive) {
        setClickable(root, interactive);
    }

    private static void setClickable(View view, boolean clickable) {
        if (view.hasOnClickListeners()) {
            view.setClickable(clickable);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                setClickable(group.getChildAt(i), clickable);
            }
        }
    }
}
