package com.galnotra.sdk.core;

import android.content.Context;

/**
 * Reads the app's bool config resources by name.
 */
public class SdkConfigUtil {

    private SdkConfigUtil() {
    }

    /**
     * A null context or a missing resource gives defValue.
     */
    public static boolean getBoolean(Context context, String name, boolean defValue) {
        if (context == null || name == null) {
            return defValue;
        }
        try {
            int id = context.getResources().getIdentifier(name, "bool", context.getPackageName());
            return id != 0 ? context.getResources().getBoolean(id) : defValue;
        } catch (Exception e) {
            return defValue;
        }
    }
}
