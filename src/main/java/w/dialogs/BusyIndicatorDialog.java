/*
 * Shows a non-cancelable busy dialog whose loading circle can appear after a delay and must stay
 * up for a minimum time. onStart schedules showRunnable, which reveals the switcher, starts the
 * animation and records shownAtMillis. dismiss compares elapsed uptime with minShowMillis and
 * either dismisses at once or posts dismissRunnable for the remaining time. Posted work goes
 * through AppContext, and pending runnables are removed before rescheduling or on stop. Each
 * instance can start once, and setCustomView swaps in caller content and turns off the
 * minimum-time wait.
 */
package w.dialogs;

import android.app.Activity;
import android.os.SystemClock;
import android.support.annotation.LayoutRes;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ViewSwitcher;

import com.pf.common.AppContext;
import com.renvivel.beautycircle.R;
import com.pf.common.utility.InteractionChecker;

import w.BarrierView;
import w.LoadingCircleView;

public class BusyIndicatorDialog extends BaseDialog {

    /**
     * When set, the interceptor gets the first say on a back press; returning true skips the
     * default handling.
     */
    private BackPressInterceptor backPressInterceptor;

    @Deprecated
    public enum Text {
        LOOKS(R.string.waiting_cursor_apply_look_effect),
        PROCESSING(R.string.waiting_cursor_processing_effect),
        ACCESSORY(R.string.waiting_cursor_apply_accessory_effect),
        FACE_SCANNING(R.string.waiting_cursor_face_scanning),
        KAI_EYEBROW(R.string.kai_calculating),
        NO_CHANGE(-1000),
        ;

        @StringRes
        public final int stringResId;

        Text(@StringRes int stringResId) {
            this.stringResId = stringResId;
        }
    }

    /**
     * Both times default to 0, meaning the indicator is shown at once with no minimum display
     * time.
     */
    public static final class Builder {
        private long minDelayMillis;
        private long minShowMillis;
        private final Activity activity;

        public Builder(@NonNull final Activity context) {
            activity = context;
        }

        public Builder setShowDelay(final long millis) {
            minDelayMillis = millis;
            return this;
        }

        public Builder setMinShowTime(final long millis) {
            minShowMillis = millis;
            return this;
        }

        public BusyIndicatorDialog build() {
            return new BusyIndicatorDialog(this);
        }

        public BusyIndicatorDialog buildAndShow() {
            final BusyIndicatorDialog dialog = build();
            dialog.show();
            return dialog;
        }

    }

    private final LoadingCircleView loadingCircle;
    private final ViewSwitcher switcher;
    private final BarrierView barrier;

    /**
     * Makes the indicator visible. If the loading circle is the displayed child, it also starts
     * the animation and the minimum-show timer.
     */
    private final Runnable showRunnable = new Runnable() {
        @Override
        public void run() {
            switcher.setVisibility(View.VISIBLE);
            final boolean loadingShown = isLoadingShown();
            if (loadingShown) {
                startLoadingAnimation();
            }
        }
    };

    /**
     * By the time this delayed dismiss runs the activity may be gone, so the dismiss is skipped
     * unless the activity is still alive.
     */
    private final Runnable dismissRunnable = new Runnable() {
        @Override
        public void run() {
            if (InteractionChecker.of(getActivity()).isAlive()) {
                BusyIndicatorDialog.super.dismiss();
            }
        }
    };

    private final long showDelayMillis;
    private final long minShowMillis;
    /**
     * -1 means the timer is not running, so dismiss does not wait.
     */
    private long shownAtMillis = -1;
    /**
     * Cleared on the first onStart; a second start throws.
     */
    private boolean canShow = true;

    private BusyIndicatorDialog(Builder builder) {
        super(builder.activity, R.layout.busy_indicator_dialog);
        showDelayMillis = builder.minDelayMillis;
        minShowMillis = builder.minShowMillis;
        getWindow().setWindowAnimations(R.style.WindowFadeOutAnimationFast);
        // While not cancelable, the default back handling does nothing, so only the interceptor
        // can react to a back press.
        setCancelable(false);
        switcher = (ViewSwitcher) findViewById(R.id.busy_indicator_switcher);
        loadingCircle = createLoadingCircle();
        barrier = (BarrierView) findViewById(R.id.barrier_view);
    }

    private LoadingCircleView createLoadingCircle() {
        FrameLayout builtIn = (FrameLayout) findViewById(R.id.builtIn);
        final LoadingCircleView loadingCircle = LoadingCircleView.createLoadingView(getActivity(), builtIn);
        builtIn.addView(loadingCircle);
        return loadingCircle;
    }

    private void startLoadingAnimation() {
        loadingCircle.startLoading();
        shownAtMillis = SystemClock.uptimeMillis();
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (!canShow) {
            throw new IllegalStateException("Can't show same instance again!!!");
        }
        canShow = false;
        scheduleShow();
    }

    private void scheduleShow() {
        // Removing first keeps a restart from stacking two pending shows. With no delay, the
        // runnable runs inline.
        AppContext.removeCallbacks(showRunnable);
        if (showDelayMillis > 0) {
            AppContext.postDelayed(showRunnable, showDelayMillis);
        } else {
            showRunnable.run();
        }
    }

    @Override
    protected void onStop() {
        // Stopping before the delay passes cancels the pending reveal.
        AppContext.removeCallbacks(showRunnable);
        super.onStop();
    }

    @MainThread
    @Override
    public void dismiss() {
        // Does nothing when not showing, so a dismiss before show is dropped.
        if (isShowing()) {
            // Removing first makes repeated dismiss calls reschedule instead of posting twice.
            AppContext.removeCallbacks(dismissRunnable);
            // For example, with minShowMillis 500 and the circle shown 200 ms ago, 200 is below
            // 500, so dismissRunnable is posted for 300 ms. If shownAtMillis is -1 or the time has
            // already passed, the dialog dismisses at once.
            final long accumulatedUpTimeMillis = SystemClock.uptimeMillis() - shownAtMillis;
            final boolean ensureMinShowTime = minShowMillis > 0 && shownAtMillis >= 0 && accumulatedUpTimeMillis < minShowMillis;
            if (ensureMinShowTime) {
                AppContext.postDelayed(dismissRunnable, minShowMillis - accumulatedUpTimeMillis);
            } else {
                super.dismiss();
            }
        }
    }

    @Override
    public void onBackPressed() {
        if (backPressInterceptor == null || !backPressInterceptor.onBackPressed()) {
            super.onBackPressed();
        }
    }

    public void setContentLayout(@LayoutRes final int layoutId) {
        final View contentView = LayoutInflater.from(getContext()).inflate(layoutId, (ViewGroup) findViewById(R.id.builtIn), false);
        setCustomView(contentView);
    }

    public void setCustomView(@Nullable final View contentView) {
        if (contentView != null) {
            // Child 1 holds the custom content; resetting shownAtMillis stops dismiss from waiting
            // for the minimum time.
            switcher.setDisplayedChild(1);
            ViewGroup customViewGroup = (FrameLayout) findViewById(android.R.id.custom);
            customViewGroup.removeAllViews();
            customViewGroup.addView(contentView);
            shownAtMillis = -1;
        } else {
            // Null returns to the loading circle. The animation restarts now only if the indicator
            // is already visible; otherwise showRunnable starts it later.
            final boolean loadingShown = isLoadingShown();
            if (!loadingShown) {
                switcher.setDisplayedChild(0);
                if (switcher.getVisibility() == View.VISIBLE) {
                    startLoadingAnimation();
                }
            }
        }
    }

    public void setBarrierViews(final Iterable<View> views) {
        barrier.setViews(views);
        barrier.setOnBarrierTouchListener(new BarrierView.OnBarrierTouchListener() {
            @Override
            public boolean onBarrierTouch(final View view, final MotionEvent event, boolean consumed) {
                if (consumed) {
                    getActivity().dispatchTouchEvent(event);
                }
                return consumed;
            }
        });
    }

    public void setBackPressInterceptor(BackPressInterceptor backPressInterceptor) {
        this.backPressInterceptor = backPressInterceptor;
    }

    /**
     * Child 0 holds the loading circle.
     */
    private boolean isLoadingShown() {
        return switcher.getDisplayedChild() == 0;
    }
}
