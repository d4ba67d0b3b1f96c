/*
 * Gson fills clientKey from the JSON key client_key; the getter returns it, or null when the key
 * is absent.
 */
package com.galnotra.sdk.core.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class TikTokBean implements Serializable {
    @SerializedName("client_key")
    public String clientKey;

    public String getClientKey() {
        return clientKey;
    }
}
