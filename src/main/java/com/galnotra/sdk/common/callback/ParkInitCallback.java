package com.galnotra.sdk.common.callback;

/**
 * The end of initSDKConfig: the config is read, or the error code why not.
 */
public interface ParkInitCallback {
    void initSuccess();

    void initFail(String errCode);
}
