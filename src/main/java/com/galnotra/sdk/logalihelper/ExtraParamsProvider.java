/*
 * Builds the shared fields of log records from a lazily created singleton. createLog starts each
 * SLS producer Log with user and session fields read fresh from ParametersHelper,
 * AliLogerLocalParmsCenter and LogConfigSettingHelper. getExtraParams returns a new map of app and
 * device identity on each call. Null inputs become empty strings through orEmpty; the session id
 * is the only value put in as returned. The CPU model is the only cached value, read from
 * /proc/cpuinfo on the first call.
 */
package com.galnotra.sdk.logalihelper;

import android.content.Context;
import android.os.Build;

import com.aliyun.sls.android.producer.Log;
import com.galnotra.sdk.logalihelper.helper.LogConfigSettingHelper;
import com.galnotra.sdk.logalihelper.helper.ParametersHelper;
import com.galnotra.sdk.logalihelper.loggercenter.AliLogerLocalParmsCenter;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.HashMap;
import java.util.Map;

/**
 * The common fields of the log service: the app and device identity (config tags, and the body of
 * app_launch and lilith_install), and the user and session fields that every log starts with.
 */
public class ExtraParamsProvider {
    private static volatile ExtraParamsProvider instance;
    /**
     * Null until the first getCpuModel call fills it; nothing resets it afterwards.
     */
    private String cpuModel;

    /**
     * Double-checked locking on the volatile field creates a single instance even when the first
     * calls race.
     */
    public static ExtraParamsProvider getInstance() {
        if (instance == null) {
            synchronized (ExtraParamsProvider.class) {
                if (instance == null) {
                    instance = new ExtraParamsProvider();
                }
            }
        }
        return instance;
    }

    /**
     * A new log holding the current user, role, attribution id and log session.
     */
    public Log createLog() {
        // Every field is read at call time, so a log made before login carries empty user and role
        // fields.
        ParametersHelper helper = ParametersHelper.getInstance();
        Log log = new Log();
        log.putContent("open_id", orEmpty(helper.getOpenId()));
        log.putContent("gm_open_id", orEmpty(helper.getGmOpenId()));
        log.putContent("role_id", orEmpty(helper.getRoleId()));
        log.putContent("server_id", orEmpty(helper.getServerId()));
        log.putContent("app_uid", orEmpty(AliLogerLocalParmsCenter.getInstance().getAppUid()));
        log.putContent("adid", orEmpty(helper.getAdid()));
        // Unlike the other fields, the session id does not pass through orEmpty.
        log.putContent("session_id", LogConfigSettingHelper.getInstance().getLogSessionId());
        return log;
    }

    /**
     * Model of the processor as /proc/cpuinfo names it, else the hardware name.
     */
    public String getCpuModel() {
        // The check makes the file read happen once; later calls return the stored value.
        if (cpuModel == null) {
            String model = "";
            try (BufferedReader reader = new BufferedReader(new FileReader("/proc/cpuinfo"))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    // Lines without a colon, such as blank separators between processor blocks,
                    // are skipped.
                    int colon = line.indexOf(':');
                    if (colon < 0) {
                        continue;
                    }
                    String key = line.substring(0, colon).trim();
                    // A Hardware line wins and ends the scan, while each model name line
                    // overwrites the previous one. For example, lines model name : A, model name :
                    // B, Hardware : H give H; without the Hardware line they give B.
                    if ("Hardware".equals(key) || "model name".equals(key)) {
                        model = line.substring(colon + 1).trim();
                        if ("Hardware".equals(key)) {
                            break;
                        }
                    }
                }
            } catch (Exception e) {
                // A read error leaves model empty, so the Build.HARDWARE fallback below applies.
                e.printStackTrace();
            }
            // The result is stored even when it is empty, so an unreadable cpuinfo is not retried
            // on later calls.
            cpuModel = model.isEmpty() ? orEmpty(Build.HARDWARE) : model;
        }
        return cpuModel;
    }

    /**
     * The app and device identity from ParametersHelper and the system.
     */
    public Map<String, String> getExtraParams() {
        ParametersHelper helper = ParametersHelper.getInstance();
        // Each call builds a fresh HashMap, so the Context overload can add app_version without
        // touching other callers' maps.
        Map<String, String> params = new HashMap<>();
        params.put("game_id", orEmpty(helper.getGameId()));
        params.put("app_id", orEmpty(helper.getAppId()));
        params.put("env_id", orEmpty(helper.getEnvId()));
        params.put("channel_id", orEmpty(helper.getChannelId()));
        params.put("channel_name", orEmpty(helper.getChannelName()));
        params.put("sdk_version", orEmpty(helper.getSdkVersion()));
        params.put("package_name", orEmpty(helper.getPackageName()));
        params.put("install_id", orEmpty(helper.getInstallId()));
        params.put("lang", orEmpty(helper.getLang()));
        params.put("android_id", orEmpty(helper.getAndroidId()));
        params.put("imei", orEmpty(helper.getImei()));
        params.put("mac", orEmpty(helper.getMac()));
        params.put("google_aid", orEmpty(helper.getGoogleAdId()));
        params.put("drm_id", orEmpty(helper.getDrmId()));
        params.put("device_abi", orEmpty(helper.getDeviceAbi()));
        params.put("imsi", orEmpty(helper.getImsi()));
        params.put("soc_model", orEmpty(helper.getSocModel()));
        params.put("gpu_model", orEmpty(helper.getGpuModel()));
        // getCpuModel never returns null, so this value needs no orEmpty.
        params.put("cpu_model", getCpuModel());
        params.put("os_type", "android");
        params.put("os_version", orEmpty(Build.VERSION.RELEASE));
        params.put("device_model", orEmpty(Build.MODEL));
        params.put("device_brand", orEmpty(Build.BRAND));
        return params;
    }

    /**
     * getExtraParams plus the app's own version.
     */
    public Map<String, String> getExtraParams(Context context) {
        // The Context-free map is built first, then app_version is added on top of it.
        Map<String, String> params = getExtraParams();
        try {
            // A null versionName becomes empty through orEmpty, and a failed package lookup also
            // puts an empty string, so app_version is present on both paths.
            params.put("app_version", orEmpty(context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionName));
        } catch (Exception e) {
            params.put("app_version", "");
        }
        return params;
    }

    /**
     * Maps null to an empty string; any other value, including whitespace, is returned unchanged.
     */
    private static String orEmpty(String value) {
        return value == null ? "" : value;
    }
}
