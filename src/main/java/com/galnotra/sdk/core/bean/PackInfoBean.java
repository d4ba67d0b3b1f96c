/*
 * Holds four strings that Gson reads from JSON: two URLs from main_pack_upgrade_url and
 * distribution_pack_upgrade_url, plus pack_name and channel_id. No field has an initial value, so
 * a key missing from the JSON leaves its field null, and callers of the getters must handle that.
 */
package com.galnotra.sdk.core.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PackInfoBean implements Serializable {
    /**
     * mainUrl and distributionUrl come from separately named keys, so either one can be present
     * without the other.
     */
    @SerializedName("main_pack_upgrade_url")
    public String mainUrl;
    @SerializedName("distribution_pack_upgrade_url")
    public String distributionUrl;
    @SerializedName("pack_name")
    public String packName;
    @SerializedName("channel_id")
    public String channelId;

    public String getChannelId() {
        return channelId;
    }

    public String getDistributionUrl() {
        return distributionUrl;
    }

    public String getMainUrl() {
        return mainUrl;
    }

    public String getPackName() {
        return packName;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public void setDistributionUrl(String distributionUrl) {
        this.distributionUrl = distributionUrl;
    }

    public void setMainUrl(String mainUrl) {
        this.mainUrl = mainUrl;
    }

    public void setPackName(String packName) {
        this.packName = packName;
    }
}
