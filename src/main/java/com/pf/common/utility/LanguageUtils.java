package com.pf.common.utility;

import java.util.Locale;

/**
 * Names of languages given by their codes ("en", "zh_TW", "pt-BR").
 */
public final class LanguageUtils {
    private LanguageUtils() {
    }

    /**
     * The language's own name for itself, with its country when the code has one.
     */
    public static String getDisplayName(String code) {
        Locale locale = Locale.forLanguageTag(code.replace('_', '-'));
        return locale.getDisplayName(locale);
    }
}
