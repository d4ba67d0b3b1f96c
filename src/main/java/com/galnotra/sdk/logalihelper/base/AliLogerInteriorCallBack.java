package com.galnotra.sdk.logalihelper.base;

/**
 * Result of handing a log to a producer client, or of the diagnose client's send.
 */
public interface AliLogerInteriorCallBack {
    void onSuccess();

    void onFailure();
}
