package ycl.livecore.model;

import android.net.Uri;

import com.renvivel.model.Model;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import ycl.socket.msg.HostMessage;

/**
 * The models of the live service: a live and what belongs to it, and the answers of its calls.
 */
public class Live {

    public static class BaseResponse extends Model {
        public String _status;
    }

    public static class GetLiveInfoResponse extends Model {
        public Long liveId;
        public Long hostId;
        public String hostName;
        public String hostAvatar;
        public Long brandId;
        public Long brandUserId;
        public String title;
        public String type;
        public String status;
        public String startTime;
        public String endTime;
        public Long duration;
        public String pullUrl;
        public String pullUrlSecure;
        public String replayUrl;
        public Long currentViewers;
        public Long totalViewers;
        public Long totalHearts;
        public boolean remindMe;
        public Boolean enableCaption;
        public Boolean highLatency;
        public Boolean isBannerPromote;
        public List<String> snapshots;
        public List<String> snapshotsV2;
        public ArrayList<Sku> skus;
        public ArrayList<Poll> polls;
        public String pollUrl;
        public Boolean hasSurvey;
        public Boolean doneSurvey;

        @Override
        public Long getId() {
            return liveId;
        }
    }

    public static class VideoWallLiveInfo extends GetLiveInfoResponse {
        public boolean isScheduleEntry;
        public boolean isHot;
        public Long postId;
    }

    public static class BrandLiveInfo extends GetLiveInfoResponse {
        public Size hostAvatarSize;
        public String hostAvatarSmall;
        public String description;
        public String snapshotSize;
        public long createdTime;
        public long lastModified;
        public Long postId;

        public static class Size extends Model {
            public Integer width;
            public Integer height;
        }
    }

    public static class GetStaticLiveInfoResponse extends Model {
        public Long liveId;
        public ArrayList<Sku> skus;
        public List<String> productIds;
        public List<ShopInfo> shopInfo;
        public List<HistoryMsg> historyMsg;
        public List<RemainGift> remainGifts;
        public Boolean enableGift;
        public String surveyUrl;
        public SpeechCaption speechCaption;
        public String brandLogo;
        public SlideInfo slideInfo;
        public Uri downloadUrl;
        public Uri replayProductMap;
        public String replaySlideMap;
        public String replayLookMap;
        public Uri replayMsgMap;

        public static class HistoryMsg extends Model {
            public String type;
            public MsgData data;
        }

        public static class MsgData extends Model {
            public String action;
            public HostMessage.Info info;
        }

        public static class RemainGift extends Model {
            public long id;
            public Long remain;
        }

        public static class SlideInfo extends Model {
            public String domain;
            public List<Slide> slides;
        }

        public static class Slide extends Model {
            public Long fileId;
            public String path;
        }

        public static class SlideMap extends Model {
            public Map<String, String> slides;
        }

        public static class TryLookMap extends Model {
            public Map<String, LookInfo> lookGUIDs;
        }

        public static class LookInfo extends Model {
            public String lookGUID;
            public String downloadUrl;
            public String imageUrl;
            public String currentType;
            public List<Makeup> makeups;
        }

        public static class Makeup extends Model {
            public String type;
            public String skuGuid;
        }

        public static class ReplayProductMap extends Model {
            public Model.JSONMap<String> products;
        }
    }

    public static class SpeechCaption extends Model {
        public Lang lang;
        public CaptionLive live;
        public String captionDownloadUrl;
        public String replayFileName;
        public Uri replayMap;
        public Integer offset;

        public static class Lang extends Model {
            public String def;
            public List<String> langs;
        }

        public static class CaptionLive extends Model {
            public List<String> langs;
            public String prefix;
            public Integer offset;
        }
    }

    public static class Sku extends Model {
        public String skuGUID;
        public String vendor;
        public String skuName;
        public String type;
        public String imageUrl;
        public String actionUrl;
    }

    public static class ShopInfo extends Model {
        public String text;
        public String image;
        public String url;
    }

    public static class Poll extends Model {
        public static final String STATE_PENDING = "Pending";
        public static final String STATE_STARTED = "Started";
        public static final String STATE_END = "End";

        public Long id;
        public String status;
        public Boolean done;
    }

    public static class Viewer extends Model {
        public Long userId;
        public String displayName;
        public String avatarUrl;
    }

    public static class ListLiveViewerResponse extends Model {
        public ArrayList<Viewer> results;
    }

    public static class JoinLiveResponse extends BaseResponse {
        public SpeechCaption speechCaption;
    }

    public static class HeartBeatResponse extends BaseResponse {
        public Integer nextTimeout;
    }

    public static class BrandInfo extends Model {
        public List<Brand> result;

        public static class Brand extends Model {
            public Long brandUserId;
            public String fontPath;
            public LikeInfo likeInfo;
        }

        public static class LikeInfo extends Model {
            public String domain;
            public List<String> images;
        }
    }

    public static class ListLiveResponse extends Model {
        public Integer totalSize;
        public ArrayList<GetLiveInfoResponse> results;
    }

    public static class ListVideoWallResponse extends Model {
        public Integer totalSize;
        public Integer featuredVideoCount;
        public String testCase;
        public ArrayList<VideoWallLiveInfo> results;
    }

    public static class ListLauncherBannerResponse extends Model {
        public ArrayList<GetLiveInfoResponse> results;
    }

    public static class ListBrandLiveResponse extends Model {
        public Integer totalSize;
        public ArrayList<BrandLiveInfo> results;
    }

    public static class ListNotificationResponse extends Model {
        public ArrayList<Notification> results;

        public static class Notification extends Model {
            public Long liveId;
            public String message;
            public String startTime;
        }
    }

    public static class CaptionOffsetResponse extends Model {
        public Integer captionOffset;
    }

    public static class MessageOffset extends Model {
        public Long hi;
        public Long me;
        public Long lo;
        public Long totalHearts;
    }

    public static class ReplayCaptionOffset extends Model {
        public Integer offset;
    }
}
