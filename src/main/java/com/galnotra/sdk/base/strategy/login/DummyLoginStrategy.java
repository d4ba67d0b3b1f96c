package com.galnotra.sdk.base.strategy.login;

import com.galnotra.sdk.common.constant.LoginType;

import java.util.Map;

/**
 * A strategy with no pre-login of its own: it only carries the extra info (user name, ids) that
 * the login handler reads for a login made by the auth chain.
 */
public class DummyLoginStrategy extends BaseLoginStrategy {

    public DummyLoginStrategy(LoginType type) {
        super(null, type, null);
    }

    @Override
    protected void doPreLogin(Map<String, String> info) {
    }
}
