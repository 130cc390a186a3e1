package com.torletro.youcammakeup.database.ymk.localization;

/**
 * A name's translation: the locale, the default name it translates, and the translated text.
 */
public final class LocalizedName {
    private final String locale;
    private final String defaultName;
    private final String name;

    public LocalizedName(String locale, String defaultName, String name) {
        this.locale = locale;
        this.defaultName = defaultName;
        this.name = name;
    }
}
