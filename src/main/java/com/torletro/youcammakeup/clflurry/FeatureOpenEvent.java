package com.torletro.youcammakeup.clflurry;

import com.pf.ymk.model.YMKFeatures;

public class FeatureOpenEvent extends FeatureEvent {
    public FeatureOpenEvent(YMKFeatures.EventFeature feature) {
        super(feature, "open");
    }
}
