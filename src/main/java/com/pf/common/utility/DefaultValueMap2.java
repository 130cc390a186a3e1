package com.pf.common.utility;

import android.support.annotation.NonNull;

import java.util.Map;

/**
 * Implement the interface from {@link DefaultValueMap} using simply a default value.
 */
public class DefaultValueMap2<K, V> extends DefaultValueMap<K, V> {
    private final V defaultValue;

    public DefaultValueMap2(@NonNull Map<K, V> map, @NonNull V defaultValue) {
        super(map);
        this.defaultValue = defaultValue;
    }

    @Override
    @NonNull
    protected V createDefault(K key) {
        // The same instance is returned for every missing key, so a mutable default is shared
        // between keys.
        return defaultValue;
    }
}
