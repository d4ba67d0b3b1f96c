/*
 * Gson fills appKey and redirectUrl from the JSON keys app_key and redirect_url; a getter returns
 * null when its key is absent.
 */
package com.galnotra.sdk.core.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class WeiboBean implements Serializable {
    @SerializedName("app_key")
    public String appKey;
    @SerializedName("redirect_url")
    public String redirectUrl;

    public String getAppKey() {
        return appKey;
    }

    public String getRedirectUrl() {
        return redirectUrl;
    }
}
