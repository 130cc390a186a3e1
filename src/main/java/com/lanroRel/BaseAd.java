/*
 * Abstract base for one ad that keeps its context, config, display options and event listener,
 * along with loaded, failed and impressed flags that subclasses set as loading goes on. Subclasses
 * supply load() and may override show(), which otherwise reports NO_IMPLEMENT.
 */
package com.lanroRel;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;

public abstract class BaseAd {
    private boolean loaded = false;
    private boolean failed = false;
    protected boolean impressed;

    protected AdConfig config;
    protected AdDisplayOptions options;

    protected Context context;
    public AdHolder.AdEventListener listener;

    protected BaseAd(@NonNull Context context, AdConfig config, AdHolder.AdEventListener listener) {
        this.config = config;
        // options is copied from config once here, so a later setOptions on the config does not
        // reach this ad; a null config throws here.
        this.options = config.options;
        this.context = context;
        this.listener = listener;
    }

    public void setListener(AdHolder.AdEventListener listener) {
        this.listener = listener;
    }

    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void setFailed(boolean failed) {
        this.failed = failed;
    }

    public boolean isFailed() {
        return failed;
    }

    public boolean isImpressed() {
        return impressed;
    }

    public abstract void load();

    public PFAdViewResult show(@NonNull AdSize adSize, @NonNull ViewGroup container, @Nullable View view) {
        return PFAdViewResult.create().setError(PFAdViewResult.ViewError.NO_IMPLEMENT);
    }
}
