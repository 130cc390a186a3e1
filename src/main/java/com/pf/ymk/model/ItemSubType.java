/*
 * Names item sub-variants within a BeautyMode, each with an analytics event and a set of lookup
 * keys whose first entry is its main key. findByModeAndKey considers only sub-types whose primary
 * mode matches, then compares the key with each query key.
 */
package com.pf.ymk.model;

import com.google.common.collect.ImmutableSet;
import com.pf.ymk.model.YMKFeatures.EventFeature;

import java.util.Set;

public enum ItemSubType {
    /**
     * Its event feature is null, so getEventFeature returns null for NONE.
     */
    NONE(BeautyMode.UNDEFINED, null, "none"),
    EYELASHES(BeautyMode.EYE_LASHES, EventFeature.FakeEyelashes, "eyelashes"),
    MASCARA(BeautyMode.EYE_LASHES, EventFeature.Eyelashes, "mascara", ""),
    ;

    public final BeautyMode primaryType;
    private final String key;
    private final EventFeature eventFeature;
    private final Set<String> queryKeys;

    /**
     * queryKeys must hold at least one value because the first one becomes the key; the immutable
     * set copy keeps their order and drops duplicates.
     */
    ItemSubType(BeautyMode primaryType, EventFeature eventFeature, String... queryKeys) {
        this.primaryType = primaryType;
        this.eventFeature = eventFeature;
        this.key = queryKeys[0];
        this.queryKeys = ImmutableSet.copyOf(queryKeys);
    }

    public String getKey() {
        return key;
    }

    public EventFeature getEventFeature() {
        return eventFeature;
    }

    public Set<String> getQueryKeys() {
        return queryKeys;
    }

    /**
     * Example: (EYE_LASHES, "mascara") skips NONE, matches none of EYELASHES's keys, then matches
     * MASCARA; any key paired with BLUSH returns NONE, as does a null key, since equals(null) is
     * false.
     */
    public static ItemSubType findByModeAndKey(BeautyMode featureMode, String key) {
        for (ItemSubType itemSubType : ItemSubType.values()) {
            if (itemSubType.primaryType != featureMode) {
                continue;
            }
            for (String itemSubTypeKey : itemSubType.getQueryKeys()) {
                if (itemSubTypeKey.equals(key)) {
                    return itemSubType;
                }
            }
        }
        return NONE;
    }
}
