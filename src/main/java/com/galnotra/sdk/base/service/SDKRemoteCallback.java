package com.galnotra.sdk.base.service;

import android.os.Bundle;

/**
 * The result of a call that the game made: whether it succeeded, an error code and its data.
 */
public interface SDKRemoteCallback {
    void onResult(boolean success, int errCode, Bundle data);
}
