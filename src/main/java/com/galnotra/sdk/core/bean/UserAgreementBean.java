/*
 * Holds seven document addresses that Gson reads from snake_case JSON keys, such as term_url and
 * privacy_url, into matching camelCase fields. Each getter returns its field as read, so a key
 * missing from the JSON yields null. Nothing checks that a value is a well-formed address.
 */
package com.galnotra.sdk.core.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class UserAgreementBean implements Serializable {
    @SerializedName("term_url")
    public String termUrl;
    @SerializedName("privacy_url")
    public String privacyUrl;
    @SerializedName("user_rule_url")
    public String userRuleUrl;
    /**
     * The JSON key spells childsafety as one word, so the field and getter keep that spelling.
     */
    @SerializedName("childsafety_url")
    public String childsafetyUrl;
    @SerializedName("personal_info_url")
    public String personalInfoUrl;
    @SerializedName("third_share_info_url")
    public String thirdShareInfoUrl;
    @SerializedName("privacy_outline_url")
    public String privacyOutlineUrl;

    public String getTermUrl() {
        return termUrl;
    }

    public String getPrivacyUrl() {
        return privacyUrl;
    }

    public String getUserRuleUrl() {
        return userRuleUrl;
    }

    public String getChildsafetyUrl() {
        return childsafetyUrl;
    }

    public String getPersonalInfoUrl() {
        return personalInfoUrl;
    }

    public String getThirdShareInfoUrl() {
        return thirdShareInfoUrl;
    }

    public String getPrivacyOutlineUrl() {
        return privacyOutlineUrl;
    }
}
