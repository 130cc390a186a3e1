package ycl.livecore.model.network;

import com.renvivel.model.Model;

import java.util.ArrayList;

public class Key {

    public static class Init {
        public static class Response extends Model {
            public Misc misc;
            public Gift gift;
            public Live live;
            public Message message;
            public Replay replay;
            public Domain domain;
            public Info info;
            public Store store;
            public Credit credit;
            public Campaign campaign;
            public Post post;
            public Subscription subscription;
            public DoServer doServer;
            public Notify notify;
            public Contest contest;
            public File file;

            public static class Misc extends Model {

                public static class Banner extends Model {
                    public String scheduleTopImg;
                    public String scheduleImg;
                    public String launcherGirlImg;
                    public String launcherFeedImg;
                }

                public Banner banner;

                public ArrayList<BrandBanner> brandList;
            }

            public static class BrandBanner extends Model {
                public Long id;
                public String bannerUrl;
            }

            public static class Gift extends Model {
                public String sendGift;
                public String listGift;
            }

            public static class Live extends Model {
                public String getLiveInfo;
                public String getStaticLiveInfo;
                public String getCaptionOffsetByVideotime;
                public String getBrandInfo;
                public String listLive;
                public String listBrandLive;
                public String listEndedLive;
                public String listVideoWall;
                public String listLiveViewer;
                public String listNotification;
                public String listLauncherBanner;
                public String prepareLive;
                public String createNormalLive;
                public String startLive;
                public String changeLivePollStatus;
                public String updateSnapshots;
                public String stopLive;
                public String updateLog;
                public String logStatus;
                public String logProductPurchase;
                public String joinLive;
                public String leaveLive;
                public String heartBeat;
                public String createTrainingLive;
                public String banUser;
            }

            public static class Message extends Model {
                public String host;
                public String sendMessage;
                public String joinRoom;
                public String sendMsg;
            }

            public static class Domain extends Model {
                public String write;
            }

            public static class Info extends Model {
                public String apiVersion;
            }

            public static class Store extends Model {
                public String addProduct;
                public String queryProduct;
                public String queryProductByIds;
                public String queryProductBySku;
                public String queryShoppingCart;
                public String checkout;
            }

            public static class Credit extends Model {
                public String types;
                public String listRedLog;
                public String claimRedLog;
                public String listCoinGroup;
                public String listCouponDetail;
                public String listActLog;
            }

            public static class Campaign extends Model {
                public String listGroup;
            }

            public static class Post extends Model {
                public String listHoroscope;
                public String queryCompletePost;
                public String listPost;
                public String listFollowingPost;
            }

            public static class Subscription extends Model {
                public String subscribe;
                public String unsubscribe;
            }

            public static class Notify extends Model {
                public String listNotify;
            }

            public static class Contest extends Model {
                public String getContestInfo;
            }

            public static class File extends Model {
                public String uploadFile;
            }

            /**
             * The consultation server: beauty advisors and their brands.
             */
            public static class DoServer extends Model {
                public String isBA;
                public String getBrand;
            }

            /**
             * Where ads go in a post list.
             */
            public static class FbAd extends Model {
                public int adOffset;
                public int adLimit;
            }

            public static class Replay extends Model {
                public String replayJoinLive;
                public String replayLeaveLive;
                public String replayHeartBeat;
            }
        }
    }
}
