/*
 * Gson fills appInviteUrl from app_invite_url; a missing key leaves it null.
 */
package com.galnotra.sdk.core.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class FacebookBean implements Serializable {
    @SerializedName("app_invite_url")
    public String appInviteUrl;

    public String getAppInviteUrl() {
        return appInviteUrl;
    }
}
