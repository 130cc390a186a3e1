package com.torletro.youcammakeup.clflurry;

import com.pf.ymk.model.YMKFeatures;

import java.util.HashMap;
import java.util.Map;

/**
 * Use of a makeup feature; subclasses report opening it and changing its value.
 */
public class FeatureEvent extends BaseEvent {
    protected final Map<String, String> params = new HashMap<>();

    public FeatureEvent(YMKFeatures.EventFeature feature) {
        this(feature, "use");
    }

    protected FeatureEvent(YMKFeatures.EventFeature feature, String operation) {
        super("YMK_Feature");
        params.put("feature", feature.toString());
        params.put("operation", operation);
    }

    @Override
    public void send() {
        setParams(params);
        super.send();
    }
}
