package w;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A transparent view over a dialog that reports each touch to its listener, telling whether the
 * touch fell on one of the views it was given (in screen coordinates).
 */
public class BarrierView extends View {
    public interface OnBarrierTouchListener {
        boolean onBarrierTouch(View view, MotionEvent event, boolean consumed);
    }

    private final List<View> views = new ArrayList<>();
    private OnBarrierTouchListener listener;

    public BarrierView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setViews(Iterable<View> views) {
        this.views.clear();
        for (View view : views) {
            this.views.add(view);
        }
    }

    public void setOnBarrierTouchListener(OnBarrierTouchListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean onView = false;
        Rect rect = new Rect();
        int[] location = new int[2];
        for (View view : views) {
            view.getLocationOnScreen(location);
            rect.set(location[0], location[1], location[0] + view.getWidth(), location[1] + view.getHeight());
            if (rect.contains((int) event.getRawX(), (int) event.getRawY())) {
                onView = true;
                break;
            }
        }
        return listener != null ? listener.onBarrierTouch(this, event, onView) : onView;
    }
}
