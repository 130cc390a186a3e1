package com.torletro.beautycircle;

import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.torletro.beautycircle.controller.fragment.TopBarFragment;

/**
 * Base of the beauty circle's screens: the top bar fragment of their layout (id fragment_topbar),
 * going back, and a busy indicator over the content.
 */
public class BaseActivity extends FragmentActivity {
    private ProgressBar busyIndicator;

    public TopBarFragment getTopBarFragment() {
        return (TopBarFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_topbar);
    }

    public void setTopBarTitle(int titleRes) {
        getTopBarFragment().setTitle(titleRes);
    }

    public void goBack() {
        finish();
    }

    public void showBusyIndicator() {
        if (busyIndicator == null) {
            busyIndicator = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
            ((ViewGroup) findViewById(android.R.id.content)).addView(busyIndicator,
                    new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        }
        busyIndicator.setIndeterminate(true);
        busyIndicator.setVisibility(View.VISIBLE);
    }

    /**
     * The progress of a load, in percent, on the busy indicator while it shows.
     */
    public void updateProgress(int progress) {
        if (busyIndicator != null) {
            busyIndicator.setIndeterminate(false);
            busyIndicator.setProgress(progress);
        }
    }

    public void hideBusyIndicator() {
        if (busyIndicator != null) {
            busyIndicator.setVisibility(View.GONE);
        }
    }
}
