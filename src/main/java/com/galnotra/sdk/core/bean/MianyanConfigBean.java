/*
 * Gson fills provider_list as a list of integers; a missing key leaves the list null rather than
 * empty.
 */
package com.galnotra.sdk.core.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class MianyanConfigBean implements Serializable {
    @SerializedName("provider_list")
    public List<Integer> providerList;

    public List<Integer> getProviderList() {
        return providerList;
    }
}
