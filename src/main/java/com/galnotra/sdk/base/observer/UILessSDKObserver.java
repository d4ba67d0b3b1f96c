package com.galnotra.sdk.base.observer;

import com.galnotra.sdk.SDKObserver;

/**
 * The SDKObserver that the UI-less JNI and JS bridges add: they override its switch-account
 * callbacks (event 6), onSwitchAccountFinish and onSwitchAccountFailed.
 */
public class UILessSDKObserver extends SDKObserver {
}
