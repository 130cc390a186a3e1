package com.pf.common.utility;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Factory method that generates LruMap that is thread-safe.
 * The data in Lru map will be synchronized by {@link Collections#synchronizedMap}, which is composed {@link LinkedHashMap},
 *
 * The option {@code accessOrder} is set to true so reads in {@code LinkedHashMap} will be orderred by access.
 * Since eviction only happens when entries are added, items accessed recently will always stay in cache.
 */
@Deprecated
public class LruMapFactory {

    private static Map<Integer,LruMapFactory> cache ;
    /**
     * Factory method that returns a new instance of Lru map
     */
    public static <K, V> Map<K, V> newLruMap(final int cacheSize) {
        // Example: a cacheSize of 100 gives an initial capacity of 150 with a load factor of 0.7.
        // Because accessOrder is true, get moves an entry to the end. The synchronized wrapper
        // covers single calls; iteration still needs a lock on the returned map.
        return Collections.synchronizedMap(new LinkedHashMap<K, V>
        (cacheSize * 3 / 2, 0.7f, true) {
            @Override
            protected boolean removeEldestEntry(Map.Entry<K, V> protocolsEntry) {
                // Checked after each insert, so the map briefly holds cacheSize + 1 entries before
                // the least recently used one is dropped. With a cacheSize of 0, nothing is kept.
                return size() > cacheSize;
            }
        });
    }

    private final static AtomicInteger counter = new AtomicInteger(0);

    public static void initCache(int size) {
        cache = newLruMap(size);
    }

}
