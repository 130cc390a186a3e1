/*
 * Static map from label to a loaded mediation ad and its load time, letting a new AdmobAd reuse an
 * ad instead of loading again. takeCached removes the entry, so each cached ad is handed out at
 * most once.
 */
package com.lanroRel;

import com.admob_mediation.AdmobMediationAd;

import java.util.HashMap;
import java.util.Map;

public class CachedAd {

    public static Map<String, CachedAd> cache = new HashMap<>();

    public static boolean isCached(String label) {
        return cache.containsKey(label);
    }

    public static CachedAd takeCached(String label) {
        return cache.remove(label);
    }

    public static void release(CachedAd cachedAd) {
        if (cachedAd != null && cachedAd.ad != null) {
            cachedAd.ad.release(false);
        }
    }

    public AdmobMediationAd ad;
    public long loadTime;

    public boolean isExpired() {
        return AdUtils.isExpired(loadTime);
    }
}
