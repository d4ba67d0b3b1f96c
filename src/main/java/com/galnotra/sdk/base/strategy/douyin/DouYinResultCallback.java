package com.galnotra.sdk.base.strategy.douyin;

/**
 * Result of a DouYin channel call.
 */
public interface DouYinResultCallback {
    void onResult(boolean isSuccess, int code, String message);
}
