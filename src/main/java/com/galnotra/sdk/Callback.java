package com.galnotra.sdk;

import android.os.Bundle;

/**
 * The result of a call: whether it succeeded, an error code and the result's data.
 */
public interface Callback {
    void onCallback(boolean success, int errCode, Bundle data);
}
