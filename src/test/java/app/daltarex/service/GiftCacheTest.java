package app.daltarex.service;

import static org.junit.Assert.assertEquals;

import com.google.common.util.concurrent.ListenableFuture;
import com.google.gson.JsonObject;
import com.snappydb.DB;
import com.snappydb.SnappyDB;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.Callable;

import app.daltarex.DaltaRex;
import replacement.ServerRule;
import ycl.livecore.model.Gift;

@RunWith(RobolectricTestRunner.class)
public class GiftCacheTest {
    @Rule
    public ServerRule rule = new ServerRule();

    @Test
    public void giftsArePagedCachedAndRefetchedAfterAnHour() throws Exception {
        List<Gift.GiftItem> gifts = await(GiftCache.getInstance().getAllGifts());
        assertEquals(45, gifts.size());
        assertEquals(3, rule.server.hits("/gift/listGift"));
        assertEquals("Gift 45", GiftCache.getInstance().getGift(45).singularName);

        assertEquals(45, await(GiftCache.getInstance().getAllGifts()).size());
        assertEquals(3, rule.server.hits("/gift/listGift"));

        DB db = new SnappyDB.Builder(DaltaRex.getContext()).directory(DaltaRex.getCacheSubdir("SimpleDb")).name("SimpleDb").build();
        db.putLong("GIFT_CACHE_TIME_OUT", System.currentTimeMillis() - 61 * 60 * 1000L);
        assertEquals(45, await(GiftCache.getInstance().getAllGifts()).size());
        assertEquals(6, rule.server.hits("/gift/listGift"));

        // From an empty cache, the third page fails (gift 41 can't be read): the next call fetches again.
        for (String key : db.findKeys("GIFT_CACHE")) {
            db.del(key);
        }
        JsonObject gift41 = rule.server.gifts.set(40, new JsonObject());
        rule.server.gifts.get(40).addProperty("id", "none");
        assertEquals(40, await(GiftCache.getInstance().getAllGifts()).size());
        rule.server.gifts.set(40, gift41);
        assertEquals(45, await(GiftCache.getInstance().getAllGifts()).size());
    }

    private static <T> T await(final ListenableFuture<T> future) throws Exception {
        ServerRule.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return future.isDone();
            }
        });
        return future.get();
    }
}
