package com.torletro.beautycircle.utility;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.pf.common.utility.PromisedTask;
import com.torletro.beautycircle.Intents;
import com.torletro.beautycircle.controller.activity.LiveEpgActivity;

import daltarex.pages.live.LiveRoomInfo;
import ycl.livecore.model.Live;
import ycl.livecore.model.network.NetworkLive;
import ycl.livecore.utility.LiveUtils;

/**
 * Opens the live screens: the schedule in a mode, and the player of a live.
 */
public final class LiveHelper {
    /** The live room's player activity, a BaseLivePlayerActivity. */
    public static final String PLAYER_ACTIVITY = "com.torletro.beautycircle.controller.activity.LivePlayerActivity";
    /** The live makeup camera, which the live room's try-look intents open. */
    public static final String LIVE_CAMERA_ACTIVITY = "com.torletro.youcammakeup.camera.LiveCameraActivity";

    private LiveHelper() {
    }

    public static void openEpg(Activity activity, LiveConst.LiveEpgMode mode) {
        Intents.ActivityStarter starter = Intents.ActivityStarter.from(activity).setTarget(LiveEpgActivity.class);
        starter.getIntent().putExtra("LiveIntentKey_epg_mode", mode);
        starter.start();
    }

    public static WatchLive watchLive(Activity activity) {
        return new WatchLive(activity);
    }

    /**
     * Fetches the live's info, then opens the player on the live's room: its info, with its pull
     * URL (the secure one first) and the plain one as fallback; a live that is over plays its
     * replay URL.
     */
    public static final class WatchLive {
        private final Activity activity;
        private boolean fromList;
        private Long liveId;

        private WatchLive(Activity activity) {
            this.activity = activity;
        }

        public WatchLive setFromList(boolean fromList) {
            this.fromList = fromList;
            return this;
        }

        public WatchLive setLiveId(Long liveId) {
            this.liveId = liveId;
            return this;
        }

        public void launch() {
            NetworkLive.getLiveInfo(liveId).then(new PromisedTask.TaskCallback<Live.GetLiveInfoResponse>() {
                @Override
                protected void onDone(Live.GetLiveInfoResponse live) {
                    if (live == null || activity.isFinishing()) {
                        return;
                    }
                    LiveRoomInfo roomInfo = new LiveRoomInfo.LiveRoomInfoBuilder()
                            .setLive(live)
                            .setContentUrl(!LiveUtils.isLiveOngoing(live) && !TextUtils.isEmpty(live.replayUrl) ? live.replayUrl
                                    : TextUtils.isEmpty(live.pullUrlSecure) ? live.pullUrl : live.pullUrlSecure)
                            .setContentFallbackUrl(live.pullUrl)
                            .build();
                    Intent intent = new Intent().setClassName(activity, PLAYER_ACTIVITY)
                            .putExtra("BaseLiveFragment_KEY_LIVE_ROOM_INFO", roomInfo.toString())
                            .putExtra("LiveIntentKey_from_list", fromList);
                    activity.startActivity(intent);
                }
            });
        }
    }
}
