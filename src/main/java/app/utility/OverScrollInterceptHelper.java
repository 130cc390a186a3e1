/*
 * Lets a scrolling view keep touch events from an ancestor of a chosen type until the view
 * over-scrolls in a configured direction. The owning view must pass every touch event to
 * onTouchEvent, which blocks the ancestor and records the position. It must also pass its
 * over-scroll callback to onScroll, which marks where the scroll began and releases the ancestor
 * once the direction and distance conditions hold. Because each touch event blocks the ancestor
 * again, a release lasts only until the next event unless onScroll releases it again.
 */
package app.utility;

import android.support.annotation.Nullable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

public final class OverScrollInterceptHelper {

    private final View view;
    private final Class<? extends View> parentType;
    private final To direction;
    private final float touchSlop;

    private boolean gestureStarted;
    private float lastX;
    private float lastY;
    private float startX;
    private float startY;

    public enum To {
        LEFT, RIGHT, HORIZONTAL
    }

    public static Builder builder(View view) {
        return new Builder(view);
    }

    private OverScrollInterceptHelper(Builder builder) {
        view = builder.view;
        parentType = builder.parentType;
        direction = builder.direction;
        touchSlop = builder.touchSlop;
    }

    private void setParentDisallowIntercept(boolean b) {
        if (parentType != null) {
            ViewParent parent = view.getParent();
            // Walks up from the direct parent and stops at the first ancestor that is an instance
            // of parentType; a null parentType does nothing.
            while (parent != null) {
                if (parentType.isAssignableFrom(parent.getClass())) {
                    parent.requestDisallowInterceptTouchEvent(b);
                    break;
                }
                parent = parent.getParent();
            }
        }
    }

    /**
     * Blocks interception by the matching parent and records the latest touch position.
     */
    public void onTouchEvent(MotionEvent event) {
        setParentDisallowIntercept(true);

        lastX = event.getX();
        lastY = event.getY();

        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            gestureStarted = false;
        }
    }

    /**
     * Lets the matching parent intercept again once the view scrolls in the configured
     * direction and the touch has moved beyond the touch slop.
     */
    public void onScroll(int scrollX, int scrollY,
                                      int clampedX, int clampedY,
                                      int scrollRangeX, int scrollRangeY,
                                      int maxOverScrollX, int maxOverScrollY,
                                      boolean isTouchEvent) {

        // A null direction never releases the ancestor.
        if (direction != null) {
            if (!gestureStarted) {
                gestureStarted = true;
                // The start point is the touch position at the first scroll of the gesture, not
                // the position at ACTION_DOWN.
                startX = lastX;
                startY = lastY;
            }

            switch (direction) {
                // HORIZONTAL needs only more horizontal than vertical scroll in either sign; LEFT
                // needs positive scrollX and RIGHT needs negative scrollX.
                case HORIZONTAL:
                    if (Math.abs(scrollX) > Math.abs(scrollY) && isBeyondTouchSlop()) {
                        setParentDisallowIntercept(false);
                    }
                    break;

                case LEFT:
                    if (scrollX > 0 && isBeyondTouchSlop()) {
                        setParentDisallowIntercept(false);
                    }
                    break;

                case RIGHT:
                    if (scrollX < 0 && isBeyondTouchSlop()) {
                        setParentDisallowIntercept(false);
                    }
                    break;
            }
        }
    }

    private boolean isBeyondTouchSlop() {
        float dx = Math.abs(lastX - startX);
        float dy = Math.abs(lastY - startY);
        // Comparing squares avoids a square root. With a slop of 8, a move of 6 by 6 gives 72,
        // which is at least 64, so it counts. An unset slop of 0 always passes.
        float distance = dx * dx + dy * dy;
        return distance >= touchSlop * touchSlop;
    }

    public static final class Builder {

        private final View view;

        private Class<? extends View> parentType;
        private To direction;
        private float touchSlop;

        public Builder(View view) {
            this.view = view;
        }

        public Builder setParentType(@Nullable Class<? extends View> parentType) {
            this.parentType = parentType;
            return this;
        }

        public Builder setDirection(@Nullable To direction) {
            this.direction = direction;
            return this;
        }

        public Builder setTouchSlop(float touchSlop) {
            this.touchSlop = touchSlop;
            return this;
        }

        public OverScrollInterceptHelper build() {
            return new OverScrollInterceptHelper(this);
        }
    }
}
