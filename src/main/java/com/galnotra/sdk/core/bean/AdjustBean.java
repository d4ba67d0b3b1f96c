/*
 * Gson fills the fields from app_token and app_secret; absent keys stay null, and the public
 * fields can also be set directly.
 */
package com.galnotra.sdk.core.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class AdjustBean implements Serializable {
    @SerializedName("app_token")
    public String appToken;
    @SerializedName("app_secret")
    public String appSecret;

    public String getAppToken() {
        return appToken;
    }

    public String getAppSecret() {
        return appSecret;
    }
}
