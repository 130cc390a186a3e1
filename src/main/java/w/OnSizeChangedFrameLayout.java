/*
 * A FrameLayout that passes each size change, with the new and old width and height, to one
 * optional listener after the framework has handled it.
 */
package w;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class OnSizeChangedFrameLayout extends FrameLayout {

    public interface SizeChangedListener {
        /**
         * Receives the same four pixel values as onSizeChanged; the old values are 0 when the view
         * has just been added.
         */
        void onSizeChanged2(int w, int h, int oldw, int oldh);
    }

    private SizeChangedListener sizeChangedListener;

    public OnSizeChangedFrameLayout(Context context) {
        super(context);
    }

    public OnSizeChangedFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OnSizeChangedFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        if (sizeChangedListener != null) {
            sizeChangedListener.onSizeChanged2(w, h, oldw, oldh);
        }
    }

    public void setOnSizeChangedListener(SizeChangedListener listener) {
        // Replaces any earlier listener; null stops the callbacks.
        sizeChangedListener = listener;
    }
}
