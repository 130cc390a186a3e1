package com.torletro.beautycircle;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;

import com.torletro.beautycircle.model.BCMTriggerParam;
import com.torletro.you.LiveShareHelper;

/**
 * Base of the screens that share through the share menu: while the screen exists, the outcome of
 * each share comes to onShareResult.
 */
public abstract class BaseArcMenuActivity extends BaseActivity {
    private final BroadcastReceiver shareResultReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onShareResult(new BCMTriggerParam(intent.getStringExtra("status")));
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IntentFilter filter = new IntentFilter(LiveShareHelper.ACTION_SHARE_RESULT);
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(shareResultReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(shareResultReceiver, filter);
        }
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(shareResultReceiver);
        super.onDestroy();
    }

    protected void onShareResult(BCMTriggerParam triggerParam) {
    }
}
