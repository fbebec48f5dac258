/*
 * One lazily created instance opens the preferences file once and serves typed reads, which return
 * the given default for absent keys, and typed writes, each committed as its own edit.
 */
package com.base.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's key-value preference store: one SharedPreferences file shared by the whole process.
 */
public class SpStore {

    private static final String PREF_NAME = "pellemex_prefs";

    /**
     * volatile so the double-checked lazy init in getInstance does not expose a half-built
     * instance to another thread.
     */
    private static volatile SpStore instance;

    private final SharedPreferences preferences;

    private SpStore(Context context) {
        // The application context is used so the store does not keep an activity alive.
        preferences = context.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static SpStore getInstance(Context context) {
        // Only the first call's context is used; later calls get the same instance whatever
        // context they pass.
        if (instance == null) {
            synchronized (SpStore.class) {
                if (instance == null) {
                    instance = new SpStore(context);
                }
            }
        }
        return instance;
    }

    public int getInt(String key, int defaultValue) {
        return preferences.getInt(key, defaultValue);
    }

    public void putInt(String key, int value) {
        // apply updates memory at once and disk in the background, so a read right after sees the
        // new value.
        preferences.edit().putInt(key, value).apply();
    }

    public long getLong(String key, long defaultValue) {
        return preferences.getLong(key, defaultValue);
    }

    public void putLong(String key, long value) {
        preferences.edit().putLong(key, value).apply();
    }

    public String getString(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    public void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    public void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }
}
