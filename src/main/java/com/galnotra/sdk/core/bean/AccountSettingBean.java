/*
 * Gson maps the JSON key login_register_type onto the field; a missing key leaves it 0.
 */
package com.galnotra.sdk.core.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class AccountSettingBean implements Serializable {
    @SerializedName("login_register_type")
    public int loginRegisterType;

    public int getLoginRegisterType() {
        return loginRegisterType;
    }
}
