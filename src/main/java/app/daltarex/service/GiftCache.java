/*
 * Caches the gift list in a SnappyDB store and refreshes it from the server in pages. getAllGifts
 * serves the stored list when it is non-empty and its last-write timestamp is under an hour old.
 * Otherwise it starts fetchGiftsFromServer, whose background task downloads every page, writes
 * each gift with a timestamp and completes the returned future. All reads and writes lock on the
 * shared database object. When the store could not be opened every method degrades: reads give
 * null, writes do nothing and the cache never counts as expired.
 */
package app.daltarex.service;

import com.google.common.util.concurrent.SettableFuture;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.pf.common.utility.Log;
import com.pf.common.utility.PromisedTask;
import com.pf.common.utility.ToastUtils;
import com.snappydb.DB;
import com.snappydb.SnappyDB;
import com.snappydb.SnappydbException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import app.daltarex.DaltaRex;
import ycl.livecore.model.Gift.GiftItem;
import ycl.livecore.model.Gift.ListGiftResponse;
import ycl.livecore.model.network.NetworkGift;

/**
 * Singleton cache of gift items in a local store under the module cache directory. Each gift is
 * keyed as GIFT_CACHE plus its id, and GIFT_CACHE_TIME_OUT holds the System.currentTimeMillis()
 * of the last write.
 */
public class GiftCache {

    private static final long ONE_HOUR_NANOS = TimeUnit.HOURS.toNanos(1);
    private static final long ONE_HOUR_MILLIS = TimeUnit.HOURS.toMillis(1);
    /**
     * One hour in milliseconds, to match the System.currentTimeMillis() timestamp, which a reboot
     * does not restart.
     */
    private static final long CACHE_TIMEOUT_MILLIS = ONE_HOUR_MILLIS;

    private static DB database;
    /**
     * Pool shared by every fetch; each call to fetchGiftsFromServer submits one task to it, so
     * repeated misses can run several downloads at once.
     */
    private static final Executor EXECUTOR = Executors.newFixedThreadPool(20);

    public static GiftCache getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private static class SingletonHolder {
        private static final GiftCache INSTANCE = new GiftCache();
    }

    /**
     * Runs once, on the first getInstance call, through the holder class. A SnappydbException
     * leaves database null, and every other method checks for that.
     */
    private GiftCache() {

        try {
            database = new SnappyDB.Builder(DaltaRex.getContext())
                    .directory(DaltaRex.getCacheSubdir("SimpleDb"))
                    .name("SimpleDb")
                    .build();
        } catch (SnappydbException e) {
            Log.warn("SimpleDb", "SnappydbException",e);
        }
    }

    public ListenableFuture<List<GiftItem>> getAllGifts(){
        List<GiftItem> cachedGifts = getCachedGifts();
        // A null list covers both an unopened store and a corrupt cache that was just cleared, so
        // either case goes to the server.
        return (cachedGifts != null && !cachedGifts.isEmpty() && !isCacheExpired()) ?
                Futures.immediateFuture((List<GiftItem>)cachedGifts) :
                fetchGiftsFromServer();
    }

    public GiftItem getGift(long giftId){
        if (database == null)
            return null;
        synchronized (database) {
            try {
                GiftItem item = database.getObject(GIFT_CACHE + giftId, GiftItem.class);
                if(item == null){
                    // A miss starts a background refresh but still returns null now; the fetched
                    // gift is available only on a later call.
                    fetchGiftsFromServer();
                }
                return item;
            } catch (SnappydbException e) {
                Log.debug("SimpleDb", "", e);
            }
        }
        return null;
    }

    private static final String GIFT_CACHE = "GIFT_CACHE";

    public List<GiftItem> getCachedGifts() {
        if (database == null)
            return null;

        synchronized (database) {
            try {
                final List<GiftItem> giftItemList = new ArrayList<>();
                // findKeys matches by prefix, so the timestamp key is returned too and has to be
                // skipped below.
                String[] keyArray = database.findKeys(GIFT_CACHE);

                for (String key : keyArray) {
                    if (key.startsWith(GIFT_CACHE) && !key.equals(GIFT_CACHE_TIME_OUT)) {
                        try {
                            // For the key GIFT_CACHE123 the prefix starts at index 0 and is 10
                            // characters long, so the substring is 123 and the id is 123.
                            long id = Long.valueOf(key.substring(key.lastIndexOf(GIFT_CACHE) + GIFT_CACHE.length()));
                            GiftItem item = getGift(id);
                            if ( item == null)
                                throw new RuntimeException("gift cache corrupt");
                            giftItemList.add(item);
                        } catch (Throwable t) {
                            // Any unparsable key or unreadable gift wipes every key with the
                            // prefix, timestamp included, so the next getAllGifts refetches.
                            clearGiftCache();
                            return null;
                        }
                    }
                }

                // Order comes from GiftItem.compareWith, not from key or insertion order.
                Collections.sort(giftItemList, new Comparator<GiftItem>() {
                    @Override
                    public int compare(GiftItem o1, GiftItem o2) {
                        return o1.compareWith(o2);
                    }
                });
                Log.debug("SimpleDb", "getGifts from cache !");
                return giftItemList;
            } catch (SnappydbException e) {
                Log.debug("SimpleDb", "", e);
            }
        }
        return null;
    }


    private void putGift(long giftId, final GiftItem item, long writeTime) {
        if (database == null)
            return;

        synchronized (database) {
            try {
                database.put(GIFT_CACHE + giftId, item);
                // The timestamp is refreshed on each put, so expiry counts from the last gift
                // stored; a partial fetch writes 0, which reads as expired. It is stored as a
                // long, the form that isCacheExpired reads.
                database.putLong(GIFT_CACHE_TIME_OUT, writeTime);
            } catch (SnappydbException e) {
                Log.debug("SimpleDb", "", e);
            }
        }
    }

    private void clearGiftCache() {
        if (database == null)
            return;

        synchronized (database) {
            try {
                String[] giftKeyArray = database.findKeys(GIFT_CACHE);
                for (String key : giftKeyArray) {
                    if (key.startsWith(GIFT_CACHE)) {
                        database.del(key);
                    }
                }
            } catch (SnappydbException e) {
                Log.debug("SimpleDb", "", e);
            }
        }
    }

    public ListenableFuture<List<GiftItem>> fetchGiftsFromServer() {
        // Completed only in storeGifts and only with a non-null result. Fetch errors are toasted,
        // and whatever pages arrived are still stored, already expired, and returned.
        final SettableFuture future = SettableFuture.create();

        new PromisedTask<Void, List<GiftItem>, List<GiftItem>>() {
            private volatile boolean incomplete;

            @Override
            protected List<GiftItem> run(Void aVoid) throws TaskError {
                return fetchAllGifts(aVoid);
            }

            @Override
            protected void onResult(List<GiftItem> result) {
                storeGifts(result);
            }
            protected List<GiftItem> fetchAllGifts(Void aVoid) {
                List<GiftItem> giftItemList = new ArrayList<>();
                try {
                    long limit = 20L;
                    ListGiftResponse response;
                    do {
                        // The offset is the count received so far. With 45 gifts, requests go to
                        // offsets 0, 20 and 40, and the last page of 5 ends the loop. A total that
                        // is an exact multiple of 20 needs one more request, which returns an
                        // empty page.
                        int offset = giftItemList.size();
                        response = (ListGiftResponse) NetworkGift.listGift(offset, limit, true).get();

                        giftItemList.addAll(response.results);
                    } while (response.results.size() >= limit);
                } catch (Throwable t) {
                    // Volatile because storeGifts reads this flag after the fetch has returned.
                    incomplete = true;
                    ToastUtils.show("listAllGift get exception: " + t);
                }

                return giftItemList;
            }

            protected synchronized void storeGifts(final List<GiftItem> result) {
                super.onResult(result);
                if (result != null) {
                    for (GiftItem item : result) {
                        // Each gift's write also rewrites the shared timestamp, so with ten gifts
                        // the key is set ten times and keeps the last value.
                        putGift(item.id.longValue(), item, incomplete ? 0L : System.currentTimeMillis());
                    }
                    future.set(result);
                }
            }
        }.executeOn(EXECUTOR, null);

        return future;
    }

    // key holding the System.currentTimeMillis() of the last cache write
    private static final String GIFT_CACHE_TIME_OUT = "GIFT_CACHE_TIME_OUT";

    private static boolean isCacheExpired() {
        if (database == null)
            return false;
        synchronized (database) {
            try {
                // Example: a write at 1,000,000 ms is still fresh at 4,600,000, where elapsed
                // equals the timeout exactly, and it is expired one millisecond later.
                long roomTimeOut = database.getLong(GIFT_CACHE_TIME_OUT);
                long elapsedMillis = System.currentTimeMillis() - roomTimeOut;

                return elapsedMillis > CACHE_TIMEOUT_MILLIS;
            } catch (SnappydbException e) {
                Log.debug("SimpleDb", "", e);
                // A failed read counts as expired, so callers refetch.
                return true;
            }
        }
    }
}
