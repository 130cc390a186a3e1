// Stand-in for the mediation wrapper's AdMob ad (com.admob_mediation over Google Mobile Ads), which
// is not served. It loads no real ad: load() reports onAdStart, then, on the main thread, a failure
// with "No fill", unless a test's own call to setTestFill has set a fill; then onAdLoaded, and
// show() puts a plain view in the container, which reports its impression and clicks.
package com.admob_mediation;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.lanroRel.AdConfig;
import com.lanroRel.PFAdViewResult;

public class AdmobMediationAd implements MediationAd {
    private static boolean testFill;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private AdConfig config;
    private Listener listener;
    private boolean loaded;
    private boolean impressed;
    private boolean released;
    private View adView;

    public static void setTestFill(boolean fill) {
        testFill = fill;
    }

    public AdmobMediationAd(AdConfig config) {
        this.config = config;
    }

    public void setConfig(AdConfig config) {
        this.config = config;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public String getTag() {
        return config.tag;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public boolean isImpressed() {
        return impressed;
    }

    public void load(final Context context) {
        final boolean fill = testFill;
        if (listener != null) {
            listener.onAdStart(this);
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (released) {
                    return;
                }
                if (fill) {
                    loaded = true;
                    adView = new View(context);
                    adView.setBackgroundColor(Color.LTGRAY);
                    adView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (listener != null) {
                                listener.onAdClicked(AdmobMediationAd.this);
                            }
                        }
                    });
                    if (listener != null) {
                        listener.onAdLoaded(AdmobMediationAd.this);
                    }
                } else if (listener != null) {
                    listener.onAdFailed(AdmobMediationAd.this, false, "No fill");
                }
            }
        });
    }

    public PFAdViewResult show(ViewGroup container, View view) {
        if (!loaded) {
            return PFAdViewResult.create().setError(PFAdViewResult.ViewError.AD_IS_NOT_LOADED);
        }
        if (adView.getParent() != container) {
            if (adView.getParent() != null) {
                ((ViewGroup) adView.getParent()).removeView(adView);
            }
            container.addView(adView);
        }
        impressed = true;
        if (listener != null) {
            listener.onAdImpression(this);
        }
        return PFAdViewResult.create().setView(adView);
    }

    public void release(boolean persist) {
        released = true;
        loaded = false;
        if (adView != null && adView.getParent() != null) {
            ((ViewGroup) adView.getParent()).removeView(adView);
        }
    }
}
