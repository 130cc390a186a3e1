/*
 * Wraps one AdMob mediation ad, starting a load on construction or reusing a cached ad for the
 * same label, and passes mediation callbacks on to the event listener. While a new ad loads, the
 * previous one is kept as pendingAd: a failed load falls back to it and a successful load releases
 * it. show() refuses a missing or expired ad and otherwise delegates to the mediation ad, holding
 * the shown view only weakly.
 */
package com.lanroRel.admob;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;

import com.admob_mediation.AdmobMediationAd;
import com.admob_mediation.MediationAd;
import com.lanroRel.AdConfig;
import com.lanroRel.AdHolder;
import com.lanroRel.AdSize;
import com.lanroRel.AdUtils;
import com.lanroRel.BaseAd;
import com.lanroRel.CachedAd;
import com.lanroRel.PFAdViewResult;

import java.lang.ref.WeakReference;

public class AdmobAd extends BaseAd implements MediationAd.Listener {

    private AdmobMediationAd currentAd = null;
    private AdmobMediationAd pendingAd = null;
    /**
     * Zero until a load completes or a cached time is restored; AdUtils.isExpired treats zero as
     * not expired.
     */
    private long loadTime;
    private WeakReference<View> viewRef;
    private boolean loading = false;

    public AdmobAd(@NonNull Context context, AdConfig config, AdHolder.AdEventListener listener) {
        super(context, config, listener);

        if (config.cacheable && CachedAd.isCached(config.label)) {
            restoreFromCache();
        } else {
            loadNewAd();
        }
    }

    private void restoreFromCache() {
        setLoaded(false);
        setFailed(false);
        // The entry is removed before it is checked, so an expired or empty entry leaves the map
        // and is released rather than offered to the next caller.
        CachedAd cachedAd = CachedAd.takeCached(config.label);

        if (cachedAd != null && cachedAd.ad != null && !cachedAd.isExpired()) {
            currentAd = cachedAd.ad;
            currentAd.setConfig(config);
            currentAd.setListener(this);
            // Keeping the cached load time makes expiry count from the original load, not from
            // this reuse.
            loadTime = cachedAd.loadTime;
            impressed = currentAd.isImpressed();
            setLoaded(currentAd.isLoaded());
        } else {
            CachedAd.release(cachedAd);
            loadNewAd();
        }
    }

    public void loadNewAd() {
        setLoaded(false);
        setFailed(false);
        // An older pending ad is released first, so at most one previous ad is held.
        releasePending();

        // keep the previous ad until the new one has loaded or failed
        pendingAd = currentAd;
        impressed = false;
        currentAd = new AdmobMediationAd(config);
        currentAd.setListener(this);
        currentAd.load(context);
        loading = true;
    }


    /**
     * Ignored while a load is in flight, so repeated calls don't start overlapping loads.
     */
    public void load() {
        if (!loading) {
            loadNewAd();
        }
    }

    @Override
    public PFAdViewResult show(@NonNull AdSize adSize, @NonNull ViewGroup container, @Nullable View view) {
        PFAdViewResult result;
        if (currentAd == null) {
            result = PFAdViewResult.create().setError(PFAdViewResult.ViewError.AD_NULL);
        } else if (AdUtils.isExpired(loadTime)) {
            result = PFAdViewResult.create().setError(PFAdViewResult.ViewError.AD_EXPIRED);
        } else {
            result = currentAd.show(container, view);
            if (PFAdViewResult.ViewError.NO_ERROR == result.error) {
                setCurrentView(result.view);
            }
        }
        return result;
    }

    @Override
    public void onAdStart(MediationAd ad) {
        if (listener != null) {
            // Every callback here sends code 26 with the ad's tag: start adds 1, loaded adds 1 and
            // 1, failure adds 1 and 0 plus the flag and message, and a click sends only the code
            // and tag.
            listener.onEvent(26, ad.getTag(), 1);
        }
    }

    @Override
    public void onAdLoaded(MediationAd ad) {
        setLoaded(true);
        loading = false;
        loadTime = System.currentTimeMillis();
        if (listener != null) {
            listener.onEvent(26, ad.getTag(), 1, 1);
        }
        // The previous ad is released only now, so it stayed available as a fallback until the new
        // one loaded.
        releasePending();
    }

    @Override
    public void onAdFailed(MediationAd ad, boolean success, String message) {
        discardCurrent(false);

        // fall back to the previously loaded ad
        currentAd = pendingAd;
        // With no previous ad, or one that never loaded, the wrapper is marked failed; a null
        // currentAd is then reported by show() as AD_NULL.
        if (currentAd != null && currentAd.isLoaded()) {
            setLoaded(true);
        } else {
            setFailed(true);
        }
        impressed = currentAd != null && currentAd.isImpressed();
        if (currentAd != null) {
            currentAd.setListener(this);
        }

        pendingAd = null;
        loading = false;
        if (listener != null) {
            listener.onEvent(26, ad.getTag(), 1, 0, success, message);
        }
    }

    @Override
    public void onAdClicked(MediationAd ad) {
        if (listener != null) {
            listener.onEvent(26, ad.getTag());
        }
    }

    @Override
    public void onAdImpression(MediationAd ad) {
        // The listener hears of an impression at most once per ad; loadNewAd clears the flag for
        // each fresh ad.
        if (!impressed) {
            impressed = true;
            if (listener != null) {
                listener.onEvent(ad.getTag());
            }
        }
    }

    private void setCurrentView(View view) {
        View detachView;
        if (viewRef != null) {
            detachView = viewRef.get();
        } else {
            detachView = null;
        }

        // A view different from the last one shown, null included, hands the old view to
        // detachView; the weak reference lets a removed view be collected.
        if (view != detachView) {
            detachView(detachView);
        }
        viewRef = (view != null) ? new WeakReference<>(view) : null;
    }

    private void detachView(View detachView) {
    }

    private void releasePending() {
        if (pendingAd != null) {
            pendingAd.release(false);
            // The listener is cleared after release so that late callbacks from the old ad no
            // longer reach this wrapper.
            pendingAd.setListener((MediationAd.Listener) null);
            pendingAd = null;
        }
    }

    private void discardCurrent(boolean persist) {
        if (currentAd != null) {

            currentAd.release(persist);
            currentAd.setListener((MediationAd.Listener) null);

            currentAd = null;
        }
    }
}
