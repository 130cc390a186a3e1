/*
 * A fragment that shows a loading circle only when work runs long. onStart hides the switcher,
 * adds a fresh circle and schedules showAction after delayMillis (1.5 s); onStop cancels that post
 * and removes the circle. showAction records in startTime when the circle appeared, and
 * runAfterDelay uses it so that a briefly shown indicator stays up at least 400 ms before the
 * given action runs.
 */
package com.torletro.youcammakeup.widgetpool.dialogs;

import android.app.Fragment;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.pf.common.AppContext;
import com.torletro.youcammakeup.kernelctrl.status.StatusManager;
import com.renvivel.beautycircle.R;

import w.LoadingCircleView;

@Deprecated
public final class BusyIndicatorFragment extends Fragment {
    private View rootView;
    private Runnable pendingAction;
    private Runnable showAction;
    private LoadingCircleView circleView;
    private long delayMillis = 1500;
    private int messageResId;
    /**
     * -1 means the indicator has not been shown since the last onStart.
     */
    private long startTime = -1;

    public BusyIndicatorFragment() {
        // Picks the waiting message from the current mode; any other mode leaves it at 0.
        switch (StatusManager.getInstance().getCurrentMode()) {
            case LOOKS:
            case FACE:
            case EYE:
            case MOUTH:
                messageResId = R.string.waiting_cursor_processing_effect;
                break;
            case WIG:
            case ACCESSORY:
                messageResId = R.string.waiting_cursor_apply_accessory_effect;
                break;
            default:
                break;
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.busy_indicator_dialog, container, false);
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        final View switcher = rootView.findViewById(R.id.busy_indicator_switcher);
        switcher.setVisibility(View.INVISIBLE);
        final LoadingCircleView circle = createCircleView();
        circleView = circle;
        // Reset so that a runAfterDelay call before the circle appears runs its action at once.
        startTime = -1;
        showAction = new Runnable() {
            @Override
            public void run() {
                switcher.setVisibility(View.VISIBLE);
                circle.startLoading();
                startTime = SystemClock.uptimeMillis();
            }
        };
        // Posted on rootView so that onStop can cancel the same Runnable with removeCallbacks.
        rootView.postDelayed(showAction, delayMillis);
    }

    @Override
    public void onStop() {
        // Cancels the pending show so a stop within 1.5 s never reveals the indicator; the circle
        // is removed because each onStart adds a new one.
        rootView.removeCallbacks(showAction);
        ((FrameLayout) rootView.findViewById(R.id.builtIn)).removeView(circleView);
        super.onStop();
    }

    private LoadingCircleView createCircleView() {
        final FrameLayout builtInLoadingView = (FrameLayout) rootView.findViewById(R.id.builtIn);
        final LoadingCircleView circle = LoadingCircleView.createLoadingView(getActivity(), builtInLoadingView);
        builtInLoadingView.addView(circle);
        return circle;
    }

    // Once the indicator is shown, keeps it visible for at least 400 ms before running the action.
    public void runAfterDelay(Runnable r) {
        // Only the latest action stays pending; an earlier one still waiting is dropped.
        if (pendingAction != null) {
            AppContext.removeCallbacks(pendingAction);
        }
        pendingAction = r;
        final long displayedTime = SystemClock.uptimeMillis() - startTime;
        // Example: shown 150 ms ago, the action is posted 250 ms later. Never shown, or shown over
        // 400 ms ago, it runs immediately.
        if (startTime >= 0 && displayedTime <= 400) {
            AppContext.postDelayed(r, 400 - displayedTime);
        } else {
            r.run();
        }
    }

    public void setMessage(int message) {
        // Passing 0 keeps the current message.
        messageResId = (message != 0) ? message : messageResId;
    }
}
