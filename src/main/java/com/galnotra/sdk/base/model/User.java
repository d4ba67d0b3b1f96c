/*
 * Serializable model of a signed-in user: an ID, a token and the current login type, plus a
 * UserInfo that tracks the login types bound to the account. Both constructors register the
 * current login type in that UserInfo. isGuest combines the current type with the bound set to
 * decide whether the account has only guest-style logins.
 */
package com.galnotra.sdk.base.model;

import com.galnotra.sdk.common.constant.LoginType;

import java.io.Serializable;
import java.util.Map;
import java.util.Set;

/**
 * User Model
 */
public class User implements Serializable {

    /**
     * Changing this value stops User objects serialized with the current value from being read
     * back.
     */
    private static final long serialVersionUID = -8491933687190694850L;
    private long appUid;    // App sdk 分配的用户ID
    private String appToken; // 登录授权码
    private LoginType loginType; // 登录的方式

    /**
     * Created in each constructor and never replaced, so callers can keep the reference; its
     * contents change only through its own methods.
     */
    public final UserInfo userInfo;

    private long lastLoginTime;
    private String name;
    private int accountCancelStatus;
    /**
     * Starts as true, so a user counts as not at risk until setSafe(false) is called.
     */
    private boolean isSafe = true;// 用于标记风险用户
    private int limitDeviceCount;//限制设备数
    //识别认证有效期
    private String dAValidityTime;


    public User(long appUid, String appToken, LoginType loginType) {
        this.userInfo = new UserInfo();

        this.appUid = appUid;
        this.appToken = appToken;
        this.loginType = loginType;


        // addBoundLoginType ignores null and TYPE_NONE, so a user created with either starts with
        // no bound types.
        userInfo.addBoundLoginType(loginType);
    }


    public User(long appUid, String appToken, LoginType loginType, Map<String, String> extraData) {
        this.userInfo = new UserInfo();

        this.appUid = appUid;
        this.appToken = appToken;
        this.loginType = loginType;
        // extraData is copied into the bound-info entry for this type; a null map gives an empty
        // entry.
        userInfo.addBoundLoginType(loginType, extraData);
    }

    public long getLastLoginTime() {
        return lastLoginTime;
    }

    public void setLastLoginTime(long lastLoginTime) {
        this.lastLoginTime = lastLoginTime;
    }

    public long getAppUid() {
        return appUid;
    }

    public void setAppUid(long appUid) {
        this.appUid = appUid;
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

    public void setLoginType(LoginType loginType) {
        this.loginType = loginType;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * True only when the current login type is none, auto or quick login and every bound type is
     * one of those three as well. For example, auto login with bound types {auto, mobile} gives
     * false.
     */
    public boolean isGuest() {
        if (loginType == LoginType.TYPE_NONE || loginType == LoginType.TYPE_AUTO_LOGIN ||
                loginType == LoginType.TYPE_QUICK_LOGIN) {

            Set<LoginType> loginTypes = userInfo.getBoundLoginTypes();

            if (loginTypes != null) {

                for (LoginType ltp : loginTypes) {
                    if (ltp == LoginType.TYPE_NONE || ltp == LoginType.TYPE_AUTO_LOGIN ||
                            ltp == LoginType.TYPE_QUICK_LOGIN) {
                        continue;
                    } else {
                        return false;
                    }
                }
            }

            // An empty bound set also counts as a guest.
            return true;
        }
        return false;
    }

    public int getAccountCancelStatus() {
        return accountCancelStatus;
    }

    public void setAccountCancelStatus(int accountCancelStatus) {
        this.accountCancelStatus = accountCancelStatus;
    }

    public boolean isSafe() {
        return isSafe;
    }

    public void setSafe(boolean safe) {
        isSafe = safe;
    }

    public int getLimitDeviceCount() {
        return limitDeviceCount;
    }

    public void setLimitDeviceCount(int limitDeviceCount) {
        this.limitDeviceCount = limitDeviceCount;
    }

    public String getdAValidityTime() {
        return dAValidityTime;
    }

    public void setdAValidityTime(String dAValidityTime) {
        this.dAValidityTime = dAValidityTime;
    }

    @Override
    public String toString() {
        // lastLoginTime, accountCancelStatus and dAValidityTime are not part of this string.
        return "{appUid=" + appUid +
                ", appToken='" + appToken + '\'' +
                ", loginType=" + loginType +
                ", name='" + name + '\'' +
                ", isSafe=" + isSafe +
                ", limitDeviceCount=" + limitDeviceCount +

                ", userInfo=" + userInfo +
                '}';
    }
}
