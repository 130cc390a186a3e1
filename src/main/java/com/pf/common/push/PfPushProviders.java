/*
 * Lists the built-in push providers. FIREBASE, when started, announces itself to the handler only
 * if a token already exists, and logs instead of failing when Firebase is not set up. RuleBased
 * starts nothing. Both report false from isDefaultEnabled whatever the argument, and the enum's
 * own name() meets the interface.
 */
package com.pf.common.push;

import android.content.Context;
import android.support.annotation.NonNull;

import android.support.annotation.Keep;

import com.google.firebase.iid.FirebaseInstanceId;
import com.pf.common.utility.Log;

@Keep
public enum PfPushProviders implements PushProvider {
    FIREBASE {
        @Override
        public void start(@NonNull Context context) {
            try {
                // A null token means none has been issued yet; the refresh service registers the
                // provider once one arrives.
                if(FirebaseInstanceId.getInstance().getToken() != null) {
                    FirebaseInstanceIDServicePf.registerProvider();
                }
            } catch (Throwable t) {
                Log.debug(TAG,"Missing google-services.json?", t);
            }
        }

        @Override
        public boolean isDefaultEnabled(boolean isDth) {
            return false;
        }

    },
    RuleBased {
        @Override
        public void start(@NonNull Context context) {

        }

        @Override
        public boolean isDefaultEnabled(boolean isDth) {
            return false;
        }
    };

    private static final String TAG="PfPushProviders";



}
