/*
 * A list of polls that slides up from the bottom of the screen and back down over 500 ms, and caps
 * its own height at a whole number of poll rows. The screen height read at construction is the
 * travel distance. slideIn first scrolls to the first running poll and decides between the short
 * and the normal height cap. The two animator sets are created on first use and dropped on detach.
 * The show listener makes the list visible as it starts, the hide listener makes it GONE as it
 * ends, and each direction cancels the other.
 */
package ycl.livecore.pages.live.widget;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Point;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import com.pf.common.utility.CollectionUtils;
import com.pf.common.utility.DefaultValues;
import com.pf.common.utility.ResourceUtils;

import java.util.ArrayList;

import app.daltarex.DaltaRexResources;
import ycl.livecore.model.Live;
import ycl.livecore.pages.live.adapter.PollAdapter;

public class PollRecyclerView extends RecyclerView {

    private AnimatorSet showAnimator;
    private AnimatorSet hideAnimator;

    private boolean useShortHeight;
    /**
     * Stays 0 when the context or window manager is null; the slides then have no distance to
     * travel.
     */
    private int screenHeight;

    private final int animationDuration = 500;

    public PollRecyclerView(Context context) {
        super(context);
        readScreenHeight(context);
    }

    public PollRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        readScreenHeight(context);
    }

    public PollRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readScreenHeight(context);
    }

    private void readScreenHeight(Context context) {
        if (context == null) return;
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (wm != null) {
            Display display = wm.getDefaultDisplay();
            Point p = new Point();
            display.getSize(p);
            screenHeight = p.y;
        }
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
    }

    public void slideIn(boolean isTrainingMode) {
        scrollToActivePoll();
        // Reads the adapter without a null check, so an adapter must be set before slideIn.
        // Example: in training mode, 4 polls select the short cap, while 3 polls keep the normal
        // one.
        useShortHeight = isTrainingMode && (getAdapter().getItemCount() > 3);

        if (showAnimator == null) {
            showAnimator = new AnimatorSet();
            showAnimator.setDuration(animationDuration);
            ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(PollRecyclerView.this, View.TRANSLATION_Y, screenHeight, 0);
            showAnimator.play(objectAnimator);
            showAnimator.addListener(showListener);
        } else {
            // A set that already exists is cancelled before it restarts, so a slide-in in progress
            // starts again from screenHeight.
            showAnimator.cancel();
        }
        // A slide-out still running stops, so it does not hide the list after this slide-in.
        if (hideAnimator != null) {
            hideAnimator.cancel();
        }
        // This starts after the hide cancel, whose end callback sets GONE, so the show start
        // callback makes the list visible last.
        showAnimator.start();
    }

    /**
     * Casts the layout manager to LinearLayoutManager and the adapter to PollAdapter. It picks the
     * first poll that is not marked done and has the started state. Example: for a done poll
     * followed by a running one, it scrolls to position 1. With no match, or no polls, it scrolls
     * to position 0.
     */
    private void scrollToActivePoll() {
        if (getLayoutManager() != null) {
            LinearLayoutManager manager = (LinearLayoutManager) getLayoutManager();

            ArrayList<Live.Poll> polls =
                    getAdapter() != null ? ((PollAdapter) getAdapter()).getPolls() : null;

            boolean scrollToFirstPosition = true;
            if (!CollectionUtils.isNullOrEmpty(polls)) {
                for (int ix = 0; ix < polls.size(); ++ix) {
                    Live.Poll poll = polls.get(ix);
                    if (!DefaultValues.booleanOrFalse(poll.done) &&
                            Live.Poll.STATE_STARTED.equals(poll.status)) {
                        // found pending poll
                        manager.scrollToPositionWithOffset(ix, 0);
                        scrollToFirstPosition = false;
                        break;
                    }
                }
            }

            if (scrollToFirstPosition) {
                // still going to the first one by default
                manager.scrollToPositionWithOffset(0, 0);
            }
        }
    }

    public void slideOut() {
        if (hideAnimator == null) {
            hideAnimator = new AnimatorSet();
            hideAnimator.setDuration(animationDuration);
            ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(PollRecyclerView.this, View.TRANSLATION_Y, 0, screenHeight);
            hideAnimator.play(objectAnimator);
            hideAnimator.addListener(hideListener);
        }
        // A slide-in still running stops, so the two do not move the list at once.
        if (showAnimator != null) {
            showAnimator.cancel();
        }
        hideAnimator.start();
    }

    /**
     * The sets and their listeners are dropped, so the next slideIn or slideOut builds new ones.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (hideAnimator != null) {
            hideAnimator.removeAllListeners();
            hideAnimator = null;
        }
        if (showAnimator != null) {
            showAnimator.removeAllListeners();
            showAnimator = null;
        }
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        Adapter adapter = getAdapter();
        if (adapter != null) {
            int limitHeight = useShortHeight ? ResourceUtils.getDimensionPixelSize(DaltaRexResources.DaltaRexDimens.t210dp) : ResourceUtils.getDimensionPixelSize(DaltaRexResources.DaltaRexDimens.t267dp);
            int itemHeight = ResourceUtils.getDimensionPixelSize(DaltaRexResources.DaltaRexDimens.t69dp);
            // Height is the smaller of item count times row height and the cap. Example: with 100
            // px rows and a 400 px cap, 3 polls give 300 and 5 polls give 400. With no items it is
            // 0.
            int totalHeight = adapter.getItemCount() * itemHeight > limitHeight ? limitHeight : adapter.getItemCount() * itemHeight;
            // AT_MOST lets the list be shorter than this bound but never taller.
            int spec = MeasureSpec.makeMeasureSpec(totalHeight, MeasureSpec.AT_MOST);
            super.onMeasure(widthSpec, spec);
            return;
        }
        super.onMeasure(widthSpec, heightSpec);
    }

    private Animator.AnimatorListener showListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {
            PollRecyclerView.this.setVisibility(View.VISIBLE);
        }

        @Override
        public void onAnimationEnd(Animator animation) {

        }

        @Override
        public void onAnimationCancel(Animator animation) {

        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }
    };

    private Animator.AnimatorListener hideListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {

        }

        @Override
        public void onAnimationEnd(Animator animation) {
            // This also runs when a slide-in cancels a running slide-out, which is why slideIn
            // cancels the slide-out before starting.
            PollRecyclerView.this.setVisibility(View.GONE);
        }

        @Override
        public void onAnimationCancel(Animator animation) {

        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }
    };
}
