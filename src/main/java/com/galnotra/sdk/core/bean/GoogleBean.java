/*
 * Gson fills clientId from client_id; a missing key leaves it null.
 */
package com.galnotra.sdk.core.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class GoogleBean implements Serializable {
    @SerializedName("client_id")
    public String clientId;

    public String getClientId() {
        return clientId;
    }
}
