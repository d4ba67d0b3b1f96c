/*
 * Carries one channel_id string from JSON, which Gson writes into channelId; the field is null
 * when the key is missing.
 */
package com.galnotra.sdk.core.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class LineBean implements Serializable {
    @SerializedName("channel_id")
    public String channelId;

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }
}
