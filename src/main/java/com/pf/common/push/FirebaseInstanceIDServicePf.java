/*
 * Re-announces the Firebase provider to the current push handler on each token refresh, passing a
 * token source that reads the token only when asked.
 */
package com.pf.common.push;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class FirebaseInstanceIDServicePf extends FirebaseInstanceIdService {
    /**
     * Reads the instance token at call time, so a handler always gets the latest one, which may be
     * null.
     */
    private static final PushManager.TokenSource tokenSource = new PushManager.TokenSource.BaseTokenSource() {
        @Override
        public String getToken() {
            return FirebaseInstanceId.getInstance().getToken();
        }
    };

    static void registerProvider() {
        // Goes through getHandler, so while push is disabled the token reaches only the no-op
        // handler.
        PushManager.getHandler().onProviderToken(PfPushProviders.FIREBASE, tokenSource);
    }

    @Override
    public void onTokenRefresh() {
        registerProvider();
    }

}
