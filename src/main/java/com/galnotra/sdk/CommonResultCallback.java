package com.galnotra.sdk;

/**
 * A call whose result is a string. onCallback hands the result to onSuccess.
 */
public interface CommonResultCallback {
    void onSuccess(String result);

    default void onError(int errCode, String errMsg) {
    }

    default void onCallback(String result) {
        onSuccess(result);
    }
}
