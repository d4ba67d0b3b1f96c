/*
 * Carries a single app_id string from JSON, which Gson writes into appId; the field stays null
 * when the key is absent.
 */
package com.galnotra.sdk.core.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ChuanglanBean implements Serializable {
    @SerializedName("app_id")
    public String appId;

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }
}
