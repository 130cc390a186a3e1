// Stand-in for Firebase Instance ID (firebase-iid of the FirebaseInstanceIdService era, not served
// here): the token of this app instance is made once, on first use, and kept for the process.
// No Google service issues or refreshes it.
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();
    private String token;

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public synchronized String getToken() {
        if (token == null) {
            token = UUID.randomUUID().toString();
        }
        return token;
    }
}
