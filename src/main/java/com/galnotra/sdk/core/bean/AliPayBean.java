/*
 * Gson fills both fields from the JSON. show_ali_recommend arrives as a string, not a boolean, so
 * callers receive the raw text.
 */
package com.galnotra.sdk.core.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class AliPayBean implements Serializable {
    @SerializedName("show_ali_recommend")
    public String showAliRecommend;
    @SerializedName("ali_promotional_text")
    public String aliPromotionalText;

    public String getShowAliRecommend() {
        return showAliRecommend;
    }

    public String getAliPromotionalText() {
        return aliPromotionalText;
    }
}
