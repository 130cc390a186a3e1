/*
 * Routes touches on this container either to a bound live panel or to a secondary view, and
 * decides when a parent may take over a horizontal swipe. bindViews must run before touches are
 * handled; until all three views are bound, onTouchEvent consumes nothing. A touch inside the
 * reference view always goes to the panel, and an expanded panel sends every touch to the
 * secondary view. Otherwise the down point is kept so later moves can be measured against it.
 */
package w;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.torletro.beautycircle.view.widgetpool.common.draggablepanel.DraggableLivePanel;
import com.renvivel.beautycircle.R;
import com.pf.common.utility.ResourceUtils;

public class LauncherCameraView extends RelativeLayout {

    /**
     * Pixel distance a move must cover sideways before the parent is allowed to intercept.
     */
    private static final float dragThreshold = ResourceUtils.getDimensionPixelSize(R.dimen.t20dp);
    private View touchReferenceView;
    /**
     * Position of the last ACTION_DOWN in this view's coordinates; only ACTION_MOVE reads it.
     */
    private float downX;
    private float downY;
    private DraggableLivePanel livePanel;
    private View secondaryView;

    //region Constructor
    public LauncherCameraView(Context context) {
        super(context);
    }

    public LauncherCameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LauncherCameraView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
    //endregion

    public void bindViews(View touchReferenceView, DraggableLivePanel livePanel, View secondaryView) {
        this.touchReferenceView = touchReferenceView;
        this.livePanel = livePanel;
        this.secondaryView = secondaryView;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Called on every event so parents stop intercepting by default; only a wide horizontal
        // move below turns this back off.
        requestDisallowInterceptTouchEvent(true);

        if (touchReferenceView == null || livePanel == null || secondaryView == null)
            return false;

        if (isPointInView(touchReferenceView, (int) event.getX(), (int) event.getY())) {
            livePanel.dispatchTouchEvent(event);
            return true;
        }

        if (livePanel.isExpanded()) {
            secondaryView.dispatchTouchEvent(event);
            return true;
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                livePanel.dispatchTouchEvent(event);
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                livePanel.dispatchTouchEvent(event);
                break;

            case MotionEvent.ACTION_MOVE:
                float deltaX = Math.abs(event.getX() - downX);
                float deltaY = Math.abs(event.getY() - downY);
                // The move must be mostly horizontal and at least the threshold long. For example,
                // 30 across and 10 down with a threshold of 20 hands the gesture to the parent,
                // and that move is not sent to the panel.
                if (deltaX > deltaY && deltaX >= dragThreshold) {
                    requestDisallowInterceptTouchEvent(false);
                } else {
                    livePanel.dispatchTouchEvent(event);
                }
                break;
        }

        return true;
    }

    /**
     * Adds this view's screen position to the local coordinates, then tests the point against the
     * other view's screen rectangle, with left and top inclusive and right and bottom exclusive.
     * With this view at (0, 100), the point (50, 20) becomes (50, 120), which lies inside a 200 by
     * 50 view at (0, 100).
     */
    private boolean isPointInView(View view, int localX, int localY) {
        int[] viewLoc = new int[2];
        view.getLocationOnScreen(viewLoc);
        int[] selfLoc = new int[2];
        getLocationOnScreen(selfLoc);
        localX += selfLoc[0];
        localY += selfLoc[1];
        return localX >= viewLoc[0] && localX < (viewLoc[0] + view.getWidth()) &&
                localY >= viewLoc[1] && localY < (viewLoc[1] + view.getHeight());
    }

    /**
     * Replaces only the reference view and leaves the panel and secondary view bound.
     */
    public void setTouchReferenceView(View view) {
        this.touchReferenceView = view;
    }
}
