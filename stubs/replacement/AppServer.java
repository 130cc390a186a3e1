// Replacement for the app's own server (live, gift, message, store, credit and campaign service),
// which can't be had: a JDK HttpServer with its data in memory. The init call answers the URL of
// every other call, pointing back at this server; each call answers from what was sent to it and
// from the data held here. Start by hand: java -cp <classes and libs> replacement.AppServer [port]
package replacement;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.Executors;

public class AppServer {
    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final long HOUR = 3600 * 1000L;
    /** Seconds that a live's viewer waits between heartbeats. */
    public volatile int heartbeatSeconds = 15;
    /** How many of the next joins of lives fail, as a busy server's do (503). */
    public volatile int joinFailures;
    /** Coins that a user has on first use; the point system reports it. */
    static final long START_CREDIT = 100;
    /** Seconds of video that each caption file of a live covers. */
    static final int CAPTION_SECONDS = 5;

    private final HttpServer http;
    private final Gson gson = new Gson();
    private final String fontPath;

    public final Map<Long, JsonObject> lives = new LinkedHashMap<>();
    public final List<JsonObject> gifts = new ArrayList<>();
    public final Map<Long, JsonObject> brands = new LinkedHashMap<>();
    /** The users by id; a token names the user whose id it ends with ("local-<time>-<id>", "token-7"). */
    public final Map<Long, User> users = new HashMap<>();
    public final Map<Long, Map<Long, JsonObject>> viewers = new HashMap<>();
    public final Map<Long, List<String>> channels = new HashMap<>();
    public final Map<Long, Integer> purchases = new HashMap<>();
    public final Map<Long, long[]> replayStats = new HashMap<>();
    /**
     * What each ended live's channel carried, as its replay plays it back: packets
     * {"videoTime": second, "<type>": [...]}, and the products, slides and looks that it showed
     * from a second on.
     */
    public final Map<Long, List<JsonObject>> records = new HashMap<>();
    public final Map<Long, Map<Integer, String>> recordedProducts = new HashMap<>();
    public final Map<Long, Map<Integer, Long>> recordedSlides = new HashMap<>();
    public final Map<Long, Map<Integer, JsonObject>> recordedLooks = new HashMap<>();
    /** Seconds between two boundaries of a replay's message map. */
    static final int REPLAY_MAP_SECONDS = 10;
    public final List<JsonObject> products = new ArrayList<>();
    public final Map<Long, Cart> carts = new LinkedHashMap<>();
    public final List<JsonObject> orders = new ArrayList<>();
    public final List<JsonObject> payTypes = new ArrayList<>();
    public final List<JsonObject> coinGroups = new ArrayList<>();
    public final Map<Long, List<JsonObject>> coupons = new HashMap<>();
    public final List<JsonObject> campaignGroups = new ArrayList<>();
    /** Posts of the beauty circle, newest first; "likes" holds the ids of the users who liked one. */
    public final List<JsonObject> posts = new ArrayList<>();
    /** Names of the circle's users, and whom each follows. */
    public final Map<Long, String> people = new HashMap<>();
    public final Map<Long, List<Long>> follows = new HashMap<>();
    /** Beauty advisors by user id: their brand and whether they take calls. */
    public final Map<Long, JsonObject> advisors = new HashMap<>();
    /** The beauty circle's contests by id. */
    public final Map<Long, JsonObject> contests = new HashMap<>();
    /** The files uploaded, by the URL that the upload answered. */
    public final Map<String, Upload> files = new LinkedHashMap<>();
    /** The heartbeat pings taken, each with its query parameters. */
    public final List<Map<String, String>> pings = new ArrayList<>();
    /** What the heartbeat service answers a ping with: "success" while it takes pings. */
    public volatile String heartbeatStatus = "success";
    /** How long the heartbeat service takes to answer, in ms. */
    public volatile long heartbeatDelayMs;
    /** The host's messages that each live's channel carried, in order: its history. */
    public final Map<Long, List<JsonObject>> hostHistory = new HashMap<>();
    /** Hearts sent into each live's channel. */
    public final Map<Long, Integer> hearts = new HashMap<>();
    /** When (ms) the host stopped each live that a "stopLive" packet ended while it played. */
    public final Map<Long, Long> stopped = new HashMap<>();
    /** Caption files that replace the ones made from their number, by path ("101/en/live_360"). */
    public final Map<String, String> captionFiles = new HashMap<>();
    /** Seconds of an ended live's playlist answer before it stops, as a stream server that went away. */
    public volatile long stallMs = 8000;
    /** Milliseconds that a live's playlist answer takes, as over a slow network. */
    public volatile long playlistDelayMs = 0;
    private final String base;
    private final Map<String, Integer> hits = new HashMap<>();
    private long nextId = 1000;
    private long nextLogId = 0;

    static class User {
        long id;
        String name;
        String avatar;
        long credit = START_CREDIT;
        final List<JsonObject> logs = new ArrayList<>();
        final List<JsonObject> redeemLogs = new ArrayList<>();
        /** The lives that the user asked to be reminded of. */
        final java.util.Set<Long> reminders = new java.util.HashSet<>();
    }

    public static class Upload {
        public long userId;
        public String fileType;
        public String fileName;
        public String contentType;
        public String metadata;
        public byte[] content;
    }

    static class Cart {
        long id;
        String deviceId;
        final Map<String, Integer> items = new LinkedHashMap<>();
    }

    public AppServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.setExecutor(Executors.newCachedThreadPool());
        base = "http://127.0.0.1:" + http.getAddress().getPort();
        fontPath = System.getProperty("replacement.font", "/usr/share/fonts/truetype/dejavu/DejaVuSans.ttf");
        seed();
        route("/init.action", new Call() {
            public Object answer(Request r) {
                return init(r.base);
            }
        });
        routeLive();
        routeGiftsAndMessages();
        routeStore();
        routeCredit();
        routeConsultation();
        routePostsAndSubscriptions();
        routePosts();
        routeContestsAndFiles();
        routeLiveRoom();
        routeReplay();
        route("/campaign/listGroup", new Call() {
            public Object answer(Request r) {
                return page(campaignGroups, r.integer("offset", 0), r.integer("limit", 20));
            }
        });
        http.createContext("/api/init", new HttpHandler() {
            public void handle(HttpExchange ex) throws IOException {
                count("/api/init");
                Request r = new Request(ex);
                String answer = "unknown os";
                int code = 400;
                if ("Android".equals(r.text("os"))) {
                    Map<String, String> ping = new LinkedHashMap<>();
                    for (String key : r.params.keySet()) {
                        ping.put(key, r.text(key));
                    }
                    synchronized (AppServer.this) {
                        pings.add(ping);
                    }
                    answer = heartbeatStatus;
                    code = 200;
                }
                try {
                    Thread.sleep(heartbeatDelayMs);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                send(ex, code, "text/plain", answer.getBytes(UTF8));
            }
        });
        http.createContext("/fonts/", new HttpHandler() {
            public void handle(HttpExchange ex) throws IOException {
                String path = ex.getRequestURI().getPath();
                count(path);
                java.util.regex.Matcher brand = java.util.regex.Pattern.compile("/fonts/brand(\\d+)\\.ttf").matcher(path);
                File font = new File(fontPath);
                if (brand.matches() && brands.containsKey(Long.valueOf(brand.group(1))) && font.isFile()) {
                    send(ex, 200, "font/ttf", Files.readAllBytes(font.toPath()));
                } else {
                    send(ex, 404, "text/plain", "no font".getBytes(UTF8));
                }
            }
        });
    }

    public static void main(String[] args) throws IOException {
        AppServer server = new AppServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        server.start();
        System.out.println("App server replacement on http://127.0.0.1:" + server.getPort());
    }

    public void start() {
        http.start();
    }

    public void stop() {
        http.stop(0);
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    /** How many times a path was called. */
    public synchronized int hits(String path) {
        Integer n = hits.get(path);
        return n == null ? 0 : n;
    }

    private synchronized void count(String path) {
        hits.put(path, hits(path) + 1);
    }

    // ---- data ----

    private void seed() {
        long now = System.currentTimeMillis();
        addBrand(9001, "Rose Cosmetics");
        JsonObject contest = new JsonObject();
        contest.addProperty("id", 1);
        contest.addProperty("title", "Spring looks");
        contest.addProperty("descriptionForPost", "My look for the Spring looks contest #SpringLooks");
        contests.put(1L, contest);
        JsonObject advisor = new JsonObject();
        advisor.addProperty("brandId", 9001);
        advisor.addProperty("isActive", true);
        advisors.put(21L, advisor);
        addLive(101, 11, "Ann Host", 9001, "Normal", "Started", now - HOUR / 2, true, true);
        addLive(102, 12, "Bea Host", 9001, "Normal", "Pending", now + 24 * HOUR, false, false);
        addLive(103, 11, "Ann Host", 0, "Normal", "Ended", now - 26 * HOUR, false, true);
        addLive(104, 13, "Cal Trainer", 0, "Training", "Started", now - HOUR, false, false);
        // What live 103 carried a little after a fifth of its hour, where its replay starts.
        record(103, 722, "chat", "{\"userId\":\"31\",\"name\":\"Dee\",\"text\":\"Love this shade\"}");
        record(103, 724, "danmaku", "{\"userId\":\"32\",\"name\":\"Eve\",\"text\":\"Wow\"}");
        record(103, 726, "gift", "{\"userId\":\"33\",\"name\":\"Fay\",\"giftId\":\"1\",\"amount\":2}");
        record(103, 728, "product", "{\"action\":\"productPurchase\",\"userBuyCount\":3}");
        for (int i = 0; i < 3; i++) {
            record(103, 731 + i, "heart", "{\"userId\":\"34\"}");
        }
        recordedProducts.put(103L, new java.util.TreeMap<Integer, String>());
        recordedProducts.get(103L).put(0, "p1");
        recordedProducts.get(103L).put(727, "p2");
        // The slides of the replay and of the training live; the replay's Chinese captions came later.
        lives.get(103L).add("slides", gson.toJsonTree(new long[]{1, 2}));
        lives.get(104L).add("slides", gson.toJsonTree(new long[]{1, 2, 3}));
        lives.get(103L).add("captionOffsets", new JsonParser().parse("{\"en\": 0, \"zh_TW\": 60}"));
        // The training live links to shops instead of selling products.
        lives.get(104L).remove("productIds");
        for (int i = 1; i <= 2; i++) {
            JsonObject shop = new JsonObject();
            shop.addProperty("text", i == 1 ? "Cal's brush set" : "Cal's palette");
            shop.addProperty("image", base + "/shops/" + i + ".png");
            shop.addProperty("url", base + "/shops/" + i);
            lives.get(104L).getAsJsonArray("shopInfo").add(shop);
        }
        recordedSlides.put(103L, new java.util.TreeMap<Integer, Long>());
        recordedSlides.get(103L).put(0, 1L);
        recordedSlides.get(103L).put(725, 2L);
        recordedLooks.put(103L, new java.util.TreeMap<Integer, JsonObject>());
        for (int i = 1; i <= 2; i++) {
            JsonObject look = new JsonObject();
            look.addProperty("lookGUID", "look-" + i);
            look.addProperty("downloadUrl", base + "/looks/look-" + i + ".zip");
            look.add("makeups", new JsonArray());
            recordedLooks.get(103L).put(i == 1 ? 0 : 729, look);
        }
        for (int i = 1; i <= 2; i++) {
            JsonObject sku = new JsonObject();
            sku.addProperty("skuGUID", "sku-" + i);
            sku.addProperty("vendor", "Rose Cosmetics");
            sku.addProperty("skuName", i == 1 ? "Rose lipstick" : "Peach blush");
            sku.addProperty("type", i == 1 ? "lipstick" : "blush");
            sku.addProperty("imageUrl", base + "/skus/" + i + ".png");
            sku.addProperty("actionUrl", "ybc://sku/sku-" + i);
            lives.get(101L).getAsJsonArray("skus").add(sku);
        }
        lives.get(101L).getAsJsonArray("polls").add(poll(1, "Started"));
        lives.get(101L).getAsJsonArray("polls").add(poll(2, "Pending"));
        for (int i = 1; i <= 45; i++) {
            JsonObject gift = new JsonObject();
            gift.addProperty("id", i);
            gift.addProperty("cost", i == 1 ? 0 : i * 10);
            if (i == 1) {
                gift.addProperty("limit", 3);
            }
            gift.addProperty("singularName", "Gift " + i);
            gift.addProperty("pluralName", "Gifts " + i);
            JsonObject images = new JsonObject();
            images.addProperty("store", base + "/gifts/" + i + ".png");
            images.addProperty("send", base + "/gifts/" + i + "_send.png");
            gift.add("images", images);
            gifts.add(gift);
        }
        for (int i = 1; i <= 4; i++) {
            JsonObject p = new JsonObject();
            p.addProperty("productId", "p" + i);
            p.addProperty("name", "Lipstick " + i);
            p.addProperty("price", "$" + (i * 5) + ".00");
            // The first product is the shipped template's look and lipstick, so that it can be tried on.
            p.addProperty("lookGuid", i == 1 ? "look-natural" : i == 2 ? "look-1" : "look-2");
            p.addProperty("skuGuid", i == 1 ? "sku-lipstick" : "sku-" + i);
            p.addProperty("skuItemGuid", i == 1 ? "sku-lipstick-coral" : "item-" + i);
            p.addProperty("skuType", "lipstick");
            p.addProperty("isAbleToAddToCart", i != 4);
            p.addProperty("imageUrl", base + "/products/p" + i + ".png");
            p.addProperty("detailUrl", base + "/products/p" + i);
            p.addProperty("purchaseUrl", base + "/buy/p" + i);
            products.add(p);
        }
        payTypes.add(payType("coin_100", 100));
        payTypes.add(payType("coin_500", 500));
        for (int g = 1; g <= 3; g++) {
            JsonObject info = new JsonObject();
            info.addProperty("title", "Coupon group " + g);
            info.addProperty("description", "Coupons of group " + g);
            info.addProperty("amount", String.valueOf(g * 50));
            info.addProperty("thumbnail", "/coupons/" + g + ".png");
            JsonObject group = new JsonObject();
            group.addProperty("id", g);
            group.addProperty("type", "Coupon");
            group.addProperty("info", info.toString());
            coinGroups.add(group);
            List<JsonObject> list = new ArrayList<>();
            for (int c = 1; c <= 3; c++) {
                JsonObject couponInfo = new JsonObject();
                couponInfo.addProperty("discount", (c * 10) + "% off");
                JsonObject coupon = new JsonObject();
                coupon.addProperty("id", g * 100 + c);
                coupon.addProperty("info", couponInfo.toString());
                coupon.addProperty("amount", g * 50);
                list.add(coupon);
            }
            coupons.put((long) g, list);
        }
        people.put(7L, "Ann");
        people.put(11L, "Ann Host");
        people.put(12L, "Bea Host");
        people.put(13L, "Cal Trainer");
        people.put(14L, "Dot");
        follows.put(7L, new ArrayList<>(java.util.Arrays.asList(11L, 12L, 13L)));
        follows.put(11L, new ArrayList<>(java.util.Arrays.asList(7L)));
        addPost(305, 7, "My first look", "YMK", 11, 12);
        addPost(304, 14, "Daily glow", "YMK", 12);
        addPost(303, 13, "Training notes", null);
        addPost(302, 12, "Bold nails", "YCN", 11);
        addPost(301, 11, "Spring look", "YMK", 12, 13, 14);
        for (String name : new String[]{"live_banner", "home"}) {
            JsonObject group = new JsonObject();
            group.addProperty("id", campaignGroups.size() + 1);
            group.addProperty("name", name);
            JsonArray campaigns = new JsonArray();
            JsonObject campaign = new JsonObject();
            campaign.addProperty("id", campaignGroups.size() * 10 + 1);
            campaign.addProperty("imageUrl", "/campaigns/" + name + ".png");
            campaign.addProperty("actionUrl", "ybc://live/101");
            campaigns.add(campaign);
            group.add("campaigns", campaigns);
            campaignGroups.add(group);
        }
    }

    /** Adds a post at the top of the list, liked by the users given. */
    public void addPost(long postId, long creatorId, String title, String lookType, long... likedBy) {
        JsonObject creator = new JsonObject();
        creator.addProperty("userId", creatorId);
        creator.addProperty("displayName", people.get(creatorId));
        JsonObject post = new JsonObject();
        post.addProperty("postId", postId);
        post.add("creator", creator);
        post.addProperty("title", title);
        post.addProperty("content", title + " by " + people.get(creatorId));
        if (lookType != null) {
            post.addProperty("lookType", lookType);
        }
        post.add("likes", gson.toJsonTree(likedBy));
        posts.add(0, post);
    }

    /** Adds a coin log of the user with the token. */
    public synchronized void addCoinLog(String token, String type, long amount, String subTitle) throws HttpError {
        user(token).logs.add(log(type, 3, amount, subTitle));
    }

    /** A packet that a live's channel carried at the second of its video. */
    public void record(long liveId, int second, String type, String message) {
        if (!records.containsKey(liveId)) {
            records.put(liveId, new ArrayList<JsonObject>());
        }
        JsonObject packet = new JsonObject();
        packet.addProperty("videoTime", second);
        JsonArray list = new JsonArray();
        list.add(new com.google.gson.JsonParser().parse(message));
        packet.add(type, list);
        records.get(liveId).add(packet);
    }

    private void addBrand(long brandUserId, String name) {
        JsonObject brand = new JsonObject();
        brand.addProperty("brandUserId", brandUserId);
        brand.addProperty("name", name);
        brand.addProperty("feePerMin", 30);
        brands.put(brandUserId, brand);
    }

    private void addLive(long liveId, long hostId, String hostName, long brandUserId, String type, String status,
                         long start, boolean promoted, boolean captions) {
        JsonObject live = new JsonObject();
        live.addProperty("liveId", liveId);
        live.addProperty("hostId", hostId);
        live.addProperty("hostName", hostName);
        live.addProperty("hostAvatar", "/avatars/" + hostId + ".png");
        live.addProperty("brandId", brandUserId);
        if (brandUserId != 0) {
            live.addProperty("brandUserId", brandUserId);
        }
        live.addProperty("title", hostName + "'s show " + liveId);
        live.addProperty("type", type);
        live.addProperty("status", status);
        live.addProperty("startTime", isoTime(start));
        live.addProperty("isBannerPromote", promoted);
        live.addProperty("enableCaption", captions);
        live.addProperty("pullUrl", base + "/hls/" + liveId + ".m3u8");
        live.addProperty("highLatency", false);
        live.addProperty("hasSurvey", false);
        live.addProperty("doneSurvey", false);
        live.add("skus", new JsonArray());
        live.add("polls", new JsonArray());
        live.add("shopInfo", new JsonArray());
        live.addProperty("pollUrl", base + "/polls");
        if ("Ended".equals(status)) {
            live.addProperty("endTime", isoTime(start + HOUR));
            live.addProperty("duration", 3600);
            live.addProperty("replayUrl", base + "/replay/" + liveId + ".m3u8");
            live.addProperty("postId", liveId * 10);
        }
        JsonArray productIds = new JsonArray();
        productIds.add("p1");
        productIds.add("p2");
        live.add("productIds", productIds);
        lives.put(liveId, live);
    }

    private static JsonObject poll(long id, String status) {
        JsonObject poll = new JsonObject();
        poll.addProperty("id", id);
        poll.addProperty("status", status);
        poll.addProperty("done", false);
        return poll;
    }

    private static JsonObject payType(String productId, int amount) {
        JsonObject info = new JsonObject();
        info.addProperty("amount", amount);
        JsonObject payType = new JsonObject();
        payType.addProperty("productId", productId);
        payType.add("info", info);
        return payType;
    }

    static String isoTime(long millis) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(millis));
    }

    private User user(String token) throws HttpError {
        java.util.regex.Matcher id = java.util.regex.Pattern.compile("-(\\d+)$").matcher(String.valueOf(token));
        if (!id.find()) {
            throw new HttpError(401, "no user has the token " + token);
        }
        User user = users.get(Long.valueOf(id.group(1)));
        if (user == null) {
            user = new User();
            user.id = Long.parseLong(id.group(1));
            user.name = "User " + user.id;
            users.put(user.id, user);
            user.logs.add(log("earn", 1, START_CREDIT, "Welcome coins"));
        }
        return user;
    }

    private JsonObject log(String type, long groupId, long amount, String subTitle) {
        JsonObject info = new JsonObject();
        info.addProperty("amount", amount);
        info.addProperty("expire", System.currentTimeMillis() + 30 * 24 * HOUR);
        JsonObject log = new JsonObject();
        log.addProperty("type", type);
        log.addProperty("groupId", groupId);
        log.addProperty("subTitle", subTitle);
        log.addProperty("info", info.toString());
        log.addProperty("timestamp", System.currentTimeMillis());
        log.addProperty("id", ++nextLogId);
        return log;
    }

    private Map<Long, JsonObject> viewersOf(long liveId) {
        Map<Long, JsonObject> map = viewers.get(liveId);
        if (map == null) {
            map = new LinkedHashMap<>();
            viewers.put(liveId, map);
        }
        return map;
    }

    private JsonObject liveInfo(long liveId) throws HttpError {
        JsonObject live = lives.get(liveId);
        if (live == null) {
            throw new HttpError(404, "no live " + liveId);
        }
        JsonObject info = live.deepCopy();
        info.remove("productIds");
        info.addProperty("currentViewers", viewersOf(liveId).size());
        long[] stats = replayStats.get(liveId);
        info.addProperty("totalViewers", viewersOf(liveId).size() + (stats == null ? 0 : stats[0]));
        info.addProperty("totalHearts", hearts.containsKey(liveId) ? hearts.get(liveId) : 0);
        return info;
    }

    // ---- init ----

    private JsonObject init(String base) {
        JsonObject init = new JsonObject();
        init.add("live", urls(base, "/live/", "getLiveInfo", "getStaticLiveInfo", "getCaptionOffsetByVideotime",
                "getBrandInfo", "listLive", "listBrandLive", "listVideoWall", "listLiveViewer", "listNotification",
                "listLauncherBanner", "logProductPurchase", "joinLive", "leaveLive", "heartBeat"));
        init.add("replay", urls(base, "/replay/", "replayJoinLive", "replayLeaveLive", "replayHeartBeat"));
        init.add("gift", urls(base, "/gift/", "listGift", "sendGift"));
        JsonObject message = urls(base, "/message/", "sendMessage", "joinRoom");
        message.addProperty("host", base);
        init.add("message", message);
        init.add("store", urls(base, "/store/", "addProduct", "queryProduct", "queryProductByIds", "queryProductBySku",
                "queryShoppingCart", "checkout"));
        init.add("credit", urls(base, "/credit/", "types", "listRedLog", "claimRedLog", "listCoinGroup",
                "listCouponDetail", "listActLog"));
        init.add("campaign", urls(base, "/campaign/", "listGroup"));
        init.add("doServer", urls(base, "/do/", "isBA", "getBrand"));
        init.add("post", urls(base, "/post/", "queryCompletePost", "listPost", "listFollowingPost", "listHoroscope"));
        init.add("subscription", urls(base, "/subscription/", "subscribe", "unsubscribe"));
        init.add("user", urls(base, "/user/", "getUserInfo", "follow", "unfollow"));
        init.add("notify", urls(base, "/notify/", "listNotify"));
        init.add("contest", urls(base, "/contest/", "getContestInfo"));
        init.add("file", urls(base, "/file/", "uploadFile"));
        JsonObject info = new JsonObject();
        info.addProperty("apiVersion", "6.3");
        init.add("info", info);
        JsonObject banner = new JsonObject();
        banner.addProperty("scheduleTopImg", base + "/banners/schedule_top.png");
        banner.addProperty("scheduleImg", base + "/banners/schedule.png");
        banner.addProperty("launcherFeedImg", base + "/banners/launcher_feed.png");
        banner.addProperty("launcherGirlImg", base + "/banners/launcher_girl.png");
        JsonArray brandList = new JsonArray();
        for (JsonObject brand : brands.values()) {
            JsonObject item = new JsonObject();
            item.addProperty("id", brand.get("brandUserId").getAsLong());
            item.addProperty("bannerUrl", base + "/banners/brand_" + brand.get("brandUserId").getAsLong() + ".png");
            brandList.add(item);
        }
        JsonObject misc = new JsonObject();
        misc.add("banner", banner);
        misc.add("brandList", brandList);
        init.add("misc", misc);
        return init;
    }

    private static JsonObject urls(String base, String prefix, String... names) {
        JsonObject section = new JsonObject();
        for (String name : names) {
            section.addProperty(name, base + prefix + name);
        }
        return section;
    }

    // ---- live ----

    private void routeLive() {
        route("/live/getLiveInfo", new Call() {
            public Object answer(Request r) throws HttpError {
                return liveInfo(r.number("liveId"));
            }
        });
        route("/live/getStaticLiveInfo", new Call() {
            public Object answer(Request r) throws HttpError {
                JsonObject live = liveInfo(r.number("liveId"));
                JsonObject info = new JsonObject();
                info.addProperty("liveId", live.get("liveId").getAsLong());
                info.add("productIds", lives.get(r.number("liveId")).get("productIds"));
                info.addProperty("enableGift", !"Ended".equals(live.get("status").getAsString()));
                JsonArray remain = new JsonArray();
                User user = r.has("token") ? user(r.text("token")) : null;
                for (JsonObject gift : gifts) {
                    if (gift.has("limit")) {
                        JsonObject item = new JsonObject();
                        item.addProperty("id", gift.get("id").getAsLong());
                        item.addProperty("remain", user == null ? gift.get("limit").getAsInt()
                                : gift.get("limit").getAsInt() - sentBy(user, gift.get("id").getAsLong()));
                        remain.add(item);
                    }
                }
                info.add("remainGifts", remain);
                if (live.get("enableCaption").getAsBoolean()) {
                    JsonObject caption = speechCaption(live);
                    caption.addProperty("replayFileName", "replay_" + live.get("liveId").getAsLong());
                    if (live.has("replayUrl")) {
                        caption.addProperty("replayMap", r.base + "/replaymaps/" + live.get("liveId").getAsLong() + "/caption");
                    }
                    info.add("speechCaption", caption);
                }
                if (live.has("replayUrl")) {
                    // The replay's maps, and its messages under downloadUrl/<priority>/<index>.
                    String maps = r.base + "/replaymaps/" + live.get("liveId").getAsLong() + "/";
                    info.addProperty("replayMsgMap", maps + "msg");
                    info.addProperty("replayProductMap", maps + "product");
                    info.addProperty("replaySlideMap", maps + "slide");
                    info.addProperty("replayLookMap", maps + "look");
                    info.addProperty("downloadUrl", r.base + "/replaymsg/" + live.get("liveId").getAsLong());
                }
                info.add("skus", live.get("skus"));
                info.add("shopInfo", live.get("shopInfo"));
                if (live.get("hasSurvey").getAsBoolean()) {
                    info.addProperty("surveyUrl", r.base + "/surveys/" + live.get("liveId").getAsLong());
                }
                info.add("historyMsg", gson.toJsonTree(hostHistory.containsKey(r.number("liveId"))
                        ? hostHistory.get(r.number("liveId")) : new ArrayList<JsonObject>()));
                if (live.has("slides")) {
                    JsonObject slideInfo = new JsonObject();
                    slideInfo.addProperty("domain", r.base + "/slides/");
                    JsonArray slides = new JsonArray();
                    for (JsonElement fileId : live.getAsJsonArray("slides")) {
                        JsonObject slide = new JsonObject();
                        slide.add("fileId", fileId);
                        slide.addProperty("path", live.get("liveId").getAsLong() + "_" + fileId + ".png");
                        slides.add(slide);
                    }
                    slideInfo.add("slides", slides);
                    info.add("slideInfo", slideInfo);
                }
                return info;
            }
        });
        route("/live/getCaptionOffsetByVideotime", new Call() {
            public Object answer(Request r) throws HttpError {
                liveInfo(r.number("liveId"));
                JsonObject answer = new JsonObject();
                answer.addProperty("captionOffset", r.number("videoTime") / (CAPTION_SECONDS * 1000));
                return answer;
            }
        });
        route("/live/getBrandInfo", new Call() {
            public Object answer(Request r) {
                JsonArray result = new JsonArray();
                for (String id : r.text("brandUserIds").split(",")) {
                    JsonObject brand = brands.get(Long.valueOf(id.trim()));
                    if (brand != null) {
                        JsonObject item = new JsonObject();
                        item.addProperty("brandUserId", brand.get("brandUserId").getAsLong());
                        item.addProperty("fontPath", r.base + "/fonts/brand" + id.trim() + ".ttf");
                        JsonObject like = new JsonObject();
                        like.addProperty("domain", r.base + "/likes/");
                        JsonArray images = new JsonArray();
                        images.add("heart_" + id.trim() + ".png");
                        like.add("images", images);
                        item.add("likeInfo", like);
                        result.add(item);
                    }
                }
                JsonObject answer = new JsonObject();
                answer.add("result", result);
                return answer;
            }
        });
        route("/live/listLive", new Call() {
            public Object answer(Request r) throws HttpError {
                List<String> types = r.has("types") ? r.list("types") : java.util.Arrays.asList("Normal", "Brand");
                List<String> status = r.list("status");
                List<JsonObject> found = new ArrayList<>();
                for (JsonObject live : lives.values()) {
                    String start = live.get("startTime").getAsString();
                    List<String> hosts = r.list("hostUserIds");
                    if (types.contains(live.get("type").getAsString())
                            && (hosts.isEmpty() || hosts.contains(live.get("hostId").getAsString()))
                            && status.contains(live.get("status").getAsString())
                            && (!r.has("startTimeFrom") || start.compareTo(r.text("startTimeFrom")) >= 0)
                            && (!r.has("startTimeTo") || r.text("startTimeTo").isEmpty() || start.compareTo(r.text("startTimeTo")) < 0)
                            && (!r.has("brandUserId") || brandOf(live) == r.number("brandUserId"))
                            && (!r.has("brandFilters") || r.list("brandFilters").contains(String.valueOf(brandOf(live))))) {
                        JsonObject info = liveInfo(live.get("liveId").getAsLong());
                        info.addProperty("remindMe", r.has("token") && user(r.text("token")).reminders.contains(info.get("liveId").getAsLong()));
                        found.add(info);
                    }
                }
                sortByStart(found, r.flag("asc"));
                // Nothing at all is answered with no content, which the schedule reads as
                // nothing scheduled.
                return found.isEmpty() ? null : page(found, r.integer("offset", 0), r.integer("limit", 20));
            }
        });
        route("/live/listBrandLive", new Call() {
            public Object answer(Request r) throws HttpError {
                List<String> brandIds = r.has("brandUserIds") ? r.list("brandUserIds") : null;
                List<JsonObject> found = new ArrayList<>();
                for (JsonObject live : lives.values()) {
                    if (brandOf(live) != 0 && (brandIds == null || brandIds.contains(String.valueOf(brandOf(live))))) {
                        // A brand's live is also a post of the brand's circle, with a snapshot.
                        JsonObject info = liveInfo(live.get("liveId").getAsLong());
                        info.addProperty("postId", live.get("liveId").getAsLong() * 10);
                        JsonArray snapshots = new JsonArray();
                        snapshots.add(r.base + "/snapshots/" + live.get("liveId").getAsLong() + ".jpg");
                        info.add("snapshots", snapshots);
                        found.add(info);
                    }
                }
                sortByStart(found, !r.has("asc") || r.flag("asc"));
                return page(found, r.integer("offset", 0), r.integer("limit", 20));
            }
        });
        route("/live/listVideoWall", new Call() {
            public Object answer(Request r) throws HttpError {
                List<JsonObject> featured = new ArrayList<>();
                List<JsonObject> others = new ArrayList<>();
                boolean scheduled = false;
                for (JsonObject live : lives.values()) {
                    if ("Training".equals(live.get("type").getAsString())
                            || (r.has("brandUserId") && brandOf(live) != r.number("brandUserId"))) {
                        continue;
                    }
                    JsonObject item = liveInfo(live.get("liveId").getAsLong());
                    if ("Pending".equals(item.get("status").getAsString())) {
                        scheduled = true;
                        continue;
                    }
                    boolean hot = item.get("isBannerPromote").getAsBoolean();
                    item.addProperty("isHot", hot);
                    item.addProperty("isScheduleEntry", false);
                    (hot ? featured : others).add(item);
                }
                sortByStart(others, false);
                int featuredCount = featured.size();
                if (scheduled) {
                    // The tile that opens the schedule, after the featured lives.
                    JsonObject entry = new JsonObject();
                    entry.addProperty("isScheduleEntry", true);
                    featured.add(entry);
                }
                featured.addAll(others);
                JsonObject answer = page(featured, r.integer("offset", 0), r.integer("limit", 20));
                answer.addProperty("featuredVideoCount", featuredCount);
                answer.addProperty("testCase", r.has("testCase") ? r.text("testCase") : "");
                return answer;
            }
        });
        route("/live/listLiveViewer", new Call() {
            public Object answer(Request r) throws HttpError {
                liveInfo(r.number("liveId"));
                JsonObject answer = new JsonObject();
                answer.add("results", gson.toJsonTree(new ArrayList<>(viewersOf(r.number("liveId")).values())));
                return answer;
            }
        });
        route("/live/listNotification", new Call() {
            public Object answer(Request r) throws HttpError {
                JsonArray results = new JsonArray();
                java.util.Set<Long> reminders = user(r.text("token")).reminders;
                for (JsonObject live : lives.values()) {
                    if ("Started".equals(live.get("status").getAsString()) && reminders.contains(live.get("liveId").getAsLong())) {
                        JsonObject notice = new JsonObject();
                        notice.addProperty("liveId", live.get("liveId").getAsLong());
                        notice.addProperty("message", live.get("hostName").getAsString() + " is live: " + live.get("title").getAsString());
                        notice.addProperty("startTime", live.get("startTime").getAsString());
                        results.add(notice);
                    }
                }
                JsonObject answer = new JsonObject();
                answer.add("results", results);
                return answer;
            }
        });
        route("/live/listLauncherBanner", new Call() {
            public Object answer(Request r) throws HttpError {
                JsonArray results = new JsonArray();
                for (JsonObject live : lives.values()) {
                    if (live.get("isBannerPromote").getAsBoolean() || live.has("replayUrl")) {
                        results.add(liveInfo(live.get("liveId").getAsLong()));
                    }
                }
                JsonObject answer = new JsonObject();
                answer.add("results", results);
                return answer;
            }
        });
        route("/live/logProductPurchase", new Call() {
            public Object answer(Request r) throws HttpError {
                long liveId = r.number("liveId");
                liveInfo(liveId);
                Integer count = purchases.get(liveId);
                purchases.put(liveId, count = count == null ? 1 : count + 1);
                JsonObject notice = new JsonObject();
                notice.addProperty("action", "productPurchase");
                notice.addProperty("userBuyCount", count);
                publish(liveId, "product", notice);
                return success();
            }
        });
        route("/live/joinLive", new Call() {
            public Object answer(Request r) throws HttpError {
                long liveId = r.number("liveId");
                JsonObject live = liveInfo(liveId);
                if ("Ended".equals(live.get("status").getAsString())) {
                    throw new HttpError(410, "live " + liveId + " has ended");
                }
                if (joinFailures > 0) {
                    joinFailures--;
                    throw new HttpError(503, "busy");
                }
                if (r.has("token")) {
                    User user = user(r.text("token"));
                    if (r.has("userId")) {
                        user.name = r.text("displayName");
                        user.avatar = r.text("avatarUrl");
                    }
                    JsonObject viewer = new JsonObject();
                    viewer.addProperty("userId", user.id);
                    viewer.addProperty("displayName", user.name);
                    viewer.addProperty("avatarUrl", user.avatar);
                    viewersOf(liveId).put(user.id, viewer);
                }
                JsonObject answer = success();
                if (live.get("enableCaption").getAsBoolean()) {
                    answer.add("speechCaption", speechCaption(live));
                }
                return answer;
            }
        });
        route("/live/leaveLive", new Call() {
            public Object answer(Request r) throws HttpError {
                long liveId = r.number("liveId");
                liveInfo(liveId);
                if (r.has("token")) {
                    viewersOf(liveId).remove(user(r.text("token")).id);
                }
                return success();
            }
        });
        route("/live/heartBeat", new Call() {
            public Object answer(Request r) throws HttpError {
                JsonObject live = liveInfo(r.number("liveId"));
                if (!"Started".equals(live.get("status").getAsString())) {
                    throw new HttpError(410, "live " + r.number("liveId") + " is not on");
                }
                JsonObject answer = success();
                answer.addProperty("nextTimeout", heartbeatSeconds);
                return answer;
            }
        });
        Call replay = new Call() {
            public Object answer(Request r) throws HttpError {
                long liveId = r.number("liveId");
                if (!liveInfo(liveId).has("replayUrl")) {
                    throw new HttpError(404, "no replay of live " + liveId);
                }
                long[] stats = replayStats.get(liveId);
                if (stats == null) {
                    replayStats.put(liveId, stats = new long[3]);
                }
                if (r.path.endsWith("JoinLive")) {
                    stats[0]++;
                    stats[1]++;
                } else if (r.path.endsWith("LeaveLive")) {
                    stats[1] = Math.max(0, stats[1] - 1);
                } else {
                    stats[2] += r.number("addStayTime");
                }
                return success();
            }
        };
        route("/replay/replayJoinLive", replay);
        route("/replay/replayLeaveLive", replay);
        route("/replay/replayHeartBeat", replay);
    }

    // ---- the live room: its stream, captions, slides and people ----

    /**
     * The captions of a live: its languages (the live speaks the first), the files' base URL, and
     * the file that covers now, as its number and by the live's prefix.
     */
    private JsonObject speechCaption(JsonObject live) {
        long offset = (System.currentTimeMillis() - startOf(live)) / (CAPTION_SECONDS * 1000);
        JsonObject caption = new JsonObject();
        caption.addProperty("captionDownloadUrl", base + "/captions/" + live.get("liveId").getAsLong());
        JsonObject lang = new JsonObject();
        lang.addProperty("def", "en");
        JsonArray langs = new JsonArray();
        langs.add("en");
        langs.add("zh_TW");
        lang.add("langs", langs);
        caption.add("lang", lang);
        JsonObject captionLive = new JsonObject();
        JsonArray spoken = new JsonArray();
        spoken.add("en");
        captionLive.add("langs", spoken);
        captionLive.addProperty("prefix", "live_");
        captionLive.addProperty("offset", offset);
        caption.add("live", captionLive);
        caption.addProperty("offset", offset);
        return caption;
    }

    /** The second of a live's video at which its captions in the language start (its captionOffsets). */
    private static long captionStart(JsonObject live, String lang) {
        JsonObject offsets = live.has("captionOffsets") ? live.getAsJsonObject("captionOffsets") : new JsonObject();
        return offsets.has(lang) ? offsets.get(lang).getAsLong() : 0;
    }

    private List<Long> followedBy(long userId) {
        if (!follows.containsKey(userId)) {
            follows.put(userId, new ArrayList<Long>());
        }
        return follows.get(userId);
    }

    // ---- the replay of an ended live ----

    /** The packets of a live's record that its replay fetches: all but the hearts, in order. */
    private List<JsonObject> replayMessages(long liveId) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject packet : records.containsKey(liveId) ? records.get(liveId) : new ArrayList<JsonObject>()) {
            if (!packet.has("heart")) {
                list.add(packet);
            }
        }
        java.util.Collections.sort(list, new java.util.Comparator<JsonObject>() {
            public int compare(JsonObject a, JsonObject b) {
                return Integer.compare(a.get("videoTime").getAsInt(), b.get("videoTime").getAsInt());
            }
        });
        return list;
    }

    /** The live whose playlist the request asks for: prefix, then the live's id and ".m3u8". */
    private synchronized JsonObject playlistLive(HttpExchange ex, String prefix) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile(prefix + "(\\d+)\\.m3u8").matcher(ex.getRequestURI().getPath());
        return m.matches() ? lives.get(Long.valueOf(m.group(1))) : null;
    }

    private void routeReplay() {
        http.createContext("/replay/", new HttpHandler() {
            public void handle(HttpExchange ex) throws IOException {
                count("/replay/");
                // A replay's playlist: the live's duration in 2 s segments, and its end.
                JsonObject live = playlistLive(ex, "/replay/");
                if (live == null || !live.has("replayUrl")) {
                    send(ex, 404, "text/plain", "no replay".getBytes(UTF8));
                    return;
                }
                StringBuilder playlist = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:2\n#EXT-X-PLAYLIST-TYPE:VOD\n");
                for (long i = 0; i < live.get("duration").getAsLong() / 2; i++) {
                    playlist.append("#EXTINF:2.0,\n").append(live.get("liveId").getAsString()).append("_r").append(i).append(".ts\n");
                }
                playlist.append("#EXT-X-ENDLIST\n");
                send(ex, 200, "application/x-mpegURL", playlist.toString().getBytes(UTF8));
            }
        });
        route("/replaymaps/", new Call() {
            public Object answer(Request r) throws HttpError {
                String[] parts = r.path.split("/");
                long liveId = Long.parseLong(parts[2]);
                JsonObject live = liveInfo(liveId);
                JsonObject answer = new JsonObject();
                if ("msg".equals(parts[3])) {
                    // Each boundary holds the index of the last packet before the next boundary
                    // (the replay fetches up to it as it crosses), and the hearts sent before it.
                    List<JsonObject> messages = replayMessages(liveId);
                    List<JsonObject> record = records.containsKey(liveId) ? records.get(liveId) : new ArrayList<JsonObject>();
                    for (int second = 0; second <= live.get("duration").getAsInt(); second += REPLAY_MAP_SECONDS) {
                        long last = -1;
                        for (int i = 0; i < messages.size(); i++) {
                            if (messages.get(i).get("videoTime").getAsInt() < second + REPLAY_MAP_SECONDS) {
                                last = i;
                            }
                        }
                        long heartsBefore = 0;
                        for (JsonObject packet : record) {
                            if (packet.has("heart") && packet.get("videoTime").getAsInt() < second) {
                                heartsBefore += packet.getAsJsonArray("heart").size();
                            }
                        }
                        JsonObject offset = new JsonObject();
                        offset.addProperty("hi", -1);
                        offset.addProperty("me", last);
                        offset.addProperty("lo", -1);
                        offset.addProperty("totalHearts", heartsBefore);
                        answer.add(String.valueOf(second), offset);
                    }
                } else if ("product".equals(parts[3])) {
                    answer.add("products", gson.toJsonTree(recordedProducts.get(liveId)));
                } else if ("slide".equals(parts[3])) {
                    JsonObject slides = new JsonObject();
                    Map<Integer, Long> map = recordedSlides.get(liveId);
                    for (Map.Entry<Integer, Long> e : map != null ? map.entrySet() : new HashMap<Integer, Long>().entrySet()) {
                        slides.addProperty(String.valueOf(e.getKey()), String.valueOf(e.getValue()));
                    }
                    answer.add("slides", slides);
                } else if ("look".equals(parts[3])) {
                    answer.add("lookGUIDs", gson.toJsonTree(recordedLooks.get(liveId)));
                } else if ("caption".equals(parts[3])) {
                    // Each language's captions start at the second of the video that the live's data holds.
                    for (JsonElement lang : speechCaption(live).getAsJsonObject("lang").getAsJsonArray("langs")) {
                        JsonObject offset = new JsonObject();
                        offset.addProperty("offset", captionStart(live, lang.getAsString()));
                        answer.add(lang.getAsString(), offset);
                    }
                } else {
                    throw new HttpError(404, "no map " + parts[3]);
                }
                return answer;
            }
        });
        route("/replaymsg/", new Call() {
            public Object answer(Request r) throws HttpError {
                // /replaymsg/<live>/<priority>/<index>: all packets are of the middle priority.
                String[] parts = r.path.split("/");
                List<JsonObject> messages = replayMessages(Long.parseLong(parts[2]));
                int index = Integer.parseInt(parts[4]);
                if (!"me".equals(parts[3]) || index < 0 || index >= messages.size()) {
                    throw new HttpError(404, "no message " + r.path);
                }
                return messages.get(index);
            }
        });
    }

    private void routeLiveRoom() {
        route("/user/getUserInfo", new Call() {
            public Object answer(Request r) throws HttpError {
                long userId = r.number("userId");
                User asking = r.has("token") ? user(r.text("token")) : null;
                JsonObject info = new JsonObject();
                info.addProperty("id", userId);
                info.addProperty("displayName", people.get(userId));
                for (User user : users.values()) {
                    if (user.id == userId) {
                        info.addProperty("displayName", user.name);
                        info.addProperty("avatarUrl", user.avatar);
                    }
                }
                for (JsonObject live : lives.values()) {
                    if (live.get("hostId").getAsLong() == userId) {
                        info.addProperty("displayName", live.get("hostName").getAsString());
                        info.addProperty("avatarUrl", live.get("hostAvatar").getAsString());
                    }
                }
                info.addProperty("isFollowing", asking != null && followedBy(asking.id).contains(userId));
                if (asking != null && asking.id == userId) {
                    JsonObject credit = new JsonObject();
                    credit.addProperty("credit", asking.credit);
                    credit.addProperty("timeLimitCoin", 0);
                    info.add("credit", credit);
                }
                return info;
            }
        });
        Call follow = new Call() {
            public Object answer(Request r) throws HttpError {
                if (!r.has("token")) {
                    throw new HttpError(401, "sign in first");
                }
                List<Long> followed = followedBy(user(r.text("token")).id);
                followed.remove(r.number("targetId"));
                if (!r.path.endsWith("/unfollow")) {
                    followed.add(r.number("targetId"));
                }
                return success();
            }
        };
        route("/user/follow", follow);
        route("/user/unfollow", follow);
        http.createContext("/hls/", new HttpHandler() {
            public void handle(HttpExchange ex) throws IOException {
                count("/hls/");
                JsonObject live = playlistLive(ex, "/hls/");
                if (live == null) {
                    send(ex, 404, "text/plain", "no stream".getBytes(UTF8));
                } else if ("Ended".equals(live.get("status").getAsString()) && !stopped.containsKey(live.get("liveId").getAsLong())) {
                    // The stream of a live that ended before no longer comes: the answer starts,
                    // then stalls.
                    ex.sendResponseHeaders(200, 0);
                    try {
                        Thread.sleep(stallMs);
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                    }
                    ex.close();
                } else {
                    try {
                        Thread.sleep(playlistDelayMs);
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                    }
                    // A live's event playlist: 2 s segments from its start to now, or to when its
                    // host stopped it.
                    StringBuilder playlist = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:2\n#EXT-X-PLAYLIST-TYPE:EVENT\n");
                    Long end = stopped.get(live.get("liveId").getAsLong());
                    long segments = Math.max(3, ((end != null ? end : System.currentTimeMillis()) - startOf(live)) / 2000);
                    for (long i = 0; i < segments; i++) {
                        playlist.append("#EXTINF:2.0,\n").append(live.get("liveId").getAsString()).append('_').append(i).append(".ts\n");
                    }
                    send(ex, 200, "application/x-mpegURL", playlist.toString().getBytes(UTF8));
                }
            }
        });
        http.createContext("/captions/", new HttpHandler() {
            public void handle(HttpExchange ex) throws IOException {
                count("/captions/");
                // /captions/<live>/<language>/<N or prefix_N>: the caption of the live's seconds
                // 5N to 5N + 5 in that language, once the live has reached them.
                java.util.regex.Matcher m = java.util.regex.Pattern.compile("/captions/((\\d+)/([^/]+)/\\D*(\\d+))").matcher(ex.getRequestURI().getPath());
                String file = null;
                synchronized (AppServer.this) {
                    JsonObject live = m.matches() ? lives.get(Long.valueOf(m.group(2))) : null;
                    long n = live != null ? Long.parseLong(m.group(4)) : 0;
                    if (live != null && captionFiles.containsKey(m.group(1))) {
                        file = captionFiles.get(m.group(1));
                    } else if (live != null && live.has("replayUrl") && m.group(1).endsWith("/replay_" + m.group(2))) {
                        // A replay's caption file: a line for each caption, through the video.
                        StringBuilder lines = new StringBuilder();
                        for (long t = captionStart(live, m.group(3)); t < live.get("duration").getAsLong(); t += CAPTION_SECONDS) {
                            JsonObject caption = new JsonObject();
                            caption.addProperty("videoTime", t);
                            caption.addProperty("text", "[" + m.group(3) + "] caption " + t / CAPTION_SECONDS);
                            lines.append(caption).append('\n');
                        }
                        file = lines.toString();
                    } else if (live != null && n * CAPTION_SECONDS * 1000 <= System.currentTimeMillis() - startOf(live)) {
                        JsonObject caption = new JsonObject();
                        caption.addProperty("videoTime", n * CAPTION_SECONDS);
                        caption.addProperty("text", "[" + m.group(3) + "] caption " + n);
                        file = caption.toString();
                    }
                }
                if (file == null) {
                    send(ex, 404, "text/plain", "no caption".getBytes(UTF8));
                } else {
                    send(ex, 200, "application/json", file.getBytes(UTF8));
                }
            }
        });
        HttpHandler image = new HttpHandler() {
            public void handle(HttpExchange ex) throws IOException {
                count(ex.getHttpContext().getPath());
                // A slide or a gift's picture: a plain image whose shade tells them apart.
                java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(32, 18, java.awt.image.BufferedImage.TYPE_INT_RGB);
                java.awt.Graphics2D g = image.createGraphics();
                g.setColor(new java.awt.Color(ex.getRequestURI().getPath().hashCode() & 0xffffff));
                g.fillRect(0, 0, 32, 18);
                g.dispose();
                ByteArrayOutputStream png = new ByteArrayOutputStream();
                javax.imageio.ImageIO.write(image, "png", png);
                send(ex, 200, "image/png", png.toByteArray());
            }
        };
        http.createContext("/slides/", image);
        http.createContext("/gifts/", image);
        http.createContext("/banners/", image);
        http.createContext("/shops/", image);
    }

    private void routePostsAndSubscriptions() {
        route("/post/queryCompletePost", new Call() {
            public Object answer(Request r) throws HttpError {
                for (JsonObject live : lives.values()) {
                    if (live.has("postId") && live.get("postId").getAsLong() == r.number("postId")) {
                        JsonObject post = new JsonObject();
                        post.addProperty("postId", live.get("postId").getAsLong());
                        post.addProperty("title", live.get("title").getAsString());
                        JsonObject answer = new JsonObject();
                        answer.add("mainPost", post);
                        return answer;
                    }
                }
                throw new HttpError(404, "no post " + r.text("postId"));
            }
        });
        Call subscription = new Call() {
            public Object answer(Request r) throws HttpError {
                if (!r.has("token")) {
                    throw new HttpError(401, "sign in first");
                }
                long liveId = r.number("targetId");
                liveInfo(liveId);
                java.util.Set<Long> reminders = user(r.text("token")).reminders;
                if (r.path.endsWith("/unsubscribe")) {
                    reminders.remove(liveId);
                } else {
                    reminders.add(liveId);
                }
                return success();
            }
        };
        route("/subscription/subscribe", subscription);
        route("/subscription/unsubscribe", subscription);
    }

    private static long brandOf(JsonObject live) {
        return live.has("brandUserId") ? live.get("brandUserId").getAsLong() : 0;
    }

    private static long startOf(JsonObject live) {
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            return format.parse(live.get("startTime").getAsString()).getTime();
        } catch (java.text.ParseException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void sortByStart(List<JsonObject> list, final boolean asc) {
        Collections.sort(list, new Comparator<JsonObject>() {
            public int compare(JsonObject a, JsonObject b) {
                int c = a.get("startTime").getAsString().compareTo(b.get("startTime").getAsString());
                return asc ? c : -c;
            }
        });
    }

    private int sentBy(User user, long giftId) {
        int sent = 0;
        for (JsonObject log : user.logs) {
            if (log.has("giftId") && log.get("giftId").getAsLong() == giftId) {
                sent++;
            }
        }
        return sent;
    }

    // ---- gifts and the message channel ----

    private void routeGiftsAndMessages() {
        route("/gift/listGift", new Call() {
            public Object answer(Request r) {
                List<JsonObject> list = new ArrayList<>(gifts);
                if (r.has("asc") && !r.flag("asc")) {
                    Collections.reverse(list);
                }
                return page(list, r.integer("offset", 0), r.integer("limit", 20));
            }
        });
        route("/gift/sendGift", new Call() {
            public Object answer(Request r) throws HttpError {
                long liveId = r.number("liveId");
                liveInfo(liveId);
                User user = user(r.text("token"));
                long giftId = r.number("giftId");
                long count = r.number("count");
                if (giftId < 1 || giftId > gifts.size()) {
                    throw new HttpError(404, "no gift " + giftId);
                }
                JsonObject gift = gifts.get((int) giftId - 1);
                // Each request sends one gift; count is its place in the sender's combo.
                long cost = gift.get("cost").getAsLong();
                if (cost > user.credit || (gift.has("limit") && sentBy(user, giftId) >= gift.get("limit").getAsInt())) {
                    throw new HttpError(420, "cannot send gift " + giftId);
                }
                user.credit -= cost;
                JsonObject log = log("use", 2, cost, "Sent " + gift.get("singularName").getAsString());
                log.addProperty("giftId", giftId);
                log.addProperty("count", count);
                user.logs.add(log);
                JsonObject message = new JsonObject();
                message.addProperty("userId", String.valueOf(user.id));
                message.addProperty("name", user.name);
                message.addProperty("avname", user.avatar);
                message.addProperty("giftId", String.valueOf(giftId));
                message.addProperty("amount", count);
                publish(liveId, "gift", message);
                JsonObject answer = success();
                answer.addProperty("remain", user.credit);
                return answer;
            }
        });
        route("/message/sendMessage", new Call() {
            public Object answer(Request r) throws HttpError {
                long liveId = r.number("liveId");
                liveInfo(liveId);
                JsonElement message;
                try {
                    message = new JsonParser().parse(r.text("message"));
                } catch (RuntimeException e) {
                    throw new HttpError(400, "message is not JSON");
                }
                if (!message.isJsonObject()) {
                    throw new HttpError(400, "message is not a JSON object");
                }
                synchronized (channels) {
                    channelOf(liveId).add(message.toString());
                    channels.notifyAll();
                }
                JsonObject packet = message.getAsJsonObject();
                if (packet.has("host")) {
                    if (!hostHistory.containsKey(liveId)) {
                        hostHistory.put(liveId, new ArrayList<JsonObject>());
                    }
                    for (JsonElement action : packet.getAsJsonArray("host")) {
                        JsonObject history = new JsonObject();
                        history.addProperty("type", "host");
                        history.add("data", action);
                        hostHistory.get(liveId).add(history);
                    }
                }
                if (packet.has("system")) {
                    for (JsonElement action : packet.getAsJsonArray("system")) {
                        if ("stopLive".equals(action.getAsJsonObject().get("action").getAsString())) {
                            // The host ended the live: its status, and its playlist stops growing.
                            stopped.put(liveId, System.currentTimeMillis());
                            lives.get(liveId).addProperty("status", "Ended");
                            lives.get(liveId).addProperty("endTime", isoTime(stopped.get(liveId)));
                        }
                    }
                }
                if (packet.has("heart")) {
                    hearts.put(liveId, (hearts.containsKey(liveId) ? hearts.get(liveId) : 0) + packet.getAsJsonArray("heart").size());
                }
                return success();
            }
        });
        http.createContext("/message/joinRoom", new HttpHandler() {
            public void handle(HttpExchange ex) throws IOException {
                Request r = new Request(ex);
                count("/message/joinRoom");
                long liveId = Long.parseLong(r.text("liveId"));
                int since = r.integer("since", 0);
                JsonObject answer = new JsonObject();
                JsonArray messages = new JsonArray();
                synchronized (channels) {
                    List<String> channel = channelOf(liveId);
                    long until = System.currentTimeMillis() + 10000;
                    while (channel.size() <= since && System.currentTimeMillis() < until) {
                        try {
                            channels.wait(until - System.currentTimeMillis());
                        } catch (InterruptedException e) {
                            break;
                        }
                    }
                    for (String packet : channel.subList(Math.min(since, channel.size()), channel.size())) {
                        messages.add(new JsonParser().parse(packet));
                    }
                    answer.addProperty("next", channel.size());
                }
                answer.add("messages", messages);
                send(ex, 200, "application/json", answer.toString().getBytes(UTF8));
            }
        });
    }

    private List<String> channelOf(long liveId) {
        List<String> channel = channels.get(liveId);
        if (channel == null) {
            channel = new ArrayList<>();
            channels.put(liveId, channel);
        }
        return channel;
    }

    private void publish(long liveId, String type, JsonObject message) {
        JsonObject packet = new JsonObject();
        JsonArray list = new JsonArray();
        list.add(message);
        packet.add(type, list);
        synchronized (channels) {
            channelOf(liveId).add(packet.toString());
            channels.notifyAll();
        }
    }

    // ---- store ----

    private void routeStore() {
        route("/store/queryProduct", new Call() {
            public Object answer(Request r) {
                JsonArray list = new JsonArray();
                for (JsonObject product : productsOf(r.list("productId"))) {
                    JsonObject detail = new JsonObject();
                    detail.add("productId", product.get("productId"));
                    detail.add("name", product.get("name"));
                    detail.add("price", product.get("price"));
                    list.add(detail);
                }
                return list;
            }
        });
        route("/store/queryProductByIds", new Call() {
            public Object answer(Request r) {
                JsonArray list = new JsonArray();
                for (JsonObject product : productsOf(r.list("productId"))) {
                    list.add(product);
                }
                return list;
            }
        });
        route("/store/queryProductBySku", new Call() {
            public Object answer(Request r) throws HttpError {
                for (JsonObject product : products) {
                    if (product.get("skuItemGuid").getAsString().equals(r.text("itemGuid"))) {
                        return product;
                    }
                }
                throw new HttpError(404, "no product of SKU item " + r.text("itemGuid"));
            }
        });
        route("/store/addProduct", new Call() {
            public Object answer(Request r) throws HttpError {
                String productId = r.text("productId");
                List<JsonObject> product = productsOf(java.util.Collections.singletonList(productId));
                if (product.isEmpty()) {
                    throw new HttpError(404, "no product " + productId);
                }
                if (!product.get(0).get("isAbleToAddToCart").getAsBoolean()) {
                    throw new HttpError(403, "product " + productId + " can't go into a cart");
                }
                Cart cart = r.has("cartId") ? carts.get(r.number("cartId")) : null;
                if (cart == null) {
                    cart = new Cart();
                    cart.id = ++nextId;
                    cart.deviceId = r.text("deviceId");
                    carts.put(cart.id, cart);
                }
                Integer quantity = cart.items.get(productId);
                cart.items.put(productId, quantity == null ? 1 : quantity + 1);
                return cartJson(cart);
            }
        });
        route("/store/queryShoppingCart", new Call() {
            public Object answer(Request r) throws HttpError {
                Cart cart = r.has("cartId") ? carts.get(r.number("cartId")) : null;
                for (Cart c : carts.values()) {
                    if (cart == null && !r.has("cartId") && c.deviceId.equals(r.text("deviceId"))) {
                        cart = c;
                    }
                }
                return cart != null ? cartJson(cart) : new JsonObject();
            }
        });
        route("/store/checkout", new Call() {
            public Object answer(Request r) throws HttpError {
                Cart cart = r.has("cartId") ? carts.get(r.number("cartId")) : null;
                if (cart == null || cart.items.isEmpty()) {
                    throw new HttpError(400, "nothing to check out");
                }
                JsonObject order = cartJson(cart);
                order.addProperty("orderId", "order-" + (++nextId));
                for (String key : new String[]{"currency", "locale", "sourceType", "affiliateType", "baId"}) {
                    if (r.has(key)) {
                        order.addProperty(key, r.text(key));
                    }
                }
                orders.add(order);
                carts.remove(cart.id);
                JsonObject answer = new JsonObject();
                answer.add("orderId", order.get("orderId"));
                answer.addProperty("redirectUrl", r.base + "/pay/" + order.get("orderId").getAsString());
                return answer;
            }
        });
    }

    private List<JsonObject> productsOf(List<String> ids) {
        List<JsonObject> found = new ArrayList<>();
        for (String id : ids) {
            for (JsonObject product : products) {
                if (product.get("productId").getAsString().equals(id)) {
                    found.add(product);
                }
            }
        }
        return found;
    }

    private static JsonObject cartJson(Cart cart) {
        JsonObject json = new JsonObject();
        json.addProperty("cartId", String.valueOf(cart.id));
        JsonArray items = new JsonArray();
        for (Map.Entry<String, Integer> item : cart.items.entrySet()) {
            JsonObject line = new JsonObject();
            line.addProperty("productId", item.getKey());
            line.addProperty("quantity", item.getValue());
            items.add(line);
        }
        json.add("items", items);
        return json;
    }

    // ---- credit ----

    private void routeCredit() {
        route("/credit/types", new Call() {
            public Object answer(Request r) {
                JsonObject answer = new JsonObject();
                answer.add("payTypes", "PayType".equals(r.text("type")) ? gson.toJsonTree(payTypes) : new JsonArray());
                return answer;
            }
        });
        route("/v6.3/credit/check-credit.action", new Call() {
            public Object answer(Request r) throws HttpError {
                // The credit of the user that the token names; a check that names none (the app's
                // sends its API version and locale only) gets the coins that a new user starts with.
                JsonObject answer = new JsonObject();
                answer.addProperty("credit", r.has("token") ? user(r.text("token")).credit : START_CREDIT);
                return answer;
            }
        });
        route("/credit/listCoinGroup", new Call() {
            public Object answer(Request r) {
                List<JsonObject> found = new ArrayList<>();
                for (JsonObject group : coinGroups) {
                    if (group.get("type").getAsString().equals(r.text("type"))) {
                        found.add(group);
                    }
                }
                return page(found, r.integer("offset", 0), r.integer("limit", 20));
            }
        });
        route("/credit/listCouponDetail", new Call() {
            public Object answer(Request r) throws HttpError {
                List<JsonObject> list = coupons.get(r.number("groupId"));
                if (list == null) {
                    throw new HttpError(404, "no coupon group " + r.text("groupId"));
                }
                JsonObject answer = page(list, r.integer("offset", 0), r.integer("limit", 20));
                JsonObject extra = new JsonObject();
                extra.addProperty("background", r.base + "/coupons/background.png");
                extra.addProperty("banner", r.base + "/coupons/banner_" + r.text("groupId") + ".png");
                extra.addProperty("detail", "<b>Group " + r.text("groupId") + "</b> coupons");
                answer.addProperty("extraInfo", extra.toString());
                return answer;
            }
        });
        route("/credit/listActLog", new Call() {
            public Object answer(Request r) throws HttpError {
                User user = user(r.text("token"));
                List<JsonObject> found = new ArrayList<>();
                for (JsonObject log : user.logs) {
                    if (log.get("type").getAsString().equals(r.text("type"))) {
                        found.add(log);
                    }
                }
                int from = r.has("next") && !r.text("next").isEmpty() ? Integer.parseInt(r.text("next")) : 0;
                int to = Math.min(found.size(), from + r.integer("limit", 20));
                JsonObject answer = new JsonObject();
                answer.add("results", gson.toJsonTree(found.subList(Math.min(from, to), to)));
                JsonArray groups = new JsonArray();
                for (JsonObject log : found.subList(Math.min(from, to), to)) {
                    JsonObject group = new JsonObject();
                    group.add("groupId", log.get("groupId"));
                    group.add("subTitle", log.get("subTitle"));
                    groups.add(group);
                }
                answer.add("groups", groups);
                if (to < found.size()) {
                    answer.addProperty("next", String.valueOf(to));
                }
                return answer;
            }
        });
        route("/credit/listRedLog", new Call() {
            public Object answer(Request r) throws HttpError {
                User user = user(r.text("token"));
                int from = r.has("next") ? Integer.parseInt(r.text("next")) : 0;
                int to = Math.min(user.redeemLogs.size(), from + r.integer("limit", 20));
                JsonObject answer = new JsonObject();
                answer.add("results", gson.toJsonTree(user.redeemLogs.subList(Math.min(from, to), to)));
                if (to < user.redeemLogs.size()) {
                    answer.addProperty("next", String.valueOf(to));
                }
                return answer;
            }
        });
        route("/credit/claimRedLog", new Call() {
            public Object answer(Request r) throws HttpError {
                User user = user(r.text("token"));
                long timeStamp = r.number("timeStamp");
                if (r.has("logId")) {
                    for (JsonObject log : user.redeemLogs) {
                        if (log.get("logId").getAsString().equals(r.text("logId"))) {
                            if (!sign(r.text("logId"), timeStamp, log.get("groupId").getAsLong()).equals(r.text("signature"))) {
                                throw new HttpError(403, "bad signature");
                            }
                            log.addProperty("status", "claimed");
                            return log;
                        }
                    }
                    throw new HttpError(404, "no redeem log " + r.text("logId"));
                }
                long groupId = r.number("groupId");
                long couponId = r.number("couponId");
                if (!sign(String.valueOf(couponId), timeStamp, groupId).equals(r.text("signature"))) {
                    throw new HttpError(403, "bad signature");
                }
                JsonObject coupon = null;
                for (JsonObject c : coupons.containsKey(groupId) ? coupons.get(groupId) : new ArrayList<JsonObject>()) {
                    if (c.get("id").getAsLong() == couponId) {
                        coupon = c;
                    }
                }
                if (coupon == null) {
                    throw new HttpError(404, "no coupon " + couponId);
                }
                long amount = coupon.get("amount").getAsLong();
                if (amount > user.credit) {
                    throw new HttpError(420, "not enough coins");
                }
                user.credit -= amount;
                user.logs.add(log("use", groupId, amount, "Coupon " + couponId));
                JsonObject redeem = new JsonObject();
                redeem.addProperty("logId", "log-" + (++nextId));
                redeem.addProperty("groupId", groupId);
                redeem.addProperty("amount", amount);
                redeem.addProperty("status", "unclaimed");
                user.redeemLogs.add(redeem);
                return redeem;
            }
        });
    }

    // ---- posts and notifications of the beauty circle ----

    private void routePosts() {
        route("/post/listPost", new Call() {
            public Object answer(Request r) {
                List<JsonObject> found = new ArrayList<>();
                for (JsonObject post : posts) {
                    if ((!r.has("lookType") || post.has("lookType") && post.get("lookType").getAsString().equals(r.text("lookType")))
                            && (!r.has("creatorId") || post.getAsJsonObject("creator").get("userId").getAsString().equals(r.text("creatorId")))) {
                        found.add(post);
                    }
                }
                return page(found, r.integer("offset", 0), r.integer("limit", 20));
            }
        });
        route("/post/listFollowingPost", new Call() {
            public Object answer(Request r) throws HttpError {
                List<Long> followed = follows.containsKey(r.number("userId")) ? follows.get(r.number("userId")) : new ArrayList<Long>();
                List<JsonObject> found = new ArrayList<>();
                for (JsonObject post : posts) {
                    JsonArray issuers = new JsonArray();
                    for (JsonElement liker : post.getAsJsonArray("likes")) {
                        if (followed.contains(liker.getAsLong())) {
                            JsonObject issuer = new JsonObject();
                            issuer.addProperty("id", liker.getAsLong());
                            issuer.addProperty("name", people.get(liker.getAsLong()));
                            issuers.add(issuer);
                        }
                    }
                    if (issuers.size() > 0 || followed.contains(post.getAsJsonObject("creator").get("userId").getAsLong())) {
                        JsonObject item = post.deepCopy();
                        JsonObject info = new JsonObject();
                        info.addProperty("count", issuers.size());
                        info.add("issuers", issuers);
                        info.addProperty("actKey", "like_" + post.get("postId").getAsLong());
                        JsonObject react = new JsonObject();
                        react.addProperty("type", "Like");
                        react.add("info", info);
                        item.add("react", react);
                        found.add(item);
                    }
                }
                int from = r.has("next") ? Integer.parseInt(r.text("next")) : 0;
                JsonObject answer = page(found, from, r.integer("limit", 20));
                if (from + r.integer("limit", 20) < found.size()) {
                    answer.addProperty("next", String.valueOf(from + r.integer("limit", 20)));
                }
                return answer;
            }
        });
        route("/post/listHoroscope", new Call() {
            public Object answer(Request r) throws HttpError {
                List<JsonObject> months = new ArrayList<>();
                java.util.Calendar month = java.util.Calendar.getInstance(TimeZone.getTimeZone("UTC"), Locale.US);
                month.setTimeInMillis(r.number("date"));
                for (int m = 0; "Monthly".equals(r.text("dataItem")) && m < 6; m++) {
                    JsonArray signs = new JsonArray();
                    String label = new SimpleDateFormat("MMM yyyy", Locale.US).format(month.getTime());
                    for (int sign = 0; sign < 12; sign++) {
                        JsonObject post = new JsonObject();
                        post.addProperty("postId", 5000 + m * 12 + sign);
                        post.addProperty("postType", "Horoscope");
                        post.addProperty("title", "Sign " + (sign + 1) + ", " + label);
                        post.addProperty("content", "The month of sign " + (sign + 1) + " in " + label);
                        signs.add(post);
                    }
                    JsonObject holder = new JsonObject();
                    holder.add("signs", signs);
                    months.add(holder);
                    month.add(java.util.Calendar.MONTH, -1);
                }
                JsonArray results = new JsonArray();
                for (JsonObject holder : months.subList(Math.min(r.integer("offset", 0), months.size()),
                        Math.min(months.size(), r.integer("offset", 0) + r.integer("limit", 20)))) {
                    results.add(holder.get("signs"));
                }
                JsonObject answer = new JsonObject();
                answer.add("results", results);
                return answer;
            }
        });
        route("/notify/listNotify", new Call() {
            public Object answer(Request r) throws HttpError {
                long me = r.number("userId");
                List<JsonObject> found = new ArrayList<>();
                for (Map.Entry<Long, List<Long>> follower : follows.entrySet()) {
                    if (follower.getValue().contains(me)) {
                        found.add(notice(found.size() + 1, "Follow", people.get(follower.getKey()) + " started following you", null));
                    }
                }
                for (JsonObject post : posts) {
                    if (post.getAsJsonObject("creator").get("userId").getAsLong() == me) {
                        for (JsonElement liker : post.getAsJsonArray("likes")) {
                            found.add(notice(found.size() + 1, "Like", people.get(liker.getAsLong()) + " liked your post "
                                    + post.get("title").getAsString(), post.get("postId").getAsLong()));
                        }
                    }
                }
                return page(found, r.integer("offset", 0), r.integer("limit", 20));
            }
        });
    }

    private static JsonObject notice(long id, String type, String message, Long postId) {
        JsonObject notice = new JsonObject();
        notice.addProperty("id", id);
        notice.addProperty("type", type);
        notice.addProperty("message", message);
        notice.addProperty("postId", postId);
        return notice;
    }

    // ---- contests and file uploads ----

    private void routeContestsAndFiles() {
        route("/contest/getContestInfo", new Call() {
            public Object answer(Request r) throws HttpError {
                JsonObject contest = contests.get(r.number("contestId"));
                if (contest == null) {
                    throw new HttpError(404, "no contest " + r.text("contestId"));
                }
                JsonObject answer = new JsonObject();
                answer.add("result", contest);
                return answer;
            }
        });
        // The file is the body of the POST; who sends it, its type, name and metadata are in the query.
        route("/file/uploadFile", new Call() {
            public Object answer(Request r) throws HttpError {
                if (!r.has("token")) {
                    throw new HttpError(401, "sign in first");
                }
                if (r.body.length == 0 || !r.has("fileName")) {
                    throw new HttpError(400, "no file");
                }
                Upload upload = new Upload();
                upload.userId = user(r.text("token")).id;
                upload.fileType = r.text("fileType");
                upload.fileName = r.text("fileName");
                upload.contentType = r.contentType;
                upload.metadata = r.text("metadata");
                upload.content = r.body;
                String url = r.base + "/file/" + (++nextId) + "/" + upload.fileName;
                files.put(url, upload);
                JsonObject answer = new JsonObject();
                answer.addProperty("originalUrl", url);
                return answer;
            }
        });
    }

    // ---- the consultation server: beauty advisors and their brands ----

    private void routeConsultation() {
        route("/do/isBA", new Call() {
            public Object answer(Request r) throws HttpError {
                JsonObject answer = new JsonObject();
                answer.add("result", advisors.get(r.number("userId")));
                return answer;
            }
        });
        route("/do/getBrand", new Call() {
            public Object answer(Request r) throws HttpError {
                JsonObject brand = brands.get(r.number("brandId"));
                if (brand == null) {
                    throw new HttpError(404, "no brand " + r.text("brandId"));
                }
                JsonObject result = new JsonObject();
                result.add("feePerMin", brand.get("feePerMin"));
                JsonObject answer = new JsonObject();
                answer.add("result", result);
                return answer;
            }
        });
    }

    /** The signature of a claim: hex SHA-256 of "id|timeStamp|groupId". */
    static String sign(String id, long timeStamp, long groupId) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest((id + "|" + timeStamp + "|" + groupId).getBytes(UTF8));
            return String.format("%064x", new BigInteger(1, digest));
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- plumbing ----

    private static JsonObject success() {
        JsonObject answer = new JsonObject();
        answer.addProperty("_status", "success");
        return answer;
    }

    private JsonObject page(List<JsonObject> list, int offset, int limit) {
        JsonObject answer = new JsonObject();
        answer.addProperty("totalSize", list.size());
        int from = Math.min(Math.max(offset, 0), list.size());
        answer.add("results", gson.toJsonTree(list.subList(from, Math.min(list.size(), from + Math.max(limit, 0)))));
        return answer;
    }

    static class HttpError extends Exception {
        final int code;

        HttpError(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    interface Call {
        Object answer(Request request) throws HttpError;
    }

    /** The parameters of a call, from its query and its form body, and the server's base URL. */
    static class Request {
        final String path;
        final String base;
        final Map<String, List<String>> params = new LinkedHashMap<>();
        /** A POST's body; a form's fields are among the parameters too. */
        byte[] body = new byte[0];
        final String contentType;

        Request(HttpExchange ex) throws IOException {
            path = ex.getRequestURI().getPath();
            base = "http://" + ex.getRequestHeaders().getFirst("Host");
            contentType = ex.getRequestHeaders().getFirst("Content-Type");
            parse(ex.getRequestURI().getRawQuery());
            if ("POST".equals(ex.getRequestMethod())) {
                InputStream in = ex.getRequestBody();
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    bytes.write(buffer, 0, n);
                }
                body = bytes.toByteArray();
                if (contentType == null || contentType.startsWith("application/x-www-form-urlencoded")) {
                    parse(new String(body, UTF8));
                }
            }
        }

        private void parse(String query) throws IOException {
            if (query == null || query.isEmpty()) {
                return;
            }
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
                List<String> values = params.get(key);
                if (values == null) {
                    params.put(key, values = new ArrayList<>());
                }
                values.add(value);
            }
        }

        boolean has(String key) {
            return params.containsKey(key);
        }

        String text(String key) {
            return has(key) ? params.get(key).get(0) : null;
        }

        long number(String key) throws HttpError {
            try {
                return Long.parseLong(text(key));
            } catch (NumberFormatException e) {
                throw new HttpError(400, key + " is not a number");
            }
        }

        int integer(String key, int otherwise) {
            try {
                return has(key) ? Integer.parseInt(text(key)) : otherwise;
            } catch (NumberFormatException e) {
                return otherwise;
            }
        }

        boolean flag(String key) {
            return Boolean.parseBoolean(text(key));
        }

        /** A repeated parameter, or one given as a JSON array or "[a, b]" list. */
        List<String> list(String key) {
            List<String> values = new ArrayList<>();
            for (String value : has(key) ? params.get(key) : new ArrayList<String>()) {
                String v = value.trim();
                if (v.startsWith("[") && v.endsWith("]")) {
                    for (String item : v.substring(1, v.length() - 1).split(",")) {
                        String s = item.trim().replace("\"", "");
                        if (!s.isEmpty()) {
                            values.add(s);
                        }
                    }
                } else {
                    values.add(v);
                }
            }
            return values;
        }
    }

    private void route(final String path, final Call call) {
        http.createContext(path, new HttpHandler() {
            public void handle(HttpExchange ex) throws IOException {
                count(path);
                Object answer;
                int code = 200;
                try {
                    Request request = new Request(ex);
                    synchronized (AppServer.this) {
                        answer = call.answer(request);
                    }
                } catch (HttpError e) {
                    code = e.code;
                    JsonObject error = new JsonObject();
                    error.addProperty("_status", "error");
                    error.addProperty("message", e.getMessage());
                    answer = error;
                } catch (RuntimeException e) {
                    code = 500;
                    JsonObject error = new JsonObject();
                    error.addProperty("_status", "error");
                    error.addProperty("message", String.valueOf(e));
                    answer = error;
                }
                if (answer == null) {
                    send(ex, 204, "application/json", new byte[0]);
                    return;
                }
                send(ex, code, "application/json", gson.toJson(answer instanceof JsonElement ? (JsonElement) answer : gson.toJsonTree(answer)).getBytes(UTF8));
            }
        });
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }
}
