/*
 * Callback for a device query: a registered flag and an error code.
 */
package com.galnotra.sdk.common.callback;

public interface DeviceQueryCallback {
    void onResult(boolean registered, int errCode);
}
