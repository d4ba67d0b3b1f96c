package com.galnotra.sdk.base.observer;

import com.galnotra.sdk.SDKObserver;
import com.galnotra.sdk.common.constant.LoginType;

/**
 * An SDKObserver that also turns the switch-account event (type 6) into two callbacks: success
 * carries (uid, token, login type), failure (false, login type, error code).
 */
public class UILessSDKObserver extends SDKObserver {

    private static final int TYPE_SWITCH_ACCOUNT = 6;

    @Override
    public void onUpdate(int id, Object[] data) {
        super.onUpdate(id, data);
        if (id != TYPE_SWITCH_ACCOUNT || data == null || data.length < 3) {
            return;
        }
        if (data[0] instanceof Boolean) {
            onSwitchAccountFailed((LoginType) data[1], (Integer) data[2]);
        } else {
            onSwitchAccountFinish((Long) data[0], (String) data[1], (LoginType) data[2]);
        }
    }

    public void onSwitchAccountFinish(long uid, String token, LoginType loginType) {
    }

    public void onSwitchAccountFailed(LoginType loginType, int errCode) {
    }
}
