package app.daltarex.pages.live.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.io.IOException;

import app.daltarex.R;

/**
 * The screen of a live that has ended: its last frame (the default cover of the arguments), the
 * host with a follow button, the title, and a close button. It plays nothing.
 */
public class EndedFragment extends AudienceFragment {

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.daltarex_fragment_live_ended, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        View root = getView();
        if (root == null || liveRoomInfo == null) {
            return;
        }
        Uri lastFrame = getArguments().getParcelable("ARG_DEFAULT_COVER");
        if (lastFrame != null && !Uri.EMPTY.equals(lastFrame)) {
            ((ImageView) root.findViewById(R.id.live_ended_frame)).setImageURI(lastFrame);
        }
        if (liveRoomInfo.live.hostAvatar != null) {
            Glide.with(this).load(liveRoomInfo.live.hostAvatar).into((ImageView) root.findViewById(R.id.avatar));
        }
        ((TextView) root.findViewById(R.id.live_caster_name)).setText(liveRoomInfo.live.hostName);
        ((TextView) root.findViewById(R.id.live_title)).setText(liveRoomInfo.live.title);
        liveEventListener.bindFollowView(root.findViewById(R.id.live_ended_follow_root), (TextView) root.findViewById(R.id.follow_btn),
                (TextView) root.findViewById(R.id.live_ended_following), liveRoomInfo.live.hostId, true);
        root.findViewById(R.id.live_close_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeListener.onCloseClicked(v);
            }
        });
    }

    @Override
    protected void resumePlayback() {
    }

    @Override
    protected void pauseOrStopPlayback() {
    }

    @Override
    protected void releasePlayer() {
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
