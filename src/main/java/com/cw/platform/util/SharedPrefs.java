/*
 * Wraps one private SharedPreferences file named "cw_platform" for the SDK's local key-value
 * storage. Each getInstance call builds a new wrapper over the application context, so every
 * wrapper reads and writes the same file. Writes use commit, which stores the value before
 * returning.
 */
package com.cw.platform.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SDK 的本地存储
 */
public class SharedPrefs {

    private final SharedPreferences prefs;

    private SharedPrefs(Context ctx) {
        prefs = ctx.getSharedPreferences("cw_platform", Context.MODE_PRIVATE);
    }

    public static SharedPrefs getInstance(Context ctx) {
        return new SharedPrefs(ctx.getApplicationContext());
    }

    public void putString(String key, String value) {
        prefs.edit().putString(key, value).commit();
    }

    public void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).commit();
    }

    public String getString(String key, String defValue) {
        return prefs.getString(key, defValue);
    }

    /**
     * With no default passed, the fallback is false; only the first extra argument is used and any
     * others are ignored.
     */
    public boolean getBoolean(String key, Boolean... defValue) {
        return prefs.getBoolean(key, defValue.length > 0 && defValue[0]);
    }

    public boolean contains(String key) {
        return prefs.contains(key);
    }
}
