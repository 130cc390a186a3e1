package com.torletro.beautycircle.utility;

import java.util.Locale;

/**
 * The app's account and its settings.
 */
public class AccountManager {

    /**
     * The locale of the app's content, as "en_US".
     */
    public static String getLocale() {
        return Locale.getDefault().toString();
    }
}
