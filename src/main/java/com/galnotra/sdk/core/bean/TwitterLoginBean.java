/*
 * Carries three string settings for a login integration; Gson fills them from the keys
 * consumer_key, consumer_secret and callback_url, and the plain getters and setters read and
 * replace them.
 */
package com.galnotra.sdk.core.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class TwitterLoginBean implements Serializable {
    /**
     * None of the fields has a default, so each stays null when the payload omits its key; nothing
     * here validates the values.
     */
    @SerializedName("consumer_key")
    public String consumerKey;
    @SerializedName("consumer_secret")
    public String consumerSecret;
    @SerializedName("callback_url")
    public String callbackUrl;

    public String getCallbackUrl() {
        return callbackUrl;
    }

    public String getConsumerKey() {
        return consumerKey;
    }

    public String getConsumerSecret() {
        return consumerSecret;
    }

    public void setCallbackUrl(String callbackUrl) {
        this.callbackUrl = callbackUrl;
    }

    public void setConsumerKey(String consumerKey) {
        this.consumerKey = consumerKey;
    }

    public void setConsumerSecret(String consumerSecret) {
        this.consumerSecret = consumerSecret;
    }
}
