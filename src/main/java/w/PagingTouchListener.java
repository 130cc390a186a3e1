/*
 * Turns a touch stream on a horizontal scroll view into a snap or fling animation when the finger
 * is lifted. Every event feeds a VelocityTracker and stops any running animation; on ACTION_UP the
 * horizontal speed and the scroll position pick a target, which is clamped to the content range
 * and animated by a Scroller whose frames are posted to the view by scrollRunnable. With paging
 * on, the target is a whole page of the view's width, and the listener hears about the new page;
 * without paging, only fast flings jump to the start or the end.
 */
package w;

import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.Scroller;

import com.torletro.youcammakeup.clflurry.YMKLauncherEvent;

public class PagingTouchListener implements View.OnTouchListener {
    public static String TAG = "HorizontalScrollViewPager";

    /**
     * When set, every touch event marks the launcher event as scrolled.
     */
    private final boolean trackEvents;

    public interface OnPageChangeListener {
        void onPageSelected(int position);
    }

    private final HorizontalScrollView scrollView;
    private final ViewGroup container;
    private final boolean pagingEnabled;

    private VelocityTracker velocityTracker;

    private OnPageChangeListener listener;
    private final Scroller scroller;
    private final Runnable scrollRunnable;
    private int activePointerId;

    /**
     * Page index kept between gestures; fast flings step one page from it.
     */
    private int currentPage;

    private final int scrollDuration = 500;

    public PagingTouchListener(final HorizontalScrollView scrollView,
                               final ViewGroup container,
                               final boolean pagingEnabled,
                               final OnPageChangeListener pageChangeListener,
                               final boolean trackEvents) {
        this.scrollView = scrollView;
        this.container = container;
        this.pagingEnabled = pagingEnabled;
        this.trackEvents = trackEvents;
        if (pagingEnabled) {
            // The listener is kept only for paging, so without paging no page change is reported.
            this.listener = pageChangeListener;
        }
        // The overshoot curve lets the scroll go past its target and settle back.
        scroller = new Scroller(this.scrollView.getContext(), new OvershootInterpolator());
        scrollRunnable = new Runnable() {
            @Override
            public void run() {
                // Each frame moves the view to the scroller's current x and posts itself again
                // until the scroller finishes.
                scroller.computeScrollOffset();
                PagingTouchListener.this.scrollView.scrollTo(scroller.getCurrX(), 0);
                if (!scroller.isFinished()) {
                    PagingTouchListener.this.scrollView.post(this);
                }
            }
        };
    }

    @Override
    public boolean onTouch(final View view, final MotionEvent motionEvent) {
        boolean bFlick = false;
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        if (trackEvents) {
            YMKLauncherEvent.setScrolled(true);
        }
        velocityTracker.addMovement(motionEvent);
        // A new touch stops any snap still running, so the finger takes over from the current
        // position.
        scroller.forceFinished(true);
        scrollView.removeCallbacks(scrollRunnable);
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                activePointerId = motionEvent.getPointerId(0);
                velocityTracker.clear();
                break;
            case MotionEvent.ACTION_CANCEL:
                velocityTracker.clear();
                velocityTracker.recycle();
                velocityTracker = null;
                break;
            case MotionEvent.ACTION_UP:
                // Units of 1000 give pixels per second, matching the 500 threshold below.
                velocityTracker.computeCurrentVelocity(1000);
                final float velocity = velocityTracker.getXVelocity(activePointerId);
                Log.d(TAG, "" + velocity);
                final int viewWidth = scrollView.getWidth();
                final int contentPadding = container.getPaddingLeft();
                // Content width without the left padding; the right padding, if any, is still
                // included.
                final int continentWidth = container.getWidth() - container.getPaddingLeft();
                final int lastScroll = continentWidth - viewWidth;
                final int currentScroll = scrollView.getScrollX();
                final int leftFadeWidth = contentPadding;
                final float VELOCITY_THRESHOLD = 500.0F;
                final int halfViewWidth = viewWidth / 2;
                // centerPivotX is the content x under the view's centre, measured from the end of
                // the left padding.
                final int centerPivotX = (currentScroll + halfViewWidth) - leftFadeWidth;
                final int nextScroll;
                if (pagingEnabled) {
                    final int nextPage;
                    // A positive speed means the finger moved right, so the previous page is
                    // shown.
                    if (velocity > VELOCITY_THRESHOLD) {
                        nextPage = this.currentPage - 1;
                    } else if (velocity < -VELOCITY_THRESHOLD) {
                        nextPage = this.currentPage + 1;
                    } else {
                        // Example: width 400, padding 20 and container width 1320 give content
                        // 1300 and lastScroll 900; at scroll 870 the pivot is 1050, so page 2, and
                        // since 870 % 400 = 70 is over 1300 % 400 / 2 = 50, it becomes page 3.
                        int centerPage = centerPivotX / viewWidth;
                        // Snap to the last, partially visible page once more than half of it is shown
                        if (lastScroll / viewWidth == centerPage && currentScroll > viewWidth * centerPage && currentScroll % viewWidth > continentWidth % viewWidth / 2) {
                            centerPage++;
                        }
                        nextPage = centerPage;
                    }
                    // The page target can pass the last scroll position; the clamp below stops at
                    // lastScroll, as page 3 above becomes 1220, then 900.
                    nextScroll = nextPage * viewWidth + leftFadeWidth;
                    // The page is recorded and reported only if it lies within the content;
                    // out-of-range pages still animate to the clamped end.
                    if (nextPage >= 0 && nextPage <= (continentWidth - 1) / viewWidth) {
                        currentPage = nextPage;
                        if (listener != null) {
                            listener.onPageSelected(currentPage);
                        }
                    }
                } else if (velocity > VELOCITY_THRESHOLD) {
                    nextScroll = contentPadding;
                } else if (velocity < -VELOCITY_THRESHOLD) {
                    nextScroll = lastScroll;
                } else {
                    // A slow lift without paging leaves the view where it is, keeps the tracker
                    // and returns false.
                    break;
                }

                // The target is clamped to lastScroll first and then raised to contentPadding, so
                // the padding wins when the content is narrower than the view.
                scroller.startScroll(currentScroll, 0, Math.max(Math.min(lastScroll, nextScroll), contentPadding) - currentScroll, 0, scrollDuration);
                scrollView.post(scrollRunnable);
                bFlick = true;
                velocityTracker.clear();
                velocityTracker.recycle();
                velocityTracker = null;
                break;
            default:
                break;
        }

        // True only for an ACTION_UP that started an animation; every other event returns false.
        return bFlick;
    }
}
