/*
 * Keeps fixed, ordered lists of config hosts and builds the URL of a named JSON config document on
 * one of them. getHostList takes the list from a system property override if set. Otherwise it
 * picks one of four lists from an SDK config flag combined with isForeignSDK. buildParkWayUrl
 * indexes that list so callers can walk the hosts in order as fallbacks.
 */
package com.galnotra.sdk.core;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.util.Arrays;
import java.util.List;

public class ParkWayHosts {

    /**
     * Each list gives the primary host first and then backups, and ParkWayInitHelper tries them by
     * index.
     */
    public static final List<String> GL_HOSTS = Arrays.asList("https://plat-conf-gl.games-one.example",
            "https://plat-conf-gl-bak.games-one.example", "https://203.0.113.10");
    public static final List<String> CN_HOSTS = Arrays.asList("https://plat-conf.games-one.example",
            "https://plat-conf-bak.games-one.example", "https://203.0.113.11");
    public static final List<String> ALT_GL_HOSTS = Arrays.asList("https://plat-conf-gl.games-two.example",
            "https://plat-conf-gl-bak.games-two.example");
    public static final List<String> ALT_IM_HOSTS = Arrays.asList("https://imv2.games-two.example");

    public static final String PARK_WAY_PATH = "/park/parkway/";

    /**
     * build parkway url
     */
    public static String buildParkWayUrl(Context ctx, boolean isForeignSDK, String parkWayKey, int index) {
        String hostUrl = "";
        // An empty key returns "" with no path at all.
        if (TextUtils.isEmpty(parkWayKey)) {
            Log.e("ConstantsHelper", "=== parkWayEnvId 请检查参数是否为空 ===");
            return hostUrl;
        }
        try {
            // 获取host
            final List<String> parkWayHosts = getHostList(ctx, isForeignSDK);

            // An index past the last host leaves hostUrl empty, so only the relative path is
            // returned. Key "abc" at index 0 gives the first host plus /park/parkway/abc.json.
            if (index < parkWayHosts.size()) {
                hostUrl = parkWayHosts.get(index);
                Log.e("test", "=== hostUrl === " + hostUrl);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new StringBuffer().append(hostUrl).append(PARK_WAY_PATH).append(parkWayKey).append(".json").toString();
    }

    /**
     * System property naming the config hosts of a run instead of the lists above (comma-separated,
     * each with its scheme), e.g. a local stand-in of the config server.
     */
    public static final String HOSTS_PROPERTY = "galnotra.parkway.hosts";

    public static List<String> getHostList(Context ctx, boolean isForeignSDK) {
        String hostsSetting = System.getProperty(HOSTS_PROPERTY);
        if (!TextUtils.isEmpty(hostsSetting)) {
            // Entries are not trimmed, so spaces around the commas stay in each host.
            return Arrays.asList(hostsSetting.split(","));
        }
        // The flag is read from SDK config with a default of false, and together with isForeignSDK
        // it picks one of four lists.
        boolean isForeignEnblv = SdkConfigUtil.getBoolean(ctx, "lilith_sdk_is_foreign", false);
        List<String> parkWayHosts;
        if (isForeignEnblv) {
            if (isForeignSDK) {
                parkWayHosts = ALT_GL_HOSTS;
            } else {
                parkWayHosts = GL_HOSTS;
            }
        } else {
            if (isForeignSDK) {
                parkWayHosts = ALT_IM_HOSTS;
            } else {
                parkWayHosts = CN_HOSTS;
            }
        }
        return parkWayHosts;
    }
}
