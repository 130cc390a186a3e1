/*
 * Creates audience fragments for a live room and packs their settings into the fragment arguments.
 * create maps an AudienceType to a concrete fragment class and returns a FragmentBuilder whose
 * setters only store values. build then instantiates the class by reflection and writes every
 * setting into a Bundle under fixed ARG_ keys. BaseLiveFragment.onCreate reads ARG_ROOT_ID and
 * ARG_LIVE_ROOM_INFO back from that Bundle.
 */
package app.daltarex.pages.live.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import com.pf.common.utility.Log;

import daltarex.pages.live.LiveRoomInfo;

public class LiveFragmentFactory {

    public static class FragmentBuilder<T extends Fragment> {
        private final Class<T> fragmentClass;
        private int rootId;
        private LiveRoomInfo liveRoomInfo;
        private Uri defaultCover;
        private Uri defaultAvatar;
        private Uri actionDefault;
        private Uri actionLiveRoom;
        private boolean showVideoOnly;
        private boolean disableLive;
        private boolean liveCard;
        /**
         * Settings that are never set keep Java defaults (null Uris, false flags, zero viewCount),
         * and build still writes them to the Bundle.
         */
        private int viewCount;

        /**
         * Private, so builders are obtained only through create.
         */
        private FragmentBuilder(Class<T> clz) {
            fragmentClass = clz;
        }

        public FragmentBuilder<T> setRootId(int rootId) {
            this.rootId = rootId;
            return this;
        }

        public FragmentBuilder<T> setLiveRoomInfo(@NonNull LiveRoomInfo info) {
            this.liveRoomInfo = info;
            return this;
        }

        public FragmentBuilder<T> setDefaultCover(@Nullable Uri defaultCover) {
            this.defaultCover = defaultCover;
            return this;
        }

        public FragmentBuilder<T> setDefaultAvatar(@NonNull Uri defaultAvatar) {
            this.defaultAvatar = defaultAvatar;
            return this;
        }

        public FragmentBuilder<T> setActionLiveRoom(@NonNull Uri actionLiveRoom) {
            this.actionLiveRoom = actionLiveRoom;
            return this;
        }

        public FragmentBuilder<T> setActionDefault(@NonNull Uri action) {
            this.actionDefault = action;
            return this;
        }

        public FragmentBuilder<T> setShowVideoOnly(boolean showVideoOnly) {
            this.showVideoOnly = showVideoOnly;
            return this;
        }

        public FragmentBuilder<T> setViewCount(int viewCount) {
            this.viewCount = viewCount;
            return this;
        }

        public FragmentBuilder<T> setDisableLive(boolean disable) {
            this.disableLive = disable;
            return this;
        }

        public FragmentBuilder<T> setLiveCard(boolean liveCard) {
            this.liveCard = liveCard;
            return this;
        }

        public T build() {
            // A root id must be set. 0 is the unset value and is rejected before any fragment is
            // created.
            if (rootId == 0) {
                throw new IllegalArgumentException("id is 0!");
            }
            try {
                // Class.newInstance needs an accessible no-argument constructor. Any failure here
                // or while filling the Bundle is logged and rethrown as
                // ExceptionInInitializerError.
                Fragment f = fragmentClass.newInstance();
                Bundle bundle = new Bundle();
                bundle.putInt("ARG_ROOT_ID", rootId);
                if (liveRoomInfo != null) {
                    // Stored as the toString text, which BaseLiveFragment parses with
                    // LiveRoomInfo.fromJson. Without room info the key is left out, and the
                    // fragment keeps liveRoomInfo null.
                    bundle.putString("ARG_LIVE_ROOM_INFO", liveRoomInfo.toString());
                }
                bundle.putParcelable("ARG_DEFAULT_COVER", defaultCover);
                bundle.putParcelable("ARG_DEFAULT_AVATAR", defaultAvatar);
                bundle.putParcelable("ARG_ACTION_LIVE_ROOM", actionLiveRoom);
                bundle.putParcelable("ARG_ACTION_DEFAULT", actionDefault);
                bundle.putBoolean("ARG_SHOW_VIDEO_ONLY", showVideoOnly);
                bundle.putInt("ARG_VIEW_COUNT", viewCount);
                bundle.putBoolean("ARG_DISABLE_LIVE", disableLive);
                bundle.putBoolean("ARG_LIVE_CARD", liveCard);
                f.setArguments(bundle);
                // The unchecked cast holds because f was created from fragmentClass.
                return (T) f;
            } catch (Throwable e) {
                Log.error("LiveFragmentFactory", "", e);
                throw new ExceptionInInitializerError("");
            }
        }
    }

    public enum AudienceType {
        LIVE_INTERACTIVE,
        REPLAY,
        EMBEDDED,
        ENDED,
        BANNER,
    }

    /**
     * Each AudienceType constant selects one fragment class; for example, REPLAY builds a
     * ReplayFragment. The builder is cast to FragmentBuilder<AudienceFragment> so every caller
     * gets one type, while build still creates the chosen subclass.
     */
    public static FragmentBuilder<AudienceFragment> create(@NonNull AudienceType type) {
        FragmentBuilder<? extends AudienceFragment> builder;
        switch (type) {
            case LIVE_INTERACTIVE:
                builder = new FragmentBuilder<>(LiveInteractiveFragment.class);
                break;
            case REPLAY:
                builder = new FragmentBuilder<>(ReplayFragment.class);
                break;
            case BANNER:
                builder = new FragmentBuilder<>(PromotionLiveBannerFragment.class);
                break;
            case EMBEDDED:
                builder = new FragmentBuilder<>(EmbeddedFragment.class);
                break;
            case ENDED:
                builder = new FragmentBuilder<>(EndedFragment.class);
                break;
            default:
                // All five current constants have a case, so only a constant added to AudienceType
                // without a matching case lands here.
                throw new IllegalArgumentException("no such type:" + type.name());
        }

        return (FragmentBuilder<AudienceFragment>) builder;
    }
}
