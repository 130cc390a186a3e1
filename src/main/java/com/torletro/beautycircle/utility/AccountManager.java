package com.torletro.beautycircle.utility;

import java.util.Locale;

import app.daltarex.DaltaRex;

/**
 * The app's account and its settings. The signed-in account is the one that the live module holds
 * (DaltaRex); its token is null while nobody is signed in.
 */
public class AccountManager {

    /**
     * The locale of the app's content, as "en_US".
     */
    public static String getLocale() {
        return Locale.getDefault().toString();
    }

    public static String getAccountToken() {
        return DaltaRex.getAccount().getToken();
    }

    public static Long getUserId() {
        return DaltaRex.getAccount().getUserId();
    }
}
