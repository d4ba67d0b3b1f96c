/*
 * Holds the device identifiers for the log service. Seven of them are fixed at construction. adid
 * and cloudAndroidId are set afterwards through their setters and stay null until then.
 * getAndroidId prefers the cloud value, so callers read a single Android ID either way.
 */
package com.galnotra.sdk.logalihelper.helper.bean;

/**
 * Device identifiers that the log service reports. The attribution id (adid) arrives later from Adjust or AppsFlyer.
 */
public class PrivacyInfo {
    private String androidId;
    private String imei;
    private String mac;
    private String googleAdId;
    private String drmId;
    private String deviceAbi;
    private String imsi;
    private String adid;
    private String cloudAndroidId;

    /**
     * The no-argument constructor leaves every field null, and only adid and cloudAndroidId can be
     * filled in later.
     */
    public PrivacyInfo() {
    }

    public PrivacyInfo(String androidId, String imei, String mac, String googleAdId, String drmId,
                       String deviceAbi, String imsi) {
        this.androidId = androidId;
        this.imei = imei;
        this.mac = mac;
        this.googleAdId = googleAdId;
        this.drmId = drmId;
        this.deviceAbi = deviceAbi;
        this.imsi = imsi;
    }

    /**
     * A cloud game's own Android ID, once set, stands for the device's.
     */
    public String getAndroidId() {
        // A null or empty cloudAndroidId both fall back to androidId, so clearing it with either
        // value brings back the device's own id.
        return cloudAndroidId != null && !cloudAndroidId.isEmpty() ? cloudAndroidId : androidId;
    }

    public String getImei() {
        return imei;
    }

    public String getMac() {
        return mac;
    }

    public String getGoogleAdId() {
        return googleAdId;
    }

    public String getDrmId() {
        return drmId;
    }

    public String getDeviceAbi() {
        return deviceAbi;
    }

    public String getImsi() {
        return imsi;
    }

    public String getAdid() {
        return adid;
    }

    public void setAdid(String adid) {
        this.adid = adid;
    }

    public void setCloudAndroidId(String cloudAndroidId) {
        this.cloudAndroidId = cloudAndroidId;
    }
}
