/*
 * Gson fills appId from app_id and appKey from app_key; a missing key leaves its field null.
 */
package com.galnotra.sdk.core.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class GuangDianTongBean implements Serializable {
    @SerializedName("app_id")
    public String appId;
    @SerializedName("app_key")
    public String appKey;

    public String getAppId() {
        return appId;
    }

    public String getAppKey() {
        return appKey;
    }
}
