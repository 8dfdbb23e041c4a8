/*
 * Reads and writes string values in one private SharedPreferences file, which every caller shares
 * through the same name.
 */
package com.mr.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Small string store kept in one SharedPreferences file; a key never set reads as "".
 */
public class MySession {

    private static final String PREF_NAME = "MySession";

    private static SharedPreferences getPref(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static String get(Context context, String key) {
        return getPref(context).getString(key, "");
    }

    public static void set(Context context, String value, String key) {
        // The value comes before the key; apply writes to disk in the background, and later reads
        // in this process see the value at once.
        getPref(context).edit().putString(key, value).apply();
    }

    public static String getAccessToken(Context context) {
        return get(context, "AccessToken");
    }
}
