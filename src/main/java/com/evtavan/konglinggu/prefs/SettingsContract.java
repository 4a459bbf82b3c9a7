package com.evtavan.konglinggu.prefs;

/**
 * Typed key-value settings storage.
 */
public interface SettingsContract {
    String getString(String key, String defValue);

    void putString(String key, String value);

    boolean getBoolean(String key, boolean defValue);

    void putBoolean(String key, boolean value);

    int getInt(String key, int defValue);

    void putInt(String key, int value);

    long getLong(String key, long defValue);

    void putLong(String key, long value);

    float getFloat(String key, float defValue);

    void putFloat(String key, float value);

    boolean contains(String key);

    void remove(String key);
}
