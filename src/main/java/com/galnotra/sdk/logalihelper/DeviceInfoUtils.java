/*
 * Reads device facts one call at a time with no shared state. Build fields are read directly, ro.*
 * properties through reflection on the hidden SystemProperties class, and display, memory and
 * OpenGL ES data from system services. Each method that touches a service or reflection catches
 * any exception and returns a neutral value (an empty string, 0 or false), so a missing service or
 * property never throws to the caller.
 */
package com.galnotra.sdk.logalihelper;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.os.Build;
import android.view.WindowManager;

import java.lang.reflect.Method;

/**
 * Board, hardware, display, memory and graphics facts of the device for the app_launch log.
 */
public class DeviceInfoUtils {
    /**
     * reqGlEsVersion packs the major version in the high 16 bits and the minor in the low 16, so
     * 3.0 is 0x30000 and 3.1 is 0x30001.
     */
    private static final int GLES_3_0 = 0x30000;
    private static final int GLES_3_1 = 0x30001;

    public static String getProductBoard() {
        return Build.BOARD;
    }

    public static String getBoardPlatform() {
        return getSystemProperty("ro.board.platform");
    }

    public static String getHardware() {
        return Build.HARDWARE;
    }

    public static String getBootHardware() {
        return getSystemProperty("ro.boot.hardware");
    }

    public static float getRefreshRate(Context context) {
        try {
            WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            return windowManager.getDefaultDisplay().getRefreshRate();
        } catch (Exception e) {
            // Any failure, such as an unavailable window service or a null default display,
            // reports 0 Hz.
            return 0f;
        }
    }

    /**
     * Total memory in bytes.
     */
    public static long getMemorySize(Context context) {
        try {
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
            activityManager.getMemoryInfo(memoryInfo);
            return memoryInfo.totalMem;
        } catch (Exception e) {
            // A failed lookup reports 0 bytes, which callers cannot tell apart from a real reading
            // only by sign.
            return 0L;
        }
    }

    /**
     * Instanced drawing comes with OpenGL ES 3.0.
     */
    public static boolean isInstancingSupported(Context context) {
        // An ES 3.2 device, with version 0x30002, passes this check and the compute-shader check
        // as well.
        return getGlEsVersion(context) >= GLES_3_0;
    }

    /**
     * Compute shaders come with OpenGL ES 3.1.
     */
    public static boolean isComputeShaderSupported(Context context) {
        return getGlEsVersion(context) >= GLES_3_1;
    }

    /**
     * A failed lookup or a null configuration gives 0, which falls below both thresholds, so both
     * support checks then answer false.
     */
    private static int getGlEsVersion(Context context) {
        try {
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            ConfigurationInfo info = activityManager.getDeviceConfigurationInfo();
            return info == null ? 0 : info.reqGlEsVersion;
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * The empty default passed to get is what comes back for an unset key, and a reflection
     * failure also yields an empty string.
     */
    private static String getSystemProperty(String key) {
        try {
            Class<?> systemProperties = Class.forName("android.os.SystemProperties");
            Method get = systemProperties.getMethod("get", String.class, String.class);
            return (String) get.invoke(null, key, "");
        } catch (Exception e) {
            return "";
        }
    }
}
