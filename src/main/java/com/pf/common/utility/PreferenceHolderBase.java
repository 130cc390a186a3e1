package com.pf.common.utility;

import android.content.SharedPreferences;
import android.support.annotation.Nullable;

import java.util.Map;
import java.util.Set;

/**
 * SharedPreferences over the instance that getPrefs() holds. The put and remove methods write one
 * value each, at once, through apply().
 */
public abstract class PreferenceHolderBase implements SharedPreferences {
    protected abstract SharedPreferences getPrefs();

    /** The object this holder keeps; for a preference store, the preferences themselves. */
    protected abstract Object getValue();

    public void putString(String key, @Nullable String value) {
        getPrefs().edit().putString(key, value).apply();
    }

    public void putInt(String key, int value) {
        getPrefs().edit().putInt(key, value).apply();
    }

    public void putLong(String key, long value) {
        getPrefs().edit().putLong(key, value).apply();
    }

    public void putBoolean(String key, boolean value) {
        getPrefs().edit().putBoolean(key, value).apply();
    }

    public void remove(String key) {
        getPrefs().edit().remove(key).apply();
    }

    @Override
    public Map<String, ?> getAll() {
        return getPrefs().getAll();
    }

    @Override
    @Nullable
    public String getString(String key, @Nullable String defValue) {
        return getPrefs().getString(key, defValue);
    }

    @Override
    @Nullable
    public Set<String> getStringSet(String key, @Nullable Set<String> defValues) {
        return getPrefs().getStringSet(key, defValues);
    }

    @Override
    public int getInt(String key, int defValue) {
        return getPrefs().getInt(key, defValue);
    }

    @Override
    public long getLong(String key, long defValue) {
        return getPrefs().getLong(key, defValue);
    }

    @Override
    public float getFloat(String key, float defValue) {
        return getPrefs().getFloat(key, defValue);
    }

    @Override
    public boolean getBoolean(String key, boolean defValue) {
        return getPrefs().getBoolean(key, defValue);
    }

    @Override
    public boolean contains(String key) {
        return getPrefs().contains(key);
    }

    @Override
    public Editor edit() {
        return getPrefs().edit();
    }

    @Override
    public void registerOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener listener) {
        getPrefs().registerOnSharedPreferenceChangeListener(listener);
    }

    @Override
    public void unregisterOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener listener) {
        getPrefs().unregisterOnSharedPreferenceChangeListener(listener);
    }
}
