package com.torletro.beautycircle.controller.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.pf.common.utility.Log;
import com.pf.common.utility.ToastUtils;
import com.renvivel.billing.BillingCallbacks;
import com.renvivel.billing.InAppBillingManager;
import com.android.vending.billing.util.Purchase;
import com.torletro.beautycircle.R;
import com.torletro.beautycircle.utility.LiveHelper;

import app.daltarex.pages.live.fragment.AudienceFragment;
import app.daltarex.pages.live.fragment.BaseLiveFragment;
import app.daltarex.pages.live.fragment.EndedFragment;
import app.daltarex.pages.live.fragment.LiveInteractiveFragment;
import app.daltarex.pages.live.fragment.ReplayFragment;
import daltarex.pages.live.IntentListener;
import ycl.livecore.utility.LiveUtils;

/**
 * The live room: the live of the intent's room info (extra BaseLiveFragment_KEY_LIVE_ROOM_INFO),
 * played and joined by a LiveInteractiveFragment, or its replay by a ReplayFragment once the live
 * is over, and the ended screen once the live ends. It
 * answers the room's callbacks: those of BaseLivePlayerActivity through its LiveSupport, the
 * try-look and sponsored intents (the live makeup camera), coin purchases (billing), the room's
 * errors (their messages) and back.
 */
public class LivePlayerActivity extends BaseLivePlayerActivity implements AudienceFragment.LiveEventListener,
        AudienceFragment.LiveEndListener, AudienceFragment.FragmentCallback, IntentListener,
        LiveInteractiveFragment.ActionListener, BaseLiveFragment.LiveErrorListener {
    private static final String TAG = "LivePlayerActivity";

    private LiveSupport liveSupport;
    private InAppBillingManager billing;

    @Override
    protected int getLayoutResId() {
        return R.layout.bc_activity_live_player;
    }

    @Override
    protected LiveSupport getLiveSupport() {
        return liveSupport;
    }

    @Override
    protected void onReady(Bundle savedInstanceState) {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.live_room_container);
        if (fragment instanceof AudienceFragment) {
            bind((AudienceFragment) fragment);
        } else {
            showRoom();
        }
    }

    @Override
    protected void onLiveIntentChanged(Intent intent) {
        showRoom();
    }

    private void showRoom() {
        if (roomInfo == null || roomInfo.live == null) {
            finish();
            return;
        }
        boolean replay = !LiveUtils.isLiveOngoing(roomInfo.live) && !TextUtils.isEmpty(roomInfo.live.replayUrl);
        show(replay ? new ReplayFragment() : new LiveInteractiveFragment(), null);
    }

    /**
     * The fragment takes the room's container, with the room's info and, for the ended screen,
     * the last frame as its cover.
     */
    private void show(AudienceFragment fragment, Uri cover) {
        Bundle args = new Bundle();
        args.putInt("ARG_ROOT_ID", R.id.live_room_container);
        args.putString("ARG_LIVE_ROOM_INFO", roomInfo.toString());
        args.putParcelable("ARG_DEFAULT_COVER", cover);
        fragment.setArguments(args);
        fragment.setLiveRoomInfo(roomInfo);
        bind(fragment);
        getSupportFragmentManager().beginTransaction().replace(R.id.live_room_container, fragment).commitAllowingStateLoss();
    }

    private void bind(AudienceFragment fragment) {
        fragment.setFragmentCallback(this);
        fragment.setIntentListener(this);
        if (liveSupport != null) {
            liveSupport.unregisterRefresh();
        }
        liveSupport = new LiveSupport(this, fragment, roomInfo);
    }

    private AudienceFragment currentFragment() {
        return (AudienceFragment) getSupportFragmentManager().findFragmentById(R.id.live_room_container);
    }

    @Override
    public void onBackPressed() {
        AudienceFragment fragment = currentFragment();
        if (fragment == null || !fragment.isPipEnabled()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (billing == null || !billing.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    // ---- the live's end ----

    @Override
    public void onLiveEnded(Uri lastFrame) {
        if (!isFinishing()) {
            show(new EndedFragment(), lastFrame);
        }
    }

    @Override
    public void onLiveError(BaseLiveFragment.LiveError error) {
        ToastUtils.show(getString(error.getMessageId()));
    }

    // ---- LiveEventListener: what BaseLivePlayerActivity does not answer ----

    @Override
    public void updateViewerCount(View likeParentView, TextView totalAudienceCount, TextView consumedWatches, long onlineViewerCount, boolean viaPush) {
    }

    @Override
    public void onLiveClosed() {
        finish();
    }

    @Override
    public void onLiveReady() {
    }

    @Override
    public ListenableFuture<Boolean> checkWatchable() {
        return Futures.immediateFuture(true);
    }

    @Override
    public ListenableFuture<Long> queryPoints() {
        return queryCredit();
    }

    @Override
    public void onUpMessage(String upMsgId) {
    }

    @Override
    public void onMessage(String contain) {
    }

    @Override
    public void onHostChanged(String hostId) {
    }

    /**
     * The server would not take the gift for the coins: the gift panel's own dialog offers more.
     */
    @Override
    public void onSendGiftRejected(String entry) {
    }

    // ---- FragmentCallback ----

    @Override
    public void onShown() {
    }

    @Override
    public void onHidden() {
    }

    @Override
    public void sendEmotion(String emotionText) {
    }

    @Override
    public void onIntent(Intent intent) {
        handleIntent(intent);
    }

    /**
     * The try-look itself runs in the live makeup camera that handleIntent opens.
     */
    @Override
    public void startTryLook() {
    }

    @Override
    public void endTryLook() {
    }

    // ---- IntentListener: the try-look and sponsored intents ----

    @Override
    public void handleIntent(Intent intent) {
        try {
            startActivity(intent.setClassName(this, LiveHelper.LIVE_CAMERA_ACTIVITY));
        } catch (ActivityNotFoundException e) {
            Log.warn(TAG, "no live camera", e);
        }
    }

    // ---- ActionListener: buying coins ----

    /**
     * Buys the coin pack through billing; a completed purchase refreshes the balance.
     */
    @Override
    public void onAction(View view, String productId, final Runnable onSuccess) {
        if (billing == null) {
            billing = new InAppBillingManager(this, "");
        }
        billing.launchPurchaseFlow(this, productId, true, new BillingCallbacks.PurchaseCallback() {
            @Override
            public void onPurchaseComplete(Purchase purchase) {
                onSuccess.run();
            }

            @Override
            public void onFailure(int errorCode) {
                Log.info(TAG, "coin purchase failed: " + errorCode);
            }
        });
    }

    @Override
    public void onClosed() {
    }
}
