package com.torletro.beautycircle.view.widgetpool.common.draggablepanel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * A live panel that a vertical drag expands (upwards) or collapses (downwards); shorter drags
 * leave it as it is.
 */
public class DraggableLivePanel extends FrameLayout {
    private final int touchSlop;
    private boolean expanded;
    private float downY;

    public DraggableLivePanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public boolean isExpanded() {
        return expanded;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
                float dy = event.getY() - downY;
                if (Math.abs(dy) > touchSlop) {
                    expanded = dy < 0;
                }
                break;
        }
        return true;
    }
}
