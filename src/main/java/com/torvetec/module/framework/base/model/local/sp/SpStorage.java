/*
 * Wraps one SharedPreferences file, opened with the given name and mode, behind typed getters and
 * setters, so each model reads and writes only its own file.
 */
package com.torvetec.module.framework.base.model.local.sp;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * A named SharedPreferences file: the local key-value store of a model.
 */
public class SpStorage {
    private final SharedPreferences preferences;

    public SpStorage(Context context, String name, int mode) {
        preferences = context.getSharedPreferences(name, mode);
    }

    /**
     * Each getter returns defValue when the key is absent; a key stored under another type throws
     * ClassCastException.
     */
    public String getString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    public void putString(String key, String value) {
        // Each put commits its own edit with apply: the in-memory value changes at once, so a
        // following get sees it, while the disk write happens in the background.
        preferences.edit().putString(key, value).apply();
    }

    public long getLong(String key, long defValue) {
        return preferences.getLong(key, defValue);
    }

    public void putLong(String key, long value) {
        preferences.edit().putLong(key, value).apply();
    }

    public int getInt(String key, int defValue) {
        return preferences.getInt(key, defValue);
    }

    public void putInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public void clear() {
        // Removes every key in this file only; other preference files are untouched.
        preferences.edit().clear().apply();
    }
}
