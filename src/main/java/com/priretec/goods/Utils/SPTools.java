/*
 * Reads and writes the "sp_tools" preferences file by key, using the Context GmallApplication
 * keeps.
 */
package com.priretec.goods.Utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.priretec.goods.GmallApplication;

/**
 * App-wide settings in SharedPreferences, reached without a Context.
 */
public class SPTools {

    private static SharedPreferences preferences() {
        // GmallApplication.onCreate must have set mContext before any call.
        return GmallApplication.mContext.getSharedPreferences("sp_tools", Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return preferences().getBoolean(key, defValue);
    }

    public static String getString(String key, String defValue) {
        return preferences().getString(key, defValue);
    }

    public static float getFloat(String key, float defValue) {
        return preferences().getFloat(key, defValue);
    }

    public static void putBoolean(String key, boolean value) {
        // apply saves to disk in the background, but the new value is in memory at once, so a get
        // right after sees it.
        preferences().edit().putBoolean(key, value).apply();
    }

    public static void putString(String key, String value) {
        preferences().edit().putString(key, value).apply();
    }

    public static void putFloat(String key, float value) {
        preferences().edit().putFloat(key, value).apply();
    }
}
