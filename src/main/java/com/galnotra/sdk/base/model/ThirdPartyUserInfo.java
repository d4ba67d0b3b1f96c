package com.galnotra.sdk.base.model;

import java.io.Serializable;

/**
 * Profile of a third-party account as handed to the game: open id, access token, name, email,
 * avatar URL and gender (0 unknown, 1 female, 2 male).
 */
public class ThirdPartyUserInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String openId;
    private String accessToken;
    private String name;
    private String email;
    private String avatarUrl;
    private int gender;

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }
}
