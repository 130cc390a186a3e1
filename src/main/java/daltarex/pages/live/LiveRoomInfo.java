/*
 * Holds the data needed to open a live room: the live info response, a content type, content and
 * fallback URLs and a cover URI. It is built either from JSON through fromJson or field by field
 * through the nested builder.
 */
package daltarex.pages.live;

import android.net.Uri;
import android.text.TextUtils;

import com.renvivel.model.Model;

import ycl.livecore.model.Live;

public class LiveRoomInfo extends Model {

    public static final long INVALID_ID = 0L;
    public static final String INVALID_STRING = "";
    public static final String INVALID_URL_STRING = Uri.EMPTY.toString();

    /**
     * Returns null for a null or empty string instead of handing it to Model.parse.
     */
    public static LiveRoomInfo fromJson(String toParse) {
        return !TextUtils.isEmpty(toParse) ? Model.parse(LiveRoomInfo.class, toParse) : null;
    }

    public Live.GetLiveInfoResponse live;
    public int contentType;
    public String contentUrl;
    public String contentFallbackUrl;
    public String coverUri;

    /**
     * Fields that are never set keep Java defaults: null for references and 0 for contentType.
     */
    public static class LiveRoomInfoBuilder {
        private Live.GetLiveInfoResponse live;
        private int contentType;
        private String contentUrl;
        private String contentFallbackUrl;
        private String coverUri;

        public LiveRoomInfoBuilder setLive(Live.GetLiveInfoResponse live) {
            this.live = live;
            return this;
        }

        public LiveRoomInfoBuilder setContentType(int contentType) {
            this.contentType = contentType;
            return this;
        }

        public LiveRoomInfoBuilder setContentUrl(String contentUrl) {
            this.contentUrl = contentUrl;
            return this;
        }

        public LiveRoomInfoBuilder setContentFallbackUrl(String contentFallbackUrl) {
            this.contentFallbackUrl = contentFallbackUrl;
            return this;
        }

        public LiveRoomInfoBuilder setCoverUri(String coverUri) {
            this.coverUri = coverUri;
            return this;
        }

        /**
         * Each call creates a new LiveRoomInfo, so one builder can produce several; the live
         * object is assigned by reference, not copied.
         */
        public LiveRoomInfo build() {
            LiveRoomInfo roomInfo = new LiveRoomInfo();
            roomInfo.live = live;
            roomInfo.contentType = contentType;
            roomInfo.contentUrl = contentUrl;
            roomInfo.contentFallbackUrl = contentFallbackUrl;
            roomInfo.coverUri = coverUri;
            return roomInfo;
        }
    }
}
