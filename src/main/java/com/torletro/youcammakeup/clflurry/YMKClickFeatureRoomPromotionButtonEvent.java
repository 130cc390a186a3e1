/*
 * Builds the parameters for a promotion-button click event. A Builder copies an existing parameter
 * map and lets callers record the browser type and loading status. It can also turn a stored
 * "timestamp" into a "diff_time" entry. send passes the Builder to the private constructor, which
 * copies the map, adds the version and the page from a static field set by setPage, drops
 * "timestamp" and calls setParams.
 */
package com.torletro.youcammakeup.clflurry;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class YMKClickFeatureRoomPromotionButtonEvent extends BaseEvent {

    /**
     * loading_status：
     *
     * lauched：webview 已經被開起來，但沒有任何 loading indicator
     * loading：webview 有 loading indicator
     * loaded：webview 完整載入，沒有任何 loading indicator
     * undefined：無法取得目前的 browser 狀態
     */
    public static enum BrowserStatus {
        LAUNCHED("launched"),
        LOADING("loading"),
        LOADED("loaded"),
        UNDEFINED("undefined");
        private final String mName;

        private BrowserStatus(String name) {
            mName = name;
        }

        /** Lookup table from name {@link String} to type {@link BrowserStatus}. */
        private static final Map<String, BrowserStatus> STRING_TO_ENUM =
                new HashMap<String, BrowserStatus>();

        // Initialize mapping from name to enum values.
        static {
            for (BrowserStatus browserStatus : values())
                STRING_TO_ENUM.put(browserStatus.mName, browserStatus);
        }

        /**
         * Unknown names and null both map to UNDEFINED rather than null, so getLoadingStatus
         * yields a status even when "loading_status" was never set.
         */
        public static BrowserStatus fromName(String name) {
            BrowserStatus status = STRING_TO_ENUM.get(name);
            return status == null ? UNDEFINED : status;
        }

    }

    public static enum BrowserType {

        WEBVIEWER("webviewer"),
        CHROMETAB("chrometab");
        private final String mName;

        private BrowserType(String name) {
            mName = name;
        }
    }

    public static class Builder {

        private final Map<String, String> params = new HashMap<>();

        /**
         * Entries are copied into the builder's own map, so the setters below change only this
         * copy and not orgParams.
         */
        public Builder(final Map<String, String> orgParams) {
            params.putAll(orgParams);
        }

        public BrowserStatus getLoadingStatus() {
            return BrowserStatus.fromName(params.get("loading_status"));
        }

        public Builder setLoadingStatus(BrowserStatus status) {
            params.put("loading_status", status.mName);
            return this;
        }

        public Builder setBrowserType(BrowserType type) {
            params.put("browser_type", type.mName);
            return this;
        }

        /**
         * Worked example: if "timestamp" holds "1000" and now is 1500, diff_time becomes "500" and
         * timestamp moves to 1500, so a second call measures from this one. A missing or empty
         * entry changes nothing. A value that fails to parse throws before either put, so the map
         * is left as it was.
         */
        public Builder recordTimeDiff() {
            long currentTime = System.currentTimeMillis();
            String timeString = params.get("timestamp");
            if (!TextUtils.isEmpty(timeString)) {
                try {
                    long diffTime = currentTime - Long.valueOf(timeString);
                    params.put("timestamp", String.valueOf(currentTime));
                    params.put("diff_time", String.valueOf(diffTime));
                }
                catch (Exception ignored) {
                }
            }
            return this;
        }

        public void send() {
            new YMKClickFeatureRoomPromotionButtonEvent(this).send();
        }
    }

    public enum Page {
        LIVE_CAM("livecam"),
        FEATURE_ROOM("featureroom");
        final String name;

        Page(String name) {
            this.name = name;
        }
    }

    /**
     * Static, so the page chosen by setPage applies to every later event from any builder until it
     * is set again.
     */
    private static Page page = Page.FEATURE_ROOM;

    public static void setPage(Page page) {
        YMKClickFeatureRoomPromotionButtonEvent.page = page;
    }

    private YMKClickFeatureRoomPromotionButtonEvent(YMKClickFeatureRoomPromotionButtonEvent.Builder builder) {
        super("YCS_Click_FeatureRoom_PromotionButton");
        Map<String, String> finalParams = new HashMap<>();
        finalParams.putAll(builder.params);
        // "ver" and "page" are put after the builder's entries, so they override any keys of the
        // same name from orgParams.
        finalParams.put("ver", "7");
        finalParams.put("page", page.name);
        // Only the copy loses timestamp, while the diff_time derived from it stays; the builder's
        // own map is untouched.
        finalParams.remove("timestamp");
        setParams(finalParams);
    }


}
