/*
 * Static readers and writers of typed values in a named SharedPreferences file; each call looks
 * the file up again by name, and each write is committed before the method returns.
 */
package com.evvevik.util.app;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences access by file and key.
 */
public final class PreferenceUtil {

    /**
     * MODE_PRIVATE keeps the file to this application's own user id.
     */
    private static SharedPreferences preferences(Context context, String file) {
        return context.getSharedPreferences(file, Context.MODE_PRIVATE);
    }

    /**
     * The default comes back only when the key is missing; a key stored with another type makes
     * the getter throw ClassCastException.
     */
    public static int getInt(Context context, String file, String key, int defaultValue) {
        return preferences(context, file).getInt(key, defaultValue);
    }

    public static void putInt(Context context, String file, String key, int value) {
        // commit() writes synchronously on the calling thread, and its success result is dropped.
        preferences(context, file).edit().putInt(key, value).commit();
    }

    public static String getString(Context context, String file, String key, String defaultValue) {
        return preferences(context, file).getString(key, defaultValue);
    }

    public static void putString(Context context, String file, String key, String value) {
        preferences(context, file).edit().putString(key, value).commit();
    }

    public static boolean getBoolean(Context context, String file, String key, boolean defaultValue) {
        return preferences(context, file).getBoolean(key, defaultValue);
    }

    public static void putBoolean(Context context, String file, String key, boolean value) {
        preferences(context, file).edit().putBoolean(key, value).commit();
    }
}
