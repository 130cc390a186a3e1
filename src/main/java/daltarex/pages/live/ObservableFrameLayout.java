/*
 * A frame layout whose touch interception and touch handling are handed to the
 * FullscreenController set through setPipCtrl, whenever that controller reports fullscreen.
 */
package daltarex.pages.live;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * This class extends a {@link FrameLayout} and hands touch events to {@link FullscreenController#onTouch}
 * while the controller is in fullscreen mode.
 */
public class ObservableFrameLayout extends FrameLayout {

    /**
     * Must be set through setPipCtrl before the first touch, because both touch methods call it
     * without a null check.
     */
    FullscreenController pipController;

    public ObservableFrameLayout(@NonNull Context context) {
        super(context);
    }

    public ObservableFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ObservableFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // In fullscreen, the controller's onTouch result decides interception, so returning true
        // keeps the event from reaching child views.
        return pipController.isFullscreen() ?
                pipController.onTouch(this, ev) :
                super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // In fullscreen, the controller's onTouch replaces this layout's own touch handling.
        return pipController.isFullscreen() ?
                pipController.onTouch(this, event) :
                super.onTouchEvent(event);
    }

    public void setPipCtrl(FullscreenController pipController) {
        this.pipController = pipController;
    }
}
