package com.pf.common.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import com.pf.common.AppContext;
import com.pf.common.utility.LruMapFactory;
import java.util.Arrays;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CachesTest {
    @Test
    public void bitmapCacheCreatesMissesAndEvictsLeastRecentByKilobytes() {
        final AtomicInteger created = new AtomicInteger();
        BitmapCache<String> cache = new BitmapCache<String>(8, "test") {
            @Override
            protected Bitmap create(String key) {
                created.incrementAndGet();
                return Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888); // 4 KB
            }
        };
        Bitmap a = cache.get("a");
        assertSame(a, cache.get("a"));
        cache.get("b");
        cache.get("a");
        cache.get("c"); // b is the least recently used
        assertEquals(8, cache.size());
        assertEquals(3, created.get());
        assertSame(a, cache.get("a"));

        a.recycle();
        Bitmap fresh = cache.getNonRecycled("a");
        assertNotSame(a, fresh);
        assertFalse(fresh.isRecycled());
    }

    @Test
    public void weakValueCacheForgetsCollectedValues() throws Exception {
        WeakValueCache<String, Object> cache = new WeakValueCache<>();
        Object kept = new Object();
        cache.put("kept", kept);
        cache.put("dropped", new Object());
        for (int i = 0; i < 20 && cache.get("dropped") != null; i++) {
            System.gc();
            Thread.sleep(10);
        }
        assertNull(cache.get("dropped"));
        assertSame(kept, cache.remove("kept"));
        assertNull(cache.get("kept"));
    }

    @Test
    public void expiryPolicies() {
        AppContext.init(RuntimeEnvironment.getApplication());
        long now = System.currentTimeMillis();
        Date tenMinutesAgo = new Date(now - TimeUnit.MINUTES.toMillis(10));
        CacheExpiry.TimeGapPolicy hour = new CacheExpiry.TimeGapPolicy(TimeUnit.HOURS.toMillis(1));
        assertFalse(hour.isExpired(tenMinutesAgo, "url"));
        assertTrue(new CacheExpiry.TimeGapPolicy(TimeUnit.MINUTES.toMillis(1)).isExpired(tenMinutesAgo, "url"));
        assertTrue(hour.isExpired(new Date(now + 60000), "url"));
        assertFalse(hour.isExpired(null, "url"));

        assertFalse(new CacheExpiry.SameDayPolicy().isExpired(new Date(), "url"));
        assertTrue(new CacheExpiry.SameDayPolicy().isExpired(new Date(now - TimeUnit.DAYS.toMillis(2)), "url"));

        // Cached before this launch is stale; cached since is kept.
        assertTrue(new CacheExpiry.AppLifePolicy().isExpired(tenMinutesAgo, "url"));
        assertFalse(new CacheExpiry.AppLifePolicy().isExpired(new Date(now + 1000), "url"));
        assertTrue(new CacheExpiry.ForceExpiredPolicy().isExpired(null, "url"));
    }

    @Test
    public void lruMapDropsLeastRecentlyAccessed() {
        Map<String, Integer> map = LruMapFactory.newLruMap(2);
        map.put("a", 1);
        map.put("b", 2);
        map.get("a");
        map.put("c", 3);
        assertEquals(Arrays.asList("a", "c"), new java.util.ArrayList<>(map.keySet()));
    }
}
