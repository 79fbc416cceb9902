/*
 * Wraps one private SharedPreferences file named "selvirex", fetched through
 * QDApplication.getContext() on every call so callers need no Context of their own.
 */
package com.selvirex.cn.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.selvirex.cn.QDApplication;

/**
 * The app's preferences, read and written through the application context.
 */
public class PreferenceUtils {
    private static final String NAME = "selvirex";

    private static SharedPreferences prefs() {
        return QDApplication.getContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static int getInt(String key, int defValue) {
        return prefs().getInt(key, defValue);
    }

    public static void setInt(String key, int value) {
        // apply writes to disk in the background, while the new value is visible to the next get
        // at once.
        prefs().edit().putInt(key, value).apply();
    }

    public static String getString(String key, String defValue) {
        return prefs().getString(key, defValue);
    }

    public static void setString(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }
}
