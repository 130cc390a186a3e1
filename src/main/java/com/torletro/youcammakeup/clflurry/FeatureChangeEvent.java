package com.torletro.youcammakeup.clflurry;

import com.pf.ymk.model.YMKFeatures;

/**
 * A feature's new value; markChanged flags that the value differs from before.
 */
public class FeatureChangeEvent extends FeatureEvent {
    public FeatureChangeEvent(YMKFeatures.EventFeature feature) {
        super(feature, "change");
    }

    public void setValue(String value) {
        params.put("value", value);
    }

    public FeatureChangeEvent markChanged() {
        params.put("changed", String.valueOf(true));
        return this;
    }
}
