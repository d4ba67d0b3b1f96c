package com.galnotra.sdk.logalihelper;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Helpers of the log service: field formats, the install record and config values read by resource name.
 */
public class LogUtils2 {
    private static final AtomicLong SEQ_ID = new AtomicLong();
    private static final String SESSION_PREFIX = UUID.randomUUID().toString().substring(0, 8) + "_";
    private static final String KEY_INSTALL_REPORTED = "lilith_install_reported";

    public static String createNonce() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    /**
     * Client time of an event in milliseconds.
     */
    public static String getEventTime() {
        return String.valueOf(System.currentTimeMillis());
    }

    /**
     * Rises by one with each log of this process, so the order of logs can be told.
     */
    public static String getSeqId() {
        return String.valueOf(SEQ_ID.incrementAndGet());
    }

    /**
     * Random per process; the session id is this prefix plus the time it was made.
     */
    public static String getSessionPrefix() {
        return SESSION_PREFIX;
    }

    public static String formatEventName(String eventName) {
        return eventName == null ? "" : eventName.trim();
    }

    public static String formatCustomContent(String customContent) {
        return customContent == null ? "" : customContent;
    }

    public static String mapToJson(HashMap<String, String> map) {
        return map == null ? "{}" : new JSONObject(map).toString();
    }

    /**
     * A bool resource of the app, by name; the default when it is absent.
     */
    public static boolean getBooleanSwitch(Context context, String name, boolean defaultValue) {
        try {
            int id = context.getResources().getIdentifier(name, "bool", context.getPackageName());
            return id != 0 ? context.getResources().getBoolean(id) : defaultValue;
        } catch (Exception e) {
            return defaultValue;
        }
    }

    /**
     * An integer resource of the app, by name; the default when it is absent.
     */
    public static int getIntConfig(Context context, String name, int defaultValue) {
        try {
            int id = context.getResources().getIdentifier(name, "integer", context.getPackageName());
            return id != 0 ? context.getResources().getInteger(id) : defaultValue;
        } catch (Exception e) {
            return defaultValue;
        }
    }

    public static boolean needReportInstall(Context context) {
        return !installRecord(context).getBoolean(KEY_INSTALL_REPORTED, false);
    }

    public static void markInstallReported(Context context) {
        installRecord(context).edit().putBoolean(KEY_INSTALL_REPORTED, true).apply();
    }

    private static SharedPreferences installRecord(Context context) {
        return context.getSharedPreferences(
                String.format(Locale.US, "%s.lilith.alilogger.install", context.getPackageName()),
                Context.MODE_PRIVATE);
    }
}
