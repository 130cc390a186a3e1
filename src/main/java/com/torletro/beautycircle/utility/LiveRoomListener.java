package com.torletro.beautycircle.utility;

import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.google.common.util.concurrent.ListenableFuture;

import app.daltarex.pages.live.fragment.AudienceProfileFragment;
import app.daltarex.pages.live.fragment.BaseLiveFragment;

/**
 * What a live room asks of the app about the room and its people: messages, following, sign-in,
 * coins, sharing, links, closing, and a tap on a viewer.
 */
public interface LiveRoomListener extends BaseLiveFragment.CloseListener, BaseLiveFragment.ShareListener,
        AudienceProfileFragment.ProfileClickListener {
    void showMessage(String text);

    void bindFollowView(View root, TextView followButton, TextView followingButton, long hostId, boolean bFollowed);

    void showLoginPrompt(String entry);

    void showCoinPanel();

    ListenableFuture<Boolean> checkPointSystem();

    ListenableFuture<Long> queryCredit();

    void openLiveShare();

    void openUrl(String url);

    void handleUri(Uri uri);
}
