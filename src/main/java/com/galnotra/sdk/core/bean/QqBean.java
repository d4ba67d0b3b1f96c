/*
 * Gson fills qqAppId from the JSON key qq_app_id; the getter returns it unchanged.
 */
package com.galnotra.sdk.core.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class QqBean implements Serializable {
    @SerializedName("qq_app_id")
    public String qqAppId;

    public String getQqAppId() {
        return qqAppId;
    }
}
