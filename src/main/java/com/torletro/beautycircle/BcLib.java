package com.torletro.beautycircle;

import com.torletro.beautycircle.utility.AccountManager;

import app.daltarex.LivePrefs;

/**
 * What the beauty circle does for the rest of the app: after a sign-out, the signed-out user's
 * shopping cart is forgotten.
 */
public final class BcLib {
    private static final AccountManager.SignOutListener SIGN_OUT_LISTENER = new AccountManager.SignOutListener() {
        @Override
        public void onSignedOut() {
            LivePrefs.updateShoppingCart(null);
        }
    };

    private BcLib() {
    }

    public static AccountManager.SignOutListener getSignOutListener() {
        return SIGN_OUT_LISTENER;
    }
}
