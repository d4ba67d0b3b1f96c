/*
 * Adds a pre-login step that replaces "pass" with EncryptUtils.encryptMD5 of the password joined
 * to a fixed suffix. It then reports success at once, so the base routing runs within the same
 * call.
 */
package com.galnotra.sdk.base.strategy.login;

import android.app.Activity;

import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.common.util.EncryptUtils;

import java.util.Map;

public abstract class LilithLoginStrategy extends BaseLoginStrategy {

    protected LilithLoginStrategy(Activity context, LoginType type, PreLoginListener listener) {
        super(context, type, listener);
    }

    @Override
    protected void doPreLogin(Map<String, String> info) {
        String pwd = info.get("pass");
        pwd = EncryptUtils.encryptMD5(pwd + "PassHandler");
        info.put("pass", pwd);
        notifyPreLoginFinish(true, 0, info);
    }

}
