package com.galnotra.sdk.base.autologin;

import com.galnotra.sdk.base.model.AutoLoginUser;

/**
 * A button of the account picker: receives the account that is picked (null when none is).
 */
public interface AutoLoginDialogCallback {
    void onResult(AutoLoginUser autoLoginUser);
}
