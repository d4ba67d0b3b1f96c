package com.galnotra.sdk;

/**
 * Marks the SDK proxies (abroad, domestic) that the SDK loads by class name.
 */
public interface LilithSDKInterface {
}
