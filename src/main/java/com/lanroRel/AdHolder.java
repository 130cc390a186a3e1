/*
 * Base wrapper that owns an ad configuration and declares the listener interfaces ads use to
 * report events and playback state. Every method here is a placeholder: reset and setStateListener
 * do nothing, getAd returns null and show reports NO_IMPLEMENT. A subclass that does not override
 * them gets exactly these results.
 */
package com.lanroRel;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;

import java.util.concurrent.atomic.AtomicBoolean;

public class AdHolder  {

    protected AdConfig config;
    protected int priority = 20;
    protected AdStateListener stateListener;
    protected BaseAd ad = null;
    protected boolean started = false;
    protected final AtomicBoolean running = new AtomicBoolean(false);

    /**
     * @param config Advertising configuration
     * */
    public AdHolder(AdConfig config) {
        this.config = config;
    }

    public void reset() {

    }

    public BaseAd getAd() {
        return null;
    }

    public void setStateListener(AdStateListener listener) {

    }

    @NonNull
    public PFAdViewResult show(@NonNull AdSize adSize, @NonNull ViewGroup container, @Nullable View view) {
        return PFAdViewResult.create().setError(PFAdViewResult.ViewError.NO_IMPLEMENT);
    }

    /**
     * The overloads carry more detail for an event; AdmobAd uses the tag-only form for
     * impressions, one int for start, two for loaded, and the full form for failures with their
     * flag and message.
     */
    public interface AdEventListener {
        void onEvent(int ecode, String tag);

        void onEvent(int ecode, String tag, int param);

        void onEvent(int ecode, String tag, int param, int extra);

        void onEvent(int ecode, String tag, int param, int extra, boolean paused, String info);

        void onEvent(String tag);
    }

    public interface AdStateListener {
        void onStart();

        void onProgress(int progress);

        void onComplete(int progress);

        void onSkip(int progress);

        void onError(int progress);
    }
}
