/*
 * Answers each bind request by creating a new AccountAuthenticator and returning the binder it
 * exposes to the caller.
 */
package com.torletro.beautycircle.controller.authenticator;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class AuthenticatorService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        AccountAuthenticator authenticator = new AccountAuthenticator(this);
        return authenticator.getIBinder();
    }
}
