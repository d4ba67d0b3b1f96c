/*
 * Gson fills the four fields from app_id, secret, token and email. A missing key leaves its field
 * null, and the getters return the public fields unchanged.
 */
package com.galnotra.sdk.core.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class DaikeBean implements Serializable {
    @SerializedName("app_id")
    public String appId;
    @SerializedName("secret")
    public String secret;
    @SerializedName("token")
    public String token;
    @SerializedName("email")
    public String email;

    public String getAppId() {
        return appId;
    }

    public String getSecret() {
        return secret;
    }

    public String getToken() {
        return token;
    }

    public String getEmail() {
        return email;
    }
}
