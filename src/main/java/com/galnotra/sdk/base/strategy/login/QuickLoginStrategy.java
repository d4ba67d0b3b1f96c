package com.galnotra.sdk.base.strategy.login;

import android.app.Activity;

import com.galnotra.sdk.common.constant.LoginType;

import java.util.Map;

/**
 * Guest (quick) login: the server finds or makes the guest account of this device from the
 * request's device identifiers, so there is nothing to ask for before the login request.
 */
public class QuickLoginStrategy extends BaseLoginStrategy {

    protected QuickLoginStrategy(Activity context, LoginType type, PreLoginListener listener) {
        super(context, type, listener);
    }

    @Override
    protected void doPreLogin(Map<String, String> info) {
        notifyPreLoginFinish(true, 0, info);
    }
}
