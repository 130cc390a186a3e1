/*
 * Builds the live-stream service calls as promise chains: each public method starts from
 * NetworkManager.begin(DEFAULT), builds a FetchRequest from an endpoint string in
 * NetworkManager.initResponse, sends it as a POST or GET through NetTask, hands the reply to
 * NetworkManager.responseExecutor and parses the resulting string into a Live response type.
 * Endpoint strings and the account token are read when the chain runs, not when the method is
 * called, so the init response must be loaded by then. A missing endpoint reports NetTask's NO_URL
 * code. The Types and Status enums supply the wire strings for the live-list filters.
 */
package ycl.livecore.model.network;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.renvivel.model.Model;
import com.renvivel.model.network.account.UserInfo;
import com.pf.common.utility.CollectionUtils;
import com.pf.common.utility.FetchRequest;
import com.pf.common.utility.NetTask;
import com.pf.common.utility.PromisedTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import app.daltarex.DaltaRex;
import app.daltarex.LivePrefs;
import ycl.livecore.model.Live;
import ycl.socket.msg.MessageTypeResolver;

/**
 * Holds no fields; every method is static, and each call builds a new, independent chain.
 */
public class NetworkLive {

    /**
     * Joins live liveId over POST and parses a JoinLiveResponse. It always sends token and liveId,
     * and it adds the caller's id, display name and avatar only under the conditions checked
     * below.
     */
    public static PromisedTask<?, ?, Live.JoinLiveResponse> joinLive(final String token, final long liveId) {
        // begin(DEFAULT) opens the chain; each later then step receives the previous step's
        // result, so the FetchRequest returned here becomes the input of postRequest, whose output
        // passes through responseExecutor to the parse step.
        return NetworkManager.begin(NetworkManager.DEFAULT).then(new PromisedTask<NetworkManager, Void, FetchRequest>() {
            @Override
            protected FetchRequest run(NetworkManager param) {
                // Checked inside run, so the endpoint is looked up when the chain executes;
                // reportError followed by return null stops this step without building a request.
                if (NetworkManager.initResponse.live.joinLive == null) {
                    reportError(NetTask.ErrorCode.NO_URL.value());
                    return null;
                }

                // The endpoint string itself is the request URL; parameters are added to it
                // afterwards.
                FetchRequest req = new FetchRequest(NetworkManager.initResponse.live.joinLive);
                req.addParameter("token", token);
                req.addParameter("liveId", liveId);
                // Profile fields are added only when the token is non-empty and the stored user
                // info is complete: a nonzero id, a non-empty display name and a non-null avatar.
                // For example, a user with id 0 or an empty name sends token and liveId alone.
                if (!TextUtils.isEmpty(token)) {
                    UserInfo userInfo = DaltaRex.getAccount().getUserInfo();
                    if (userInfo != null && userInfo.id != 0 && !TextUtils.isEmpty(userInfo.displayName) && userInfo.avatarUrl != null) {
                        req.addParameter("userId", userInfo.id);
                        req.addParameter("displayName", userInfo.displayName);
                        req.addParameter("avatarUrl", userInfo.avatarUrl.toString());
                    }
                }
                return req;
            }
        }).then(NetTask.postRequest()).then(NetworkManager.responseExecutor()).then(new PromisedTask<String, Void, Live.JoinLiveResponse>() {
            @Override
            protected Live.JoinLiveResponse run(String param) {
                // A null body from responseExecutor is reported with the fixed code -2147483645,
                // the same code every parse step in this class uses, instead of being handed to
                // the parser.
                if (param == null) {
                    reportError(-2147483645);
                    return null;
                }
                return Model.parse(Live.JoinLiveResponse.class, param);
            }
        });
    }

    /**
     * Counterpart of joinLive for leaving: it POSTs only token and liveId, with no profile fields,
     * and parses a BaseResponse.
     */
    public static PromisedTask<?, ?, Live.BaseResponse> leaveLive(final String token, final long liveId) {
        return NetworkManager.begin(NetworkManager.DEFAULT).then(new PromisedTask<NetworkManager, Void, FetchRequest>() {
            @Override
            protected FetchRequest run(NetworkManager param) {
                if (NetworkManager.initResponse.live.leaveLive == null) {
                    reportError(NetTask.ErrorCode.NO_URL.value());
                    return null;
                }
                FetchRequest req = new FetchRequest(NetworkManager.initResponse.live.leaveLive);
                req.addParameter("token", token);
                req.addParameter("liveId", liveId);
                return req;
            }
        }).then(NetTask.postRequest()).then(NetworkManager.responseExecutor()).then(new PromisedTask<String, Void, Live.BaseResponse>() {
            @Override
            protected Live.BaseResponse run(String param) {
                if (param == null) {
                    reportError(-2147483645);
                    return null;
                }
                return Model.parse(Live.BaseResponse.class, param);
            }
        });
    }

    /**
     * POSTs token and liveId to the heartBeat endpoint and parses a HeartBeatResponse; each call
     * sends a single beat, and nothing here repeats it.
     */
    public static PromisedTask<?, ?, Live.HeartBeatResponse> heartBeat(final String token, final long liveId) {
        return NetworkManager.begin(NetworkManager.DEFAULT).then(new PromisedTask<NetworkManager, Void, FetchRequest>() {
            @Override
            protected FetchRequest run(NetworkManager param) {
                if (NetworkManager.initResponse.live.heartBeat == null) {
                    reportError(NetTask.ErrorCode.NO_URL.value());
                    return null;
                }

                FetchRequest req = new FetchRequest(NetworkManager.initResponse.live.heartBeat);
                req.addParameter("token", token);
                req.addParameter("liveId", liveId);
                return req;
            }
        }).then(NetTask.postRequest()).then(NetworkManager.responseExecutor()).then(new PromisedTask<String, Void, Live.HeartBeatResponse>() {
            @Override
            protected Live.HeartBeatResponse run(String param) {
                if (param == null) {
                    reportError(-2147483645);
                    return null;
                }
                return Model.parse(Live.HeartBeatResponse.class, param);
            }
        });
    }

    /**
     * Replay calls take no token: only liveId is posted, and the endpoint comes from the replay
     * group rather than the live group.
     */
    public static PromisedTask<?, ?, Live.BaseResponse> replayJoinLive(final long liveId) {
        return NetworkManager.begin(NetworkManager.DEFAULT).then(new PromisedTask<NetworkManager, Void, FetchRequest>() {
            @Override
            protected FetchRequest run(NetworkManager param) {
                // Reads initResponse.replay directly, so that group must be non-null when the
                // chain runs, just as live must be for the other calls.
                if (NetworkManager.initResponse.replay.replayJoinLive == null) {
                    reportError(NetTask.ErrorCode.NO_URL.value());
                    return null;
                }
                FetchRequest req = new FetchRequest(NetworkManager.initResponse.replay.replayJoinLive);
                req.addParameter("liveId", liveId);
                return req;
            }
        }).then(NetTask.postRequest()).then(NetworkManager.responseExecutor()).then(new PromisedTask<String, Void, Live.BaseResponse>() {
            @Override
            protected Live.BaseResponse run(String param) {
                if (param == null) {
                    reportError(-2147483645);
                    return null;
                }
                return Model.parse(Live.BaseResponse.class, param);
            }
        });
    }

    /**
     * POSTs liveId to the replay leave endpoint and parses a BaseResponse; like replayJoinLive it
     * carries no token.
     */
    public static PromisedTask<?, ?, Live.BaseResponse> replayLeaveLive(final long liveId) {
        return NetworkManager.begin(NetworkManager.DEFAULT).then(new PromisedTask<NetworkManager, Void, FetchRequest>() {
            @Override
            protected FetchRequest run(NetworkManager param) {
                if (NetworkManager.initResponse.replay.replayLeaveLive == null) {
                    reportError(NetTask.ErrorCode.NO_URL.value());
                    return null;
                }
                FetchRequest req = new FetchRequest(NetworkManager.initResponse.replay.replayLeaveLive);
                req.addParameter("liveId", liveId);
                return req;
            }
        }).then(NetTask.postRequest()).then(NetworkManager.responseExecutor()).then(new PromisedTask<String, Void, Live.BaseResponse>() {
            @Override
            protected Live.BaseResponse run(String param) {
                if (param == null) {
                    reportError(-2147483645);
                    return null;
                }
                return Model.parse(Live.BaseResponse.class, param);
            }
        });
    }

    /**
     * Reports time spent watching the replay of liveId; the caller passes milliseconds, but the
     * request carries whole seconds under the name addStayTime.
     */
    public static PromisedTask<?, ?, Live.BaseResponse> replayHeartBeat(final long liveId, final long stayTimeMillis) {
        return NetworkManager.begin(NetworkManager.DEFAULT).then(new PromisedTask<NetworkManager, Void, FetchRequest>() {
                    @Override
                    protected FetchRequest run(NetworkManager param) {
                        if (NetworkManager.initResponse.replay.replayHeartBeat == null) {
                            reportError(NetTask.ErrorCode.NO_URL.value());
                            return null;
                        }
                        FetchRequest req = new FetchRequest(NetworkManager.initResponse.replay.replayHeartBeat);
                        req.addParameter("liveId", liveId);
                        // Integer division truncates: 2999 ms sends 2, and any value under 1000
                        // sends 0.
                        req.addParameter("addStayTime", stayTimeMillis / 1000);
                        return req;
                    }
                }).then(NetTask.postRequest()).then(NetworkManager.responseExecutor())
                .then(new PromisedTask<String, Void, Live.BaseResponse>() {
                    @Override
                    protected Live.BaseResponse run(String param) {
                        if (param == null) {
                            reportError(-2147483645);
                            return null;
                        }
                        return Model.parse(Live.BaseResponse.class, param);
                    }
                });
    }

    /**
     * Wire strings for live types; each value equals its constant's name and is what
     * buildListLiveTask serializes into the types filter.
     */
    public enum Types {
        Normal("Normal"), Preview("Preview"), Training("Training"), Brand("Brand");
        public final String value;

        Types(String value) {
            this.value = value;
        }
    }

    /**
     * Wire strings for live states; value is private but still readable inside this class, and
     * buildListLiveTask sends it in the status filter.
     */
    public enum Status {
        Pending("Pending"), Started("Started"), Ended("Ended"), Cancelled("Cancelled"), Paused("Paused");
        private String value;

        Status(String value) {
            this.value = value;
        }

        /**
         * Maps a wire string back by exact, case-sensitive match over all five constants and falls
         * back to Cancelled. For example, "Started" gives Started, while "started", an unknown
         * word or null gives Cancelled, since equals never matches null.
         */
        public static Status fromValue(String value) {
            for (Status v : values()) {
                if (v.value.equals(value)) {
                    return v;
                }
            }
            return Status.Cancelled;
        }
    }

    /**
     * POSTs a single brand user id under the parameter name brandUserIds and parses the reply as
     * BrandInfo.
     */
    public static PromisedTask<?, ?, Live.BrandInfo> getBrandInfo(final long brandUserIds) {
        return NetworkManager.begin(NetworkManager.DEFAULT).then(new PromisedTask<NetworkManager, Void, FetchRequest>() {
                    @Override
                    protected FetchRequest run(NetworkManager param) throws TaskError {
                        if (NetworkManager.initResponse.live.getBrandInfo == null) {
                            reportError(NetTask.ErrorCode.NO_URL.value());
                            return null;
                        }
                        FetchRequest req = new FetchRequest(NetworkManager.initResponse.live.getBrandInfo);
                        req.addParameter("brandUserIds", brandUserIds);
                        return req;
                    }
                })
                .then(NetTask.postRequest()).then(NetworkManager.responseExecutor())
                .then(new PromisedTask<String, Void, Live.BrandInfo>() {
                    @Override
                    protected Live.BrandInfo run(String param) throws TaskError {
                        return Model.parse(Live.BrandInfo.class, param);
                    }
                });
    }

    /**
     * Fetches live info over GET. Unlike the other calls here, it parses the reply with
     * MessageTypeResolver.serializer rather than Model.parse.
     */
    public static PromisedTask<?, ?, Live.GetLiveInfoResponse> getLiveInfo(final long liveId) {
        return NetworkManager.begin(NetworkManager.DEFAULT).then(new PromisedTask<NetworkManager, Void, FetchRequest>() {
            @Override
            protected FetchRequest run(NetworkManager param) {
                if (NetworkManager.initResponse.live.getLiveInfo == null) {
                    reportError(NetTask.ErrorCode.NO_URL.value());
                    return null;
                }

                FetchRequest req = new FetchRequest(NetworkManager.initResponse.live.getLiveInfo);

                req.addParameter("liveId", liveId);
                // The account token is optional: it is attached only when non-empty, so a caller
                // who is not signed in still gets a request without it.
                if (!TextUtils.isEmpty(DaltaRex.getAccount().getToken())) {
                    req.addParameter("token", DaltaRex.getAccount().getToken());
                }
                // Sends the device's default locale as it stands when the chain runs.
                req.addParameter("deviceLocale", Locale.getDefault());
                return req;
            }
        }).then(NetTask.getRequest()).then(NetworkManager.responseExecutor()).then(new PromisedTask<String, Void, Live.GetLiveInfoResponse>() {
            @Override
            protected Live.GetLiveInfoResponse run(String param) {
                if (param == null) {
                    reportError(-2147483645);
                    return null;
                }
                return MessageTypeResolver.serializer.parse(param, Live.GetLiveInfoResponse.class);
            }
        });
    }

    /**
     * Sends the same parameters as getLiveInfo to the getStaticLiveInfo endpoint, but parses the
     * reply with Model.parse into GetStaticLiveInfoResponse.
     */
    public static PromisedTask<?, ?, Live.GetStaticLiveInfoResponse> getStaticLiveInfo(final long liveId) {
        return NetworkManager.begin(NetworkManager.DEFAULT).then(new PromisedTask<NetworkManager, Void, FetchRequest>() {
            @Override
            protected FetchRequest run(NetworkManager param) {
                if (NetworkManager.initResponse.live.getStaticLiveInfo == null) {
                    reportError(NetTask.ErrorCode.NO_URL.value());
                    return null;
                }

                FetchRequest req = new FetchRequest(NetworkManager.initResponse.live.getStaticLiveInfo);

                req.addParameter("liveId", liveId);
                if (!TextUtils.isEmpty(DaltaRex.getAccount().getToken())) {
                    req.addParameter("token", DaltaRex.getAccount().getToken());
                }
                req.addParameter("deviceLocale", Locale.getDefault());
                return req;
            }
        }).then(NetTask.getRequest()).then(NetworkManager.responseExecutor()).then(new PromisedTask<String, Void, Live.GetStaticLiveInfoResponse>() {
            @Override
            protected Live.GetStaticLiveInfoResponse run(String param) {
                if (param == null) {
                    reportError(-2147483645);
                    return null;
                }
                return Model.parse(Live.GetStaticLiveInfoResponse.class, param);
            }
        });
    }

    /**
     * POSTs liveId to the viewer-list endpoint and parses a ListLiveViewerResponse.
     */
    public static PromisedTask<?, ?, Live.ListLiveViewerResponse> listLiveViewer(final long liveId) {
        return NetworkManager.begin(NetworkManager.DEFAULT).then(new PromisedTask<NetworkManager, Void, FetchRequest>() {
            @Override
            protected FetchRequest run(NetworkManager param) {
                if (NetworkManager.initResponse.live.listLiveViewer == null) {
                    reportError(NetTask.ErrorCode.NO_URL.value());
                    return null;
                }

                FetchRequest req = new FetchRequest(NetworkManager.initResponse.live.listLiveViewer);
                req.addParameter("liveId", liveId);
                return req;
            }
        }).then(NetTask.postRequest()).then(NetworkManager.responseExecutor()).then(new PromisedTask<String, Void, Live.ListLiveViewerResponse>() {
            @Override
            protected Live.ListLiveViewerResponse run(String param) {
                if (param == null) {
                    reportError(-2147483645);
                    return null;
                }
                return Model.parse(Live.ListLiveViewerResponse.class, param);
            }
        });
    }

    /**
     * GET with no parameters at all; only the endpoint check can stop it before sending.
     */
    public static PromisedTask<?, ?, Live.ListLauncherBannerResponse> listLauncherBanner() {
        return NetworkManager.begin(NetworkManager.DEFAULT).then(new PromisedTask<NetworkManager, Void, FetchRequest>() {
            @Override
            protected FetchRequest run(NetworkManager param) {
                if (NetworkManager.initResponse.live.listLauncherBanner == null) {
                    reportError(NetTask.ErrorCode.NO_URL.value());
                    return null;
                }

                FetchRequest req = new FetchRequest(NetworkManager.initResponse.live.listLauncherBanner);
                return req;
            }
        }).then(NetTask.getRequest()).then(NetworkManager.responseExecutor()).then(new PromisedTask<String, Void, Live.ListLauncherBannerResponse>() {
            @Override
            protected Live.ListLauncherBannerResponse run(String param) {
                if (param == null) {
                    reportError(-2147483645);
                    return null;
                }
                return Model.parse(Live.ListLauncherBannerResponse.class, param);
            }
        });
    }

    /**
     * Public entry for the live list with caller-chosen brand filters; it passes every argument
     * unchanged to buildListLiveTask.
     */
    public static PromisedTask<?, ?, Live.ListLiveResponse> listLive(List<String> hostUserIds, final String startTimeFrom, final String startTimeTo, final long offset, final long limit, final boolean asc, final List<Status> status, final long brandUserId, final List<String> brandFilters) {
        return buildListLiveTask(hostUserIds, startTimeFrom, startTimeTo, offset, limit, asc, status, brandUserId, brandFilters);
    }

    /**
     * Sends the same list call with an empty brand list, so buildListLiveTask adds neither
     * withProduct nor brandFilters.
     */
    public static PromisedTask<?, ?, Live.ListLiveResponse> listLiveWithDefaultBrands(List<String> hostUserIds, final String startTimeFrom, final String startTimeTo, final long offset, final long limit, final boolean asc, final List<Status> status, final long brandUserId) {
        return buildListLiveTask(hostUserIds, startTimeFrom, startTimeTo, offset, limit, asc, status, brandUserId, Collections.<String>emptyList());
    }

    /**
     * Shared builder for the live list over GET. hostUserIds and status must be non-null, since
     * one is converted with toString and the other is iterated. startTimeFrom, startTimeTo,
     * offset, limit and asc are passed as given, with no range checks.
     */
    private static PromisedTask<?, ?, Live.ListLiveResponse> buildListLiveTask(final List<String> hostUserIds, final String startTimeFrom, final String startTimeTo, final long offset, final long limit, final boolean asc, final List<Status> status, final long brandUserId, final List<String> brandFilters) {
        return NetworkManager.begin(NetworkManager.DEFAULT).then(new PromisedTask<NetworkManager, Void, FetchRequest>() {
            @Override
            protected FetchRequest run(NetworkManager param) {
                if (NetworkManager.initResponse.live.listLive == null) {
                    reportError(NetTask.ErrorCode.NO_URL.value());
                    return null;
                }

                FetchRequest req = new FetchRequest(NetworkManager.initResponse.live.listLive);
                // When the training preference is on, the types filter is the serialized list of
                // Normal and Training; otherwise no types parameter is sent.
                if (LivePrefs.isShowTrainingLive()) {
                    req.addParameter("types", MessageTypeResolver.serializer.serialize(Arrays.asList(Types.Normal.value, Types.Training.value)));
                }
                // Sent as the list's toString text, not serialized like the other lists here; for
                // a standard list holding "12" and "34" that text is [12, 34].
                req.addParameter("hostUserIds", hostUserIds.toString());
                req.addParameter("startTimeFrom", startTimeFrom);
                req.addParameter("startTimeTo", startTimeTo);
                req.addParameter("offset", offset);
                req.addParameter("limit", limit);
                req.addParameter("asc", asc);
                // A null or empty brandFilters skips both parameters; a non-empty one also sets
                // withProduct to true.
                if (!CollectionUtils.isNullOrEmpty(brandFilters)) {
                    req.addParameter("withProduct", true);
                    req.addParameter("brandFilters", MessageTypeResolver.serializer.serialize(brandFilters));
                }
                if (!TextUtils.isEmpty(DaltaRex.getAccount().getToken())) {
                    req.addParameter("token", DaltaRex.getAccount().getToken());
                }

                // Statuses are turned into their wire strings before serializing. For example,
                // Started and Paused become "Started" and "Paused", and an empty list still sends
                // a serialized empty list.
                List<String> statusList = new ArrayList<>();
                for (Status s : status) {
                    statusList.add(s.value);
                }

                req.addParameter("status", MessageTypeResolver.serializer.serialize(statusList));
                // A brandUserId of 0 means no brand, so the id is sent only when it is nonzero; a
                // negative id is still sent.
                if (brandUserId != 0) {
                    req.addParameter("brandUserId", brandUserId);
                }
                return req;
            }
        }).then(NetTask.getRequest()).then(NetworkManager.responseExecutor())
                .then(new PromisedTask<String, Void, Live.ListLiveResponse>() {
                    @Override
                    protected Live.ListLiveResponse run(String param) {
                        if (param == null) {
                            reportError(-2147483645);
                            return null;
                        }
                        return Model.parse(Live.ListLiveResponse.class, param);
                    }
                });
    }

    /**
     * GETs a page of the video wall by offset and limit, passing testCase through as given and
     * omitting brandUserId when it is 0.
     */
    public static PromisedTask<?, ?, Live.ListVideoWallResponse> listVideoWall(final long offset, final long limit, final String testCase, final long brandUserId) {
        return NetworkManager.begin(NetworkManager.DEFAULT).then(new PromisedTask<NetworkManager, Void, FetchRequest>() {
            @Override
            protected FetchRequest run(NetworkManager param) {
                if (NetworkManager.initResponse.live.listVideoWall == null) {
                    reportError(NetTask.ErrorCode.NO_URL.value());
                    return null;
                }
                FetchRequest req = new FetchRequest(NetworkManager.initResponse.live.listVideoWall);
                req.addParameter("offset", offset);
                req.addParameter("limit", limit);
                req.addParameter("testCase", testCase);
                if (brandUserId != 0) {
                    req.addParameter("brandUserId", brandUserId);
                }
                return req;
            }
        }).then(NetTask.getRequest()).then(NetworkManager.responseExecutor()).then(new PromisedTask<String, Void, Live.ListVideoWallResponse>() {
            @Override
            protected Live.ListVideoWallResponse run(String param) {
                if (param == null) {
                    reportError(-2147483645);
                    return null;
                }
                return Model.parse(Live.ListVideoWallResponse.class, param);
            }
        });
    }

    /**
     * POSTs a purchase log for liveId and parses a BaseResponse.
     */
    public static PromisedTask<?, ?, Live.BaseResponse> logProductPurchase(final long liveId, final long userId) {
        return NetworkManager.begin(NetworkManager.DEFAULT).then(new PromisedTask<NetworkManager, Void, FetchRequest>() {
            @Override
            protected FetchRequest run(NetworkManager param) {
                if (NetworkManager.initResponse.live.logProductPurchase == null) {
                    reportError(NetTask.ErrorCode.NO_URL.value());
                    return null;
                }

                FetchRequest req = new FetchRequest(NetworkManager.initResponse.live.logProductPurchase);
                req.addParameter("liveId", liveId);
                // userId is attached only when positive, so 0 or a negative id logs the purchase
                // without a user.
                if (userId > 0) {
                    req.addParameter("userId", userId);
                }
                return req;
            }
        }).then(NetTask.postRequest()).then(NetworkManager.responseExecutor()).then(new PromisedTask<String, Void, Live.BaseResponse>() {
            @Override
            protected Live.BaseResponse run(String param) {
                if (param == null) {
                    reportError(-2147483645);
                    return null;
                }
                return Model.parse(Live.BaseResponse.class, param);
            }
        });
    }

    /**
     * GETs notifications using the token and userId the caller passes; unlike getLiveInfo, it does
     * not read the account token itself.
     */
    public static PromisedTask<?, ?, Live.ListNotificationResponse> listNotification(final String token, final long userId) {
        return NetworkManager.begin(NetworkManager.DEFAULT).then(new PromisedTask<NetworkManager, Void, FetchRequest>() {
            @Override
            protected FetchRequest run(NetworkManager param) {
                if (NetworkManager.initResponse.live.listNotification == null) {
                    reportError(NetTask.ErrorCode.NO_URL.value());
                    return null;
                }
                FetchRequest req = new FetchRequest(NetworkManager.initResponse.live.listNotification);
                req.addParameter("token", token);
                req.addParameter("userId", userId);
                return req;
            }
        }).then(NetTask.getRequest()).then(NetworkManager.responseExecutor()).then(new PromisedTask<String, Void, Live.ListNotificationResponse>() {
            @Override
            protected Live.ListNotificationResponse run(String param) {
                if (param == null) {
                    reportError(-2147483645);
                    return null;
                }
                return Model.parse(Live.ListNotificationResponse.class, param);
            }
        });
    }

    /**
     * GETs the brand lives for userId and parses a ListBrandLiveResponse.
     */
    public static PromisedTask<?, ?, Live.ListBrandLiveResponse> listBrandLive(final String token, final long userId, final List<Long> brandUserIds, @Nullable final Integer offset, @Nullable final Integer limit, @Nullable final Boolean asc) {
        return NetworkManager.begin(NetworkManager.DEFAULT).then(new PromisedTask<NetworkManager, Void, FetchRequest>() {
            @Override
            protected FetchRequest run(NetworkManager param) {
                if (NetworkManager.initResponse.live.listBrandLive == null) {
                    reportError(NetTask.ErrorCode.NO_URL.value());
                    return null;
                }
                FetchRequest req = new FetchRequest(NetworkManager.initResponse.live.listBrandLive);
                req.addParameter("token", token);
                req.addParameter("userId", userId);

                // brandUserIds is sent as JSON from Model.toJson and skipped entirely when null;
                // an empty list is still sent.
                if (brandUserIds != null) {
                    req.addParameter("brandUserIds", Model.toJson(brandUserIds));
                }
                // offset, limit and asc are boxed and go to addParameter even when null; what a
                // null parameter produces is up to FetchRequest.
                req.addParameter("offset", offset);
                req.addParameter("limit", limit);
                req.addParameter("asc", asc);
                return req;
            }
        }).then(NetTask.getRequest()).then(NetworkManager.responseExecutor()).then(new PromisedTask<String, Void, Live.ListBrandLiveResponse>() {
            @Override
            protected Live.ListBrandLiveResponse run(String param) {
                if (param == null) {
                    reportError(-2147483645);
                    return null;
                }
                return Model.parse(Live.ListBrandLiveResponse.class, param);
            }
        });
    }

    /**
     * GETs the caption offset of liveId at videoTime, passing both values unchanged, and parses a
     * CaptionOffsetResponse.
     */
    public static PromisedTask<?, ?, Live.CaptionOffsetResponse> getCaptionOffsetByVideotime(final long liveId, final int videoTime) {
        return NetworkManager.begin(NetworkManager.DEFAULT).then(new PromisedTask<NetworkManager, Void, FetchRequest>() {
            @Override
            protected FetchRequest run(NetworkManager param) {
                if (NetworkManager.initResponse.live.getCaptionOffsetByVideotime == null) {
                    reportError(NetTask.ErrorCode.NO_URL.value());
                    return null;
                }
                FetchRequest req = new FetchRequest(NetworkManager.initResponse.live.getCaptionOffsetByVideotime);
                req.addParameter("liveId", liveId);
                req.addParameter("videoTime", videoTime);
                
                return req;
            }
        }).then(NetTask.getRequest()).then(NetworkManager.responseExecutor()).then(new PromisedTask<String, Void, Live.CaptionOffsetResponse>() {
            @Override
            protected Live.CaptionOffsetResponse run(String param) {
                if (param == null) {
                    reportError(-2147483645);
                    return null;
                }
                return Model.parse(Live.CaptionOffsetResponse.class, param);
            }
        });
    }
}
