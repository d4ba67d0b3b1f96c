package com.galnotra.sdk.base.strategy.login;

import android.app.Activity;

import com.galnotra.sdk.common.constant.LoginType;

import java.util.Map;

/**
 * Logs in again with a saved uid and token: the login info already holds player_id and pass, so
 * the pre-login has nothing to ask for.
 */
public class AutoLoginStrategy extends BaseLoginStrategy {

    protected AutoLoginStrategy(Activity context, LoginType type, PreLoginListener listener) {
        super(context, type, listener);
    }

    @Override
    protected void doPreLogin(Map<String, String> info) {
        notifyPreLoginFinish(true, 0, info);
    }
}
