/*
 * Wraps the app_prefs file with typed get and put overloads; each put is its own apply(), visible
 * in memory at once and written to disk in the background, and getString, getLong and putLong only
 * forward to those overloads.
 */
package app.model;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's SharedPreferences helper.
 */
public class Prefs {

    private static SharedPreferences prefs() {
        // Android caches the object per file name, so looking it up on every call stays cheap.
        return AppContext.get().getSharedPreferences("app_prefs", Context.MODE_PRIVATE);
    }

    public static String get(String key, String defValue) {
        return prefs().getString(key, defValue);
    }

    public static boolean get(String key, boolean defValue) {
        return prefs().getBoolean(key, defValue);
    }

    /**
     * An int default such as get(key, 0) widens to long and lands here, not on getInt; reading a
     * key stored under another type throws ClassCastException.
     */
    public static long get(String key, long defValue) {
        return prefs().getLong(key, defValue);
    }

    public static void put(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    public static void put(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    public static void put(String key, long value) {
        prefs().edit().putLong(key, value).apply();
    }

    public static int getInt(String key, int defValue) {
        return prefs().getInt(key, defValue);
    }

    public static void putInt(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }

    public static String getString(String key, String defValue) {
        return get(key, defValue);
    }

    public static long getLong(String key, long defValue) {
        return get(key, defValue);
    }

    public static void putLong(String key, long value) {
        put(key, value);
    }
}
