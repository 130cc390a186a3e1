/*
 * Result of showing an ad: the view shown and an error code that starts as NO_ERROR, built with
 * create() and chained setters.
 */
package com.lanroRel;

import android.view.View;

public class PFAdViewResult {

    public enum ViewError {
        NO_ERROR,
        AD_NULL,
        AD_IS_NOT_LOADED,
        AD_EXPIRED,
        NO_VIEW_HOLDER,
        NO_IMPLEMENT,
    }

    public static PFAdViewResult create() {
        return new PFAdViewResult();
    }

    public View view;
    /**
     * AdmobAd keeps track of view only when error is still NO_ERROR.
     */
    public ViewError error = ViewError.NO_ERROR;

    public PFAdViewResult() {
    }

    public PFAdViewResult setView(View view) {
        this.view = view;
        return this;
    }

    public PFAdViewResult setError(ViewError error) {
        this.error = error;
        return this;
    }
}
