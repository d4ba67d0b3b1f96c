/*
 * Holds endpoint strings and a server list that Gson reads from JSON, with each @SerializedName
 * key filling the field below it. Fields start as empty strings and an empty ArrayList, so a key
 * missing from the JSON leaves that default in place rather than null. The getters return the
 * fields themselves, and every setter except the list one replaces its field outright.
 */
package com.galnotra.sdk.core.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class BaseUrlBean implements Serializable {
    @SerializedName("park_ipv6")
    public String ipv6 = "";
    @SerializedName("park_captcha")
    public String captchaUrl = "";
    @SerializedName("diagnose")
    public String diagnose = "";
    @SerializedName("sdk")
    public String sdk = "";
    @SerializedName("sdk_server_list")
    public List<String> sdkServerList = new ArrayList<>();
    @SerializedName("qrcode_login")
    public String scanUrl = "";
    @SerializedName("file_upload")
    public String fauUrl = "";
    @SerializedName("device_score")
    public String deviceScore = "";

    public String getCaptchaUrl() {
        return captchaUrl;
    }

    public String getDeviceScore() {
        return deviceScore;
    }

    public String getDiagnose() {
        return diagnose;
    }

    public String getFauUrl() {
        return fauUrl;
    }

    public String getIpv6() {
        return ipv6;
    }

    public String getScanUrl() {
        return scanUrl;
    }

    public String getSdk() {
        return sdk;
    }

    /**
     * Returns this bean's own list object, so a caller that changes it also changes the bean.
     */
    public List<String> getSdkServerList() {
        return sdkServerList;
    }

    public void setCaptchaUrl(String captchaUrl) {
        this.captchaUrl = captchaUrl;
    }

    public void setDeviceScore(String deviceScore) {
        this.deviceScore = deviceScore;
    }

    public void setDiagnose(String diagnose) {
        this.diagnose = diagnose;
    }

    public void setFauUrl(String fauUrl) {
        this.fauUrl = fauUrl;
    }

    public void setIpv6(String ipv6) {
        this.ipv6 = ipv6;
    }

    public void setScanUrl(String scanUrl) {
        this.scanUrl = scanUrl;
    }

    public void setSdk(String sdk) {
        this.sdk = sdk;
    }

    // Appends to the existing list instead of replacing it
    public void setSdkServerList(List<String> sdkServerList) {
        // A null or empty argument leaves the list as it is. Example: with [a] held, a call with
        // [b, c] gives [a, b, c], and repeating that call gives [a, b, c, b, c], because nothing
        // removes duplicates.
        if (sdkServerList != null && sdkServerList.size() > 0)
            this.sdkServerList.addAll(sdkServerList);
    }
}
