/*
 * Gson fills name and appId from the name and app_id keys; a missing key leaves its field null.
 */
package com.galnotra.sdk.core.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class KuaiShouBean implements Serializable {
    @SerializedName("name")
    public String name;
    @SerializedName("app_id")
    public String appId;

    public String getName() {
        return name;
    }

    public String getAppId() {
        return appId;
    }
}
