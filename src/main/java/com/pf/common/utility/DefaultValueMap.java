package com.pf.common.utility;

import com.google.common.collect.ForwardingMap;

import java.util.Map;

/**
 * A map view whose get answers createDefault(key) for a key it does not hold; the default is not
 * stored.
 */
public abstract class DefaultValueMap<K, V> extends ForwardingMap<K, V> {
    private final Map<K, V> map;

    protected DefaultValueMap(Map<K, V> map) {
        this.map = map;
    }

    @Override
    protected Map<K, V> delegate() {
        return map;
    }

    @Override
    @SuppressWarnings("unchecked")
    public V get(Object key) {
        V value = map.get(key);
        return value != null || map.containsKey(key) ? value : createDefault((K) key);
    }

    protected abstract V createDefault(K key);
}
