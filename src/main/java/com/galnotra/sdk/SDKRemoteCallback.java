/*
 * Adapts the base service callback so that each onResult call is forwarded, with its arguments
 * unchanged, to the abstract onCallback that subclasses implement.
 */
package com.galnotra.sdk;

import android.os.Bundle;

/**
 * A base.service.SDKRemoteCallback whose results reach onCallback.
 */
public abstract class SDKRemoteCallback implements com.galnotra.sdk.base.service.SDKRemoteCallback {

    public abstract void onCallback(boolean success, int errCode, Bundle data);

    @Override
    public void onResult(boolean success, int errCode, Bundle data) {
        onCallback(success, errCode, data);
    }
}
