/*
 * Gson fills abroadAppId from abroad_app_id; a missing key leaves it null.
 */
package com.galnotra.sdk.core.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class HuaweiBean implements Serializable {
    @SerializedName("abroad_app_id")
    public String abroadAppId;

    public String getAbroadAppId() {
        return abroadAppId;
    }
}
