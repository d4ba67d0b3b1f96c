/*
 * Every accessor reopens the same private preferences file through SDKRuntime, so SDKRuntime must
 * already hold an application context before any call here. Writes use apply, which changes the
 * in-memory values at once and saves them to disk later.
 */
package com.galnotra.sdk.common.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.galnotra.sdk.base.SDKRuntime;

/**
 * The SDK's own preferences, in the file "<package>.lilith.sdk.sp".
 */
public final class SPUtil {
    private SPUtil() {
    }

    private static SharedPreferences prefs() {
        SDKRuntime runtime = SDKRuntime.getInstance();
        return runtime.getApplicationContext()
                .getSharedPreferences(runtime.getPackageName() + ".lilith.sdk.sp", Context.MODE_PRIVATE);
    }

    public static String getString(String key, String defValue) {
        return prefs().getString(key, defValue);
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return prefs().getBoolean(key, defValue);
    }

    public static long getLong(String key, long defValue) {
        return prefs().getLong(key, defValue);
    }

    public static boolean contains(String key) {
        return prefs().contains(key);
    }

    public static void remove(String key) {
        prefs().edit().remove(key).apply();
    }

    /**
     * Stores a String, Boolean, Integer, Long or Float; any other value as its string.
     */
    public static void put(String key, Object value) {
        SharedPreferences.Editor editor = prefs().edit();
        // Values keep the type they were put with: an Integer or a Float cannot be read back with
        // getLong, and a Double such as 1.5 is stored as the string "1.5".
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else {
            // A null value goes to putString, which Android treats the same as removing the key.
            editor.putString(key, value == null ? null : String.valueOf(value));
        }
        editor.apply();
    }
}
