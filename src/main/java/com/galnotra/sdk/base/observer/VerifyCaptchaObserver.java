package com.galnotra.sdk.base.observer;

/**
 * The game captcha's verification result (CMD_VERIFY_CAPTCHA 325), sent by VerifyCaptchaHandler
 * as {Boolean success, Integer code, String captchaId}.
 */
public class VerifyCaptchaObserver extends BaseObserver {

    @Override
    public void onUpdate(int id, Object[] args) {
        if (id == 325) {
            if ((Boolean) args[0]) {
                onSuccess((String) args[2]);
            } else {
                onFail((Integer) args[1]);
            }
        }
    }

    public void onSuccess(String uuid) {
    }

    public void onFail(int errorCode) {
    }
}
