/*
 * Gson fills environment from the environment key; a missing key leaves it null.
 */
package com.galnotra.sdk.core.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class MetaInfoBean implements Serializable {
    @SerializedName("environment")
    public String environment;

    public String getEnvironment() {
        return environment;
    }
}
