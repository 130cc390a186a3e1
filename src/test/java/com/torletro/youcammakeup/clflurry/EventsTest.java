package com.torletro.youcammakeup.clflurry;

import static org.junit.Assert.assertEquals;

import com.pf.ymk.model.YMKFeatures;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

@RunWith(RobolectricTestRunner.class)
public class EventsTest {
    /** The events sent so far, each as its name and its parameters sorted by key. */
    private static List<String> sent() {
        List<String> events = new java.util.ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("CLFlurry")) {
            int space = item.msg.indexOf(' ');
            Map<String, String> params = new TreeMap<>();
            for (String pair : item.msg.substring(space + 2, item.msg.length() - 1).split(", ")) {
                String[] kv = pair.split("=", 2);
                params.put(kv[0], kv[1]);
            }
            events.add(item.msg.substring(0, space) + " " + params);
        }
        return events;
    }

    @Test
    public void eachEventIsRecordedWithItsParameters() {
        EventHelper.applyOriginalLook(false);
        new YMKHairStoreEvent(YMKHairStoreEvent.Operation.SHOW).send();
        YMKHairStoreEvent.setSource(YMKHairStoreEvent.Source.STORE);
        new YMKHairStoreEvent(YMKHairStoreEvent.Operation.DOWNLOAD, "hair-1").send();
        new YMKDbTransaction(YMKDbTransaction.Source.ADD_LOOK, "100", "5", "101", "3").send();
        new YMKLauncherBannerEventWeeklyStar.Builder(YMKLauncherBannerEventWeeklyStar.Operation.TRY_LOOKS).setBannerId("b7").send();
        new YMKLauncherCardEvent(YMKLauncherCardEvent.Operation.CLICK).send();
        new YMKLiveCamPreviewpage(YMKLiveCamPreviewpage.Operation.SAVE).send();
        new YMKLivePhotoEvent(YMKLivePhotoEvent.Operation.LiveCam).send();
        new YMKSelectFaceEvent.Builder(YMKSelectFaceEvent.Operation.CONFIRM).send();
        YMKClickFeatureRoomPromotionButtonEvent.setPage(YMKClickFeatureRoomPromotionButtonEvent.Page.LIVE_CAM);
        new YMKClickFeatureRoomPromotionButtonEvent.Builder(Collections.singletonMap("timestamp", "1000"))
                .setLoadingStatus(YMKClickFeatureRoomPromotionButtonEvent.BrowserStatus.fromName("loaded"))
                .setBrowserType(YMKClickFeatureRoomPromotionButtonEvent.BrowserType.CHROMETAB).send();
        new FeatureOpenEvent(YMKFeatures.EventFeature.EyeSparkle).send();

        assertEquals(Arrays.asList(
                "YCS_Hair_Store {look_category=Original, look_guid=original, look_name=original, look_source=makeup_cam, operation=show, source=deep_link, ver=2}",
                "YCS_Hair_Store {guid=hair-1, operation=download, source=store, ver=2}",
                "YMK_Db_Transaction {source=add_look, start_time=100, staytime=5, transaction_start_time=101, transaction_stay_time=3, ver=2}",
                "YCS_Launcher_Banner_Event {banner_id=b7, operation=try_looks, ver=3}",
                "YCS_Launcher_Card {operation=broadcast_schedule, source=launcher, ver=2}",
                "YCS_LiveCam_Previewpage {operation=save, ver=1}",
                "YCS_LivePhoto {operation=liveCam, ver=2}",
                "YCS_Select_Face {operation=confirm, ver=1}",
                "YCS_Click_FeatureRoom_PromotionButton {browser_type=chrometab, loading_status=loaded, page=livecam, ver=7}",
                "YMK_Feature {feature=EyeSparkle, operation=open}"), sent());
    }
}
