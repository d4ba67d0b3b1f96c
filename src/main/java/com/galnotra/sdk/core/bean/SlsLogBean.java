/*
 * Gson fills logLevel from the JSON key log_level; if the key is absent, it stays null.
 */
package com.galnotra.sdk.core.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SlsLogBean implements Serializable {
    @SerializedName("log_level")
    public String logLevel;

    public String getLogLevel() {
        return logLevel;
    }
}
