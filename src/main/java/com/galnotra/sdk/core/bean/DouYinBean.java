/*
 * Gson fills appId from app_id; a missing key leaves it null.
 */
package com.galnotra.sdk.core.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class DouYinBean implements Serializable {
    @SerializedName("app_id")
    public String appId;

    public String getAppId() {
        return appId;
    }
}
