/*
 * Drives the top toolbar of a live or replay page: host avatar, name and brand cover, viewer
 * count, audience list, and close, share and follow controls. The constructor reads host data from
 * the LiveRoomInfo once and binds it. It then wires taps to protected hooks that are empty here,
 * for subclasses to fill. setMode switches which parts are shown, and both setMode and
 * updateReplayState end in refreshReplayViews, so replay styling is applied last and overrides the
 * mode's share and static-live settings.
 */
package daltarex.pages.live;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.daltarex.DaltaRexResources;
import ycl.livecore.model.Live;
import ycl.livecore.utility.LiveUtils;
import ycl.livecore.utility.RecyclerItemClickHelper;

import com.pf.common.utility.Log;

public abstract class LiveTopToolbarViewHolder extends BarViewHolder implements RecyclerItemClickHelper.OnItemClickListener {
    /**
     * The replay flag and viewer count are kept so refreshReplayViews can reapply them after each
     * setMode call.
     */
    private boolean isReplay;
    private int viewerCount;

    public enum Mode {
        LIVE_AUDIENCE,
        LIVE_BROADCASTER,
        VIDEO_ON_DEMAND,
        COMPACT,
    }

    //-------------------------------------------------------------------------
    private final LiveRoomInfo roomInfo;

    private final ImageView brandCoverView;
    private final TextView broadcasterTitleView;
    private final View broadcasterInfoView;
    private final ImageView avatarView;
    private final ImageView userIconView;
    private final View wasReplayView;
    private final View replayIconView;
    private final TextView audienceNumberView;
    private final View closeContainer;
    private final View scheduleContainer;
    private final TextView followButton;

    private final RecyclerView audienceList;
    private final View staticLiveView;
    private final View shareContainer;
    /**
     * Records whether follow should be hidden, so leaving COMPACT mode can restore the button that
     * COMPACT forced to GONE.
     */
    private boolean followButtonHidden;

    //-------------------------------------------------------------------------

    private final long hostId;
    private long brandId;
    //noinspection FieldCanBeLocal, UnusedDeclaration
    private final long liveId;

    //-------------------------------------------------------------------------

    private RecyclerItemClickHelper audienceListHelper;

    private String lastHostAvatar = "";
    private Mode mode = Mode.LIVE_AUDIENCE;


    /**
     * roomInfo and its live field must be non-null, because the host id, brand id, live id and
     * host name are read from it here without checks.
     */
    protected LiveTopToolbarViewHolder(Context context, View root, @Nullable final AudienceAdapter audienceAdapter, LiveRoomInfo roomInfo, String brandCoverUrl) {
        super(context, root);
        this.roomInfo = roomInfo;
        hostId = roomInfo.live.hostId;
        brandId = roomInfo.live.brandId;
        liveId = roomInfo.live.liveId;

        brandCoverView = (ImageView) root.findViewById(DaltaRexResources.id.brand_cover);
        broadcasterTitleView = (TextView) root.findViewById(DaltaRexResources.id.broadcaster_title);

        broadcasterInfoView = root.findViewById(DaltaRexResources.id.broadcaster_info);

        avatarView = (ImageView) broadcasterInfoView.findViewById(DaltaRexResources.id.broadcaster_avatar);
        userIconView = (ImageView) broadcasterInfoView.findViewById(DaltaRexResources.id.live_user_icon);
        userIconView.setColorFilter(Color.WHITE);
        wasReplayView = broadcasterInfoView.findViewById(DaltaRexResources.id.daltarex_was_replay);
        replayIconView = broadcasterInfoView.findViewById(DaltaRexResources.id.replay_view_icon);
        audienceNumberView = (TextView) broadcasterInfoView.findViewById(DaltaRexResources.id.live_audience_number);

        closeContainer = root.findViewById(DaltaRexResources.id.live_close_container);

        scheduleContainer = root.findViewById(DaltaRexResources.id.live_schedule_container);

        followButton = (TextView) broadcasterInfoView.findViewById(DaltaRexResources.id.follow_btn);

        audienceList = (RecyclerView) root.findViewById(DaltaRexResources.id.live_audience_list);
        staticLiveView = root.findViewById(DaltaRexResources.id.static_live);

        shareContainer = root.findViewById(DaltaRexResources.id.live_share_container);
        // Without an adapter the list is made INVISIBLE rather than GONE, so it still holds its
        // space, and no item click helper is created.
        if (audienceAdapter != null) {
            audienceList.setAdapter(audienceAdapter);
            audienceListHelper = new RecyclerItemClickHelper(audienceList);
            audienceListHelper.setOnItemClickListener(this);
        } else {
            audienceList.setVisibility(View.INVISIBLE);
        }

        // The avatar is set only for a non-empty URL; if parsing or loading throws anything, the
        // default mugshot drawable is shown instead.
        if (!lastHostAvatar.equals(roomInfo.live.hostAvatar)) {
            if (!TextUtils.isEmpty(roomInfo.live.hostAvatar)) {
                try {
                    lastHostAvatar = roomInfo.live.hostAvatar;
                    avatarView.setImageURI(Uri.parse(roomInfo.live.hostAvatar));
                } catch (Throwable ignore) {
                    avatarView.setImageResource(DaltaRexResources.drawable.daltarex_bc_avatar_mugshot);
                }
            }
        }

        // compareTo returning 0 means equal, so the cover is skipped both for an empty URL and for
        // one equal to LiveRoomInfo.INVALID_URL_STRING, which keeps whatever the layout shows.
        if(!TextUtils.isEmpty(brandCoverUrl) && 0 != brandCoverUrl.compareTo(LiveRoomInfo.INVALID_URL_STRING)){
            try {
                brandCoverView.setImageURI(Uri.parse(brandCoverUrl));
            } catch (Throwable ignore) {
                brandCoverView.setImageResource(DaltaRexResources.drawable.daltarex_perfect_logotype);
            }
        }

        broadcasterTitleView.setText(roomInfo.live.hostName);
        bindClickListeners();
    }

    private void bindClickListeners() {
        broadcasterInfoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.debug("LiveBottomToolbarViewHolder", "onBroadcasterAvatarClicked");
                // The viewer is built at tap time from roomInfo, so it carries the host name and
                // avatar held on that object when tapped, with hostId fixed at construction.
                Live.Viewer viewer = new Live.Viewer();
                viewer.userId = hostId;
                viewer.displayName = roomInfo.live.hostName;
                viewer.avatarUrl = roomInfo.live.hostAvatar;
                onBroadcasterAvatarClicked(v, viewer);
            }
        });
        closeContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.debug("LiveBottomToolbarViewHolder", "onCloseClicked");
                onCloseClicked(v);
            }
        });

        broadcasterTitleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onTitleClicked(v);
            }
        });

        // The same TextView is passed as both container and button; the base hook does nothing,
        // and refreshFollowButton calls it again later.
        bindFollowButton(followButton, followButton);

        shareContainer.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                onShareContainerClicked(v);
            }
        });
    }


    protected void onBroadcasterAvatarClicked(View view, Live.Viewer viewer) {

    }

    protected void onTitleClicked(View view) {

    }

    protected void onCloseClicked(View view) {

    }

    protected void bindFollowButton(View container, TextView button){

    }


    public void updateReplayState(boolean isReplay, int viewerCount) {
        this.isReplay = isReplay;
        this.viewerCount = viewerCount;
        refreshReplayViews();
    }

    protected void onShareContainerClicked(View shareContainer) {
    }

    public void updateLiveInfo(@Nullable Live.GetLiveInfoResponse liveInfo) {
        if (null != liveInfo) {
            bindLiveInfo(liveInfo);
        }
    }

    private void bindLiveInfo(Live.GetLiveInfoResponse liveInfo) {
        // Overwrites the title set in the constructor with the latest host name from the response.
        String audienceNumber = LiveUtils.formatCount(liveInfo.currentViewers);
        audienceNumberView.setText(audienceNumber);
        broadcasterTitleView.setText(liveInfo.hostName);
    }


    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }


    public void setMode(Mode mode) {
        Mode previousMode = this.mode;
        this.mode = mode;
        // LIVE_BROADCASTER and VIDEO_ON_DEMAND change no views here, so apart from replay styling
        // they keep whatever the previous mode left.
        switch (this.mode) {
            case LIVE_BROADCASTER:
                break;
            case LIVE_AUDIENCE:
                // Restores the follow visibility saved when entering COMPACT; setFollowHidden is
                // called with the room's own host id, so its id check always passes.
                setFollowHidden(roomInfo.live.hostId, followButtonHidden);
                audienceList.setVisibility(View.VISIBLE);
                staticLiveView.setVisibility(View.VISIBLE);
                shareContainer.setVisibility(View.GONE);
                break;
            case VIDEO_ON_DEMAND:
                break;
            case COMPACT:
                // Saves the follow state only when entering COMPACT from another mode. For
                // example, a visible follow button gives followButtonHidden=false; a second
                // COMPACT call keeps false instead of reading the GONE set below; and a later
                // LIVE_AUDIENCE shows the button again.
                if (previousMode != Mode.COMPACT) {
                    followButtonHidden = followButton.getVisibility() != View.VISIBLE;
                }
                followButton.setVisibility(View.GONE);
                audienceList.setVisibility(View.GONE);
                staticLiveView.setVisibility(View.GONE);
                shareContainer.setVisibility(View.VISIBLE);
                break;
        }
        // Runs after the mode's changes, so a replay still hides the share container and static
        // live view even if the mode has just shown them.
        refreshReplayViews();
    }

    private void refreshReplayViews() {
        // Nothing is restored when isReplay is false; views hidden for an earlier replay stay
        // hidden until something else shows them.
        if (isReplay) {
            replayIconView.setVisibility(View.VISIBLE);
            wasReplayView.setVisibility(View.VISIBLE);
            shareContainer.setVisibility(View.GONE);
            staticLiveView.setVisibility(View.GONE);
            userIconView.setVisibility(View.GONE);
            // The count is written only while contextRef.get() returns non-null; the int
            // viewerCount is boxed to Long for LiveUtils.formatCount.
            if (contextRef.get() != null) {
                String formattedCount = LiveUtils.formatCount(new Long(viewerCount));
                audienceNumberView.setText(formattedCount);
            }
        }
    }

    public Mode getMode() {
        return mode;
    }


    public void refreshFollowButton() {
        bindFollowButton(followButton, followButton);
    }

    /**
     * Calls for any user other than this room's host are ignored; a matching call both stores the
     * flag and applies it, using GONE for hidden.
     */
    public void setFollowHidden(long liveUserId, boolean isFollowButtonHidden) {
        long userId = roomInfo.live.hostId;
        if (userId == liveUserId) {
            followButtonHidden = isFollowButtonHidden;
            followButton.setVisibility(followButtonHidden ? View.GONE : View.VISIBLE);
        }
    }
}
