/*
 * Contract for a key-value store of ints, longs, booleans and strings; the int, long and boolean
 * getters take a default for absent keys.
 */
package com.velnovio.proxy;

public interface PreferenceStore {
    int getInt(String key, int defValue);
    boolean getBoolean(String key, boolean defValue);
    void putInt(String key, int value);
    void putLong(String key, long value);
    void putBoolean(String key, boolean value);
    void putString(String key, String value);
    String getString(String key);
    long getLong(String key, long defaultValue);
}
