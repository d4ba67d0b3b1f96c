/*
 * Holds the app's identity and, once built, offers no way to change it: every field is set only by
 * the eleven-argument constructor, and there are no setters. The no-argument constructor leaves
 * all strings and the host list null and environmentDebug false. The host list is stored as
 * passed, not copied, so changes the caller makes to that list later show through getUrlHostList.
 */
package com.galnotra.sdk.logalihelper.helper.bean;

import java.util.List;

/**
 * The app's identity as the log service reports it.
 */
public class AppInfo {
    private String gameID;
    private String appId;
    private String envId;
    private String channelName;
    private String channelId;
    private String sdkVersion;
    private String packageName;
    private String installId;
    private String lang;
    private boolean environmentDebug;
    /**
     * Hosts are kept in the order given; nothing here checks for null or empty entries.
     */
    private List<String> urlHostList;

    public AppInfo() {
    }

    /**
     * channelName comes before channelId in the parameter list, and since both are String,
     * swapping the arguments compiles without warning.
     */
    public AppInfo(String gameID, String appId, String envId, String channelName, String channelId,
                   String sdkVersion, String packageName, String installId, String lang,
                   boolean environmentDebug, List<String> urlHostList) {
        this.gameID = gameID;
        this.appId = appId;
        this.envId = envId;
        this.channelName = channelName;
        this.channelId = channelId;
        this.sdkVersion = sdkVersion;
        this.packageName = packageName;
        this.installId = installId;
        this.lang = lang;
        this.environmentDebug = environmentDebug;
        this.urlHostList = urlHostList;
    }

    public String getGameID() {
        return gameID;
    }

    public String getAppId() {
        return appId;
    }

    public String getEnvId() {
        return envId;
    }

    public String getChannelName() {
        return channelName;
    }

    public String getChannelId() {
        return channelId;
    }

    public String getSdkVersion() {
        return sdkVersion;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getInstallId() {
        return installId;
    }

    public String getLang() {
        return lang;
    }

    public boolean isEnvironmentDebug() {
        return environmentDebug;
    }

    public List<String> getUrlHostList() {
        return urlHostList;
    }
}
