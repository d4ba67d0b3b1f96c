package com.galnotra.sdk.compliance.identify.interfaces;

import com.galnotra.sdk.base.model.User;

/**
 * Result of a real-name check: the identified current user, or an error code and message.
 */
public interface IdentifyCallback {
    void onSuccess(User user);

    void onFail(int errCode, String errMsg);
}
