package app.daltarex.pages.live.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.pf.exoplayer2.ui.LivePlayer;

import java.io.IOException;

import app.daltarex.LivePlayerBase;
import app.daltarex.R;

/**
 * A live played in a small view inside another screen: video only, always muted.
 */
public class EmbeddedFragment extends AudienceFragment {

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.daltarex_fragment_live_embedded, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (liveRoomInfo != null && getView() != null) {
            livePlayer = LivePlayer.create(getActivity(), (AspectRatioFrameLayout) getView().findViewById(R.id.video_frame),
                    this, false, LivePlayerBase.getPlayer());
        }
    }

    @Override
    protected PlayerProfile defaultPlayerProfile() {
        return PlayerProfile.EMBEDDED;
    }

    @Override
    public void onLoadError(IOException error, int errorCount) {
    }

    @Override
    public void onBufferReconnect() {
    }

    @Override
    public void onBufferLow() {
    }

    @Override
    public void onBufferNormal() {
    }

    @Override
    public void onBufferHigh() {
    }

    @Override
    public void onRenderedFirstFrame() {
    }
}
