package com.galnotra.sdk;

import android.content.Context;

import com.galnotra.sdk.base.model.RoleInfo;

import java.util.Locale;

/**
 * Base of the customer-service implementation that SDKRuntime loads by class name.
 */
public abstract class CustomerServiceProxy implements CustomerServiceInterface {

    public CustomerServiceProxy() {
    }

    public void onCreate(Context context) {
    }

    public void onDestroy() {
    }

    public void setLocale(Locale locale) {
    }

    public void setUseRoleInfo(RoleInfo info) {
    }
}
