package com.pf.common.cache;

import android.util.LruCache;

/**
 * Least-recently-used cache whose capacity is counted in the unit of sizeOf; a subclass that
 * overrides create(K) fills misses on get.
 */
public abstract class SizedCache<K, V> extends LruCache<K, V> {
    /** Tells caches apart when debugging. */
    private final String name;

    public SizedCache(int capacity, String name) {
        super(capacity);
        this.name = name;
    }
}
