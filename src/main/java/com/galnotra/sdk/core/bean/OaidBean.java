/*
 * Carries one string that Gson reads from the cert key; it stays null when the key is absent.
 */
package com.galnotra.sdk.core.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class OaidBean implements Serializable {
    @SerializedName("cert")
    public String cert;

    public String getCert() {
        return cert;
    }

    public void setCert(String cert) {
        this.cert = cert;
    }
}
