/*
 * Create and destroy hooks; ComponentCenter.onDestroy calls onDestroy on components that implement
 * it.
 */
package com.galnotra.sdk.base;

public interface LifeCycleInterface {
    void onCreate();

    void onDestroy();
}
