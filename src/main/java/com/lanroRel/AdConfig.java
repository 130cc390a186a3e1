/*
 * Holds the settings for one ad as public fields, filled through chained setters that each assign
 * one field and return the same instance, so a config can be built in one expression starting from
 * create(). Ad classes read these fields directly: BaseAd copies options when it is constructed,
 * and AdmobAd reads cacheable and label to decide whether to reuse a cached ad.
 */
package com.lanroRel;

public class AdConfig {

    public static AdConfig create() {
        return new AdConfig();
    }

    /**
     * String fields start empty rather than null; size and options stay null until set.
     */
    public String adUnitId = "";
    public String tag = "";
    public String source = "";
    public String label = "";

    public String group = "";
    public AdSize size;
    public boolean cacheable;
    public boolean interstitial;
    public boolean landscape;
    /**
     * debug and verbose have no setter and are changed by assigning the field directly.
     */
    public boolean debug ;
    public boolean verbose = false;

    public String note = "";
    public AdDisplayOptions options;

    public AdConfig setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
        return this;
    }

    public AdConfig setTag(String tag) {
        this.tag = tag;
        return this;
    }

    public AdConfig setSource(String source) {
        this.source = source;
        return this;
    }

    public AdConfig setLabel(String label) {
        this.label = label;
        return this;
    }

    public AdConfig setSize(AdSize size) {
        this.size = size;
        return this;
    }

    public AdConfig setCacheable(boolean cacheable) {
        this.cacheable = cacheable;
        return this;
    }

    public AdConfig setLandscape(boolean landscape) {
        this.landscape = landscape;
        return this;
    }

    public AdConfig setInterstitial(boolean interstitial) {
        this.interstitial = interstitial;
        return this;
    }

    public AdConfig setOptions(AdDisplayOptions options) {
        this.options = options;
        return this;
    }

    public AdConfig setGroup(String group) {
        this.group = group;
        return this;
    }

}
