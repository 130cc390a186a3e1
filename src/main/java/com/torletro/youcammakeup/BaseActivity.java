package com.torletro.youcammakeup;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.Toast;

import com.pf.common.utility.Throttler;
import com.torletro.youcammakeup.kernelctrl.ShareActionProvider;
import com.torletro.youcammakeup.unit.BusySession;
import com.torletro.youcammakeup.unit.UnitListener;

import w.dialogs.BusyIndicatorDialog;

/**
 * Base of the editor's screens: short messages, notices, a busy indicator, a click throttler, the
 * rate prompt of RateAppActivity, and the hand-over of activity results to the Facebook login that
 * ShareActionProvider holds.
 */
public class BaseActivity extends RateAppActivity implements UnitListener, Throttler.ThrottlerProvider {
    private final Throttler throttler = new Throttler();


    public void showMessage(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    public void showNotice(String notice) {
        new AlertDialog.Builder(this).setMessage(notice).setPositiveButton(android.R.string.ok, null).show();
    }

    public BusySession showDefaultBusyIndicator() {
        return showBusyIndicator(0L, 0);
    }

    /** The indicator is the loading circle; it has no text, so messageResId is not shown. */
    @Override
    public BusySession showBusyIndicator(long delayMillis, int messageResId) {
        final BusyIndicatorDialog dialog = new BusyIndicatorDialog.Builder(this).setShowDelay(delayMillis).buildAndShow();
        return new BusySession() {
            @Override
            public void close() {
                dialog.dismiss();
            }
        };
    }

    @Override
    public Throttler getThrottler() {
        return throttler;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ShareActionProvider.callbackManager.onActivityResult(requestCode, resultCode, data);
    }
}
