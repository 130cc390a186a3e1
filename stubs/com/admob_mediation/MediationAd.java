// Stand-in for the ad mediation wrapper's ad type (com.admob_mediation), which is not served: an ad
// with a tag, and the callbacks through which it reports its outcome.
package com.admob_mediation;

public interface MediationAd {
    String getTag();

    interface Listener {
        void onAdStart(MediationAd ad);

        void onAdLoaded(MediationAd ad);

        void onAdFailed(MediationAd ad, boolean success, String message);

        void onAdClicked(MediationAd ad);

        void onAdImpression(MediationAd ad);
    }
}
