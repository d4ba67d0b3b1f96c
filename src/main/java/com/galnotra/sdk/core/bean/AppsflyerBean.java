/*
 * Gson fills devKey from dev_key; a missing key leaves it null.
 */
package com.galnotra.sdk.core.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class AppsflyerBean implements Serializable {
    @SerializedName("dev_key")
    public String devKey;

    public String getDevKey() {
        return devKey;
    }
}
