/*
 * Gson fills api and web from the JSON keys of the same names; each getter returns its field, or
 * null when its key is absent.
 */
package com.galnotra.sdk.core.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class VipServiceBean implements Serializable {
    @SerializedName("api")
    public String api;
    @SerializedName("web")
    public String web;

    public String getApi() {
        return api;
    }

    public String getWeb() {
        return web;
    }
}
