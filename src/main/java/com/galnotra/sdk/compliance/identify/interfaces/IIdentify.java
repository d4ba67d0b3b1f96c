package com.galnotra.sdk.compliance.identify.interfaces;

import android.app.Activity;

/**
 * A real-name check: sends the params and answers the callback once.
 */
public interface IIdentify {
    void identify(Activity activity, IIdentifyParams params, IdentifyCallback callback);
}
