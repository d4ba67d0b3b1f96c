package com.galnotra.sdk.base.model;

import java.io.Serializable;

/**
 * One third-party account of the user as the server lists it.
 */
public class ThirdSocialUserInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String avatar;
    private final String name;
    private final String email;
    private final int bindType;

    public ThirdSocialUserInfo(String avatar, String name, String email, int bindType) {
        this.avatar = avatar;
        this.name = name;
        this.email = email;
        this.bindType = bindType;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }

    public int getBindType() {
        return bindType;
    }

    @Override
    public String toString() {
        return "ThirdSocialUserInfo{avatar='" + avatar + "', name='" + name + "', email='" + email + "', bindType=" + bindType + "}";
    }
}
