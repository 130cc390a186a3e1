package com.lanroRel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.FrameLayout;
import com.admob_mediation.AdmobMediationAd;
import com.lanroRel.admob.AdmobAd;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    private final List<String> events = new ArrayList<>();
    private final AdHolder.AdEventListener listener = new AdHolder.AdEventListener() {
        @Override
        public void onEvent(int ecode, String tag) {
            events.add("click " + tag);
        }

        @Override
        public void onEvent(int ecode, String tag, int param) {
            events.add("start " + tag);
        }

        @Override
        public void onEvent(int ecode, String tag, int param, int extra) {
            events.add("loaded " + tag);
        }

        @Override
        public void onEvent(int ecode, String tag, int param, int extra, boolean paused, String info) {
            events.add("failed " + tag + ": " + info);
        }

        @Override
        public void onEvent(String tag) {
            events.add("impression " + tag);
        }
    };
    private Activity activity;
    private FrameLayout container;

    @Before
    public void setUp() {
        activity = Robolectric.setupActivity(Activity.class);
        container = new FrameLayout(activity);
    }

    @After
    public void tearDown() {
        AdmobMediationAd.setTestFill(false);
        CachedAd.cache.clear();
        AdSettings.expiryThreshold = AdSettings.expirySeconds;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private PFAdViewResult.ViewError show(BaseAd ad) {
        return ad.show(new AdSize(), container, null).error;
    }

    private CachedAd cache(String label, long loadTime) {
        CachedAd cached = new CachedAd();
        cached.ad = new AdmobMediationAd(AdConfig.create().setTag("preloaded"));
        cached.ad.load(activity);
        idle();
        cached.loadTime = loadTime;
        CachedAd.cache.put(label, cached);
        return cached;
    }

    @Test
    public void loadsShowsAndReportsTheFirstImpressionAndClicks() {
        AdmobMediationAd.setTestFill(true);
        AdmobAd ad = new AdmobAd(activity, AdConfig.create().setTag("feed"), listener);
        idle();
        assertTrue(ad.isLoaded());

        PFAdViewResult result = ad.show(new AdSize(), container, null);
        assertEquals(PFAdViewResult.ViewError.NO_ERROR, result.error);
        assertSame(container, result.view.getParent());
        show(ad);
        result.view.performClick();
        assertEquals("[start feed, loaded feed, impression feed, click feed]", events.toString());
    }

    @Test
    public void noFillReportsTheFailureAndAFailedReloadFallsBackToTheLoadedAd() {
        AdmobAd ad = new AdmobAd(activity, AdConfig.create().setTag("feed"), listener);
        idle();
        assertTrue(ad.isFailed());
        assertEquals(PFAdViewResult.ViewError.AD_NULL, show(ad));

        AdmobMediationAd.setTestFill(true);
        ad.load();
        idle();
        AdmobMediationAd.setTestFill(false);
        ad.load();
        ad.load(); // ignored while the reload runs
        idle();
        assertTrue(ad.isLoaded());
        assertEquals(PFAdViewResult.ViewError.NO_ERROR, show(ad));
        assertEquals("[start feed, failed feed: No fill, start feed, loaded feed, start feed, failed feed: No fill,"
                + " impression feed]", events.toString());
    }

    @Test
    public void takesACachedAdOnceAndReplacesAnExpiredOne() {
        AdmobMediationAd.setTestFill(true);
        AdConfig config = AdConfig.create().setTag("home").setLabel("home").setCacheable(true);
        cache("home", System.currentTimeMillis());
        AdmobAd ad = new AdmobAd(activity, config, listener);
        assertTrue(ad.isLoaded());
        assertFalse(CachedAd.isCached("home"));
        assertEquals(PFAdViewResult.ViewError.NO_ERROR, show(ad));

        CachedAd expired = cache("home", System.currentTimeMillis() - 3600_000L);
        AdmobAd fresh = new AdmobAd(activity, config, listener);
        assertFalse(expired.ad.isLoaded()); // released
        assertFalse(fresh.isLoaded());
        idle();
        assertTrue(fresh.isLoaded());
        assertEquals("[impression home, start home, loaded home]", events.toString());
    }

    @Test
    public void expiresAtTheThresholdEvenWeeksLaterAndPlaceholdersShowNothing() {
        long now = System.currentTimeMillis();
        assertFalse(AdUtils.isExpired(0));
        assertFalse(AdUtils.isExpired(now - 3590_000L));
        assertTrue(AdUtils.isExpired(now - 3600_000L));
        assertTrue(AdUtils.isExpired(now - 30L * 24 * 3600_000L));

        AdmobMediationAd.setTestFill(true);
        cache("old", now - 2000);
        AdmobAd ad = new AdmobAd(activity, AdConfig.create().setLabel("old").setCacheable(true), listener);
        AdSettings.expiryThreshold = 1;
        assertEquals(PFAdViewResult.ViewError.AD_EXPIRED, show(ad));

        SimpleAd holder = new SimpleAd(AdConfig.create());
        assertNull(holder.getAd());
        assertEquals(PFAdViewResult.ViewError.NO_IMPLEMENT, holder.show(new AdSize(), container, null).error);
    }
}
