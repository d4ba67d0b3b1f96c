package com.galnotra.sdk.base.model;

import android.text.TextUtils;

import com.galnotra.sdk.common.constant.LoginType;

/**
 * A saved account that auto login and the account picker offer. Kept as JSON (Gson) by
 * AutoLoginUtil; two records are the same account when their uids match, so saving an account again
 * replaces its record.
 */
public class AutoLoginUser {

    private long appUid;
    private String appToken;
    private LoginType loginType;
    private String name;
    private long lastLoginTime;

    public AutoLoginUser(long appUid, String appToken, LoginType loginType, String name, long lastLoginTime) {
        this.appUid = appUid;
        this.appToken = appToken;
        this.loginType = loginType;
        this.name = name;
        this.lastLoginTime = lastLoginTime;
    }

    public long getAppUid() {
        return appUid;
    }

    public String getAppToken() {
        return appToken;
    }

    public void setAppToken(String appToken) {
        this.appToken = appToken;
    }

    public LoginType getLoginType() {
        return loginType;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getLastLoginTime() {
        return lastLoginTime;
    }

    public void setLastLoginTime(long lastLoginTime) {
        this.lastLoginTime = lastLoginTime;
    }

    /**
     * A record without a uid or a token cannot log in.
     */
    public boolean isEmpty() {
        return appUid <= 0 || TextUtils.isEmpty(appToken);
    }

    @Override
    public boolean equals(Object o) {
        return this == o || (o instanceof AutoLoginUser && ((AutoLoginUser) o).appUid == appUid);
    }

    @Override
    public int hashCode() {
        return Long.hashCode(appUid);
    }
}
