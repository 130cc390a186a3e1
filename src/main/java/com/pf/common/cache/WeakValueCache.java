/*
 * Maps keys to values held only through weak references, so a value can be collected while still
 * mapped. Each entry is registered with a shared ReferenceQueue. Every get, put and remove first
 * drains that queue to drop mappings whose value was collected.
 */
package com.pf.common.cache;

import com.pf.common.utility.References;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public final class WeakValueCache<K, V> {
    private final ConcurrentMap<K, WeakEntry<K, V>> map = new ConcurrentHashMap<>();
    private final ReferenceQueue<V> queue = new ReferenceQueue<>();

    private static class WeakEntry<K, V> extends WeakReference<V> {
        final K key;

        WeakEntry(K key, V value, ReferenceQueue<? super V> queue) {
            super(value, queue);
            this.key = key;
        }
    }

    public V get(K key) {
        purgeCleared();
        WeakEntry<K, V> weakEntry = map.get(key);
        return References.get(weakEntry);
    }

    public V put(K key, V value) {
        purgeCleared();
        WeakEntry<K, V> weakEntry = new WeakEntry<>(key, value, queue);
        WeakEntry<K, V> prev = map.put(key, weakEntry);
        return References.get(prev);
    }

    public V remove(K key) {
        purgeCleared();
        WeakEntry<K, V> prev = map.remove(key);
        return References.get(prev);
    }

    private void purgeCleared() {
        while (true) {
            @SuppressWarnings("unchecked")
            WeakEntry<K, V> entry = (WeakEntry<K, V>) queue.poll();
            if (entry == null) {
                return;
            }
            // The two-argument remove deletes only if the key still maps to this exact entry, so a
            // newer value put under the same key is kept.
            map.remove(entry.key, entry);
        }
    }
}
