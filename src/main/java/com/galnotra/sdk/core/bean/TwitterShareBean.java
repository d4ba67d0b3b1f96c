/*
 * Gson fills the two strings from the JSON keys consumer_key and consumer_secret; each getter
 * returns its field, or null when its key is absent.
 */
package com.galnotra.sdk.core.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class TwitterShareBean implements Serializable {
    @SerializedName("consumer_key")
    public String consumerKey;
    @SerializedName("consumer_secret")
    public String consumerSecret;

    public String getConsumerKey() {
        return consumerKey;
    }

    public String getConsumerSecret() {
        return consumerSecret;
    }
}
