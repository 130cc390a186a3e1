/*
 * Holds one string per locale, keyed by short names such as enu or cht, plus a def fallback. It is
 * filled from an XML element or a JSON object and can be written back to JSON. Both loaders walk a
 * platform-locale-to-name table built from TemplateConsts.LocaleEnum.LOCALE_MAP and send each
 * value through the values map, whose put drops empty text. resolve picks the entry for the
 * current default locale and falls back to def.
 */
package com.pf.ymk.template;

import android.text.TextUtils;

import com.pf.common.utility.Log;

import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Stores localized string.
 */
public final class LocalizedString {

    /**
     * Maps platform locale tags such as "zh_TW" or "en" to the stored key names ("cht", "enu");
     * def has no entry here, so every path reads and writes it separately.
     */
    private static final Map<String, String> LOCALE_NAMES = buildLocaleMap();
    /**
     * Every write, including setDefault, goes through this put override, so the map never holds a
     * null or empty string; storing "" for a key deletes any earlier value instead.
     */
    private final Map<String, String> values = new HashMap<String, String>() {
        @Override
        public String put(String key, String value) {
            return putValue(key, value);
        }

        /**
         * Empty values won't be held.
         *
         * @param key   the key
         * @param value the value
         * @return previous value.
         */
        public String putValue(String key, String value) {
            if (TextUtils.isEmpty(value)) {
                return remove(key);
            }

            return super.put(key, value);
        }
    };


    public LocalizedString() {

    }

    /**
     * A null or empty source leaves the string with no values; malformed JSON is logged by
     * loadFromJson rather than thrown.
     */
    public LocalizedString(String source) {
        if (!TextUtils.isEmpty(source)) {
            loadFromJson(source);
        }
    }

    public LocalizedString(Node node) {
        loadFromNode(node);
    }


    /**
     * Load from an XML element.
     *
     * @param node a node.
     */
    private void loadFromNode(Node node) {
        // Non-element nodes, including null, leave the string empty.
        if (!(node instanceof Element)) {
            return;
        }

        final Element element = (Element) node;

        for (Map.Entry<String, String> entry : LOCALE_NAMES.entrySet()) {
            // getElementsByTagName searches all descendants, not only direct children, and only
            // the first match for each name is read.
            NodeList nodes = element.getElementsByTagName(entry.getValue());
            putValue(entry.getValue(), firstText(nodes));
        }

        setDefault(firstText(element.getElementsByTagName("def")));
    }

    private static boolean hasItem(NodeList nodes, int itemIndex) {
        return nodes != null && nodes.item(itemIndex) != null;
    }

    /**
     * Returns the trimmed value of the first child of the first matched node, or "" when there is
     * no match or no child; that "" then removes the key through putValue.
     */
    private static String firstText(NodeList nodes) {
        String value = "";

        if (hasItem(nodes, 0)) {
            NodeList children = nodes.item(0).getChildNodes();
            if (hasItem(children, 0)) {
                value = children.item(0).getNodeValue().trim();
            }
        }

        return value;
    }

    /**
     * Load from JSON.
     * @param jsonString JSON String
     */
    private void loadFromJson(String jsonString) {
        try {
            JSONObject json = new JSONObject(jsonString);

            for (Map.Entry<String, String> entry : LOCALE_NAMES.entrySet()) {
                // optString yields "" for a missing key, so absent locales are simply not stored.
                putValue(entry.getValue(), json.optString(entry.getValue()));
            }

            setDefault(json.optString("def"));
        } catch (Throwable e) {
            Log.error("LocalizedString", "[fromJSON]", e);
            Log.error("LocalizedString", jsonString);
        }
    }

    public String resolve() {
        return resolveForLocale(Locale.getDefault());
    }

    /**
     * Tries the full tag, then the language alone, then the cht entry for Chinese, then def. For
     * zh_HK neither "zh_HK" nor "zh" is mapped, so cht is used if present. For en_US the lookup of
     * "en_US" misses and "en" finds enu.
     */
    private String resolveForLocale(final Locale locale) {
        final String lang = locale.getLanguage();

        String value = lookupLocale(lang + "_" + locale.getCountry());

        if (value == null) {
            value = lookupLocale(lang);
        }

        if (value == null) {
            if ("zh".equals(lang)) {
                value = getValue("cht");
                if (value != null) {
                    return value;
                }
            }

            value = getDefault();
        }

        return value;
    }

    /**
     * Returns null both when the tag is unmapped and when the mapped key holds no value, so the
     * caller falls back in either case.
     */
    private String lookupLocale(final String locale) {
        final String key = LocalizedString.LOCALE_NAMES.get(locale);

        return key != null ? getValue(key) : null;
    }

    private static Map<String, String> buildLocaleMap() {
        Map<String, String> map = new HashMap<>();

        for (Map.Entry<String, TemplateConsts.LocaleEnum> entry : TemplateConsts.LocaleEnum.LOCALE_MAP.entrySet()) {
            map.put(entry.getKey(), entry.getValue().name());
        }

        return Collections.unmodifiableMap(map);
    }

    /**
     * Hold a string value for the given locale only if <code>value</code> is not empty.
     * Otherwise, remove the key-value pair.
     *
     * @param key   the locale
     * @param value the string value
     * @return previous value.
     */
    private String putValue(String key, String value) {
        return values.put(key, value);
    }

    private String getValue(String key) {
        return values.get(key);
    }

    public JSONObject toJson() {
        final JSONObject json = new JSONObject();

        try {
            // Writes every known key, with "" for absent ones, so the output has one field per
            // mapped locale plus def and reloads through loadFromJson to the same set of values.
            for (Map.Entry<String, String> entry : LocalizedString.LOCALE_NAMES.entrySet()) {
                final String key = getValue(entry.getValue());
                json.put(entry.getValue(), key == null ? "" : key);
            }

            String key = getValue("def");
            json.put("def", key == null ? "" : key);
        } catch (Throwable e) {
            Log.error("LocalizedString", "[toJSON]", e);
        }

        return json;
    }

    /**
     * A null or empty value clears the default.
     */
    public void setDefault(String defaultValue) {
        values.put("def", defaultValue);
    }

    public String getDefault() {
        return values.get("def");
    }
}
