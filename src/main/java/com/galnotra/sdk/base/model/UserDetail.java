package com.galnotra.sdk.base.model;

import java.io.Serializable;

/**
 * The logged-in user together with its platform (lilith) id and token, saved by UserManager.
 */
public class UserDetail implements Serializable {

    private static final long serialVersionUID = 1L;

    private final User user;
    private long platformID;
    private String platformToken;

    public UserDetail(User user) {
        this.user = user;
    }

    public User getUser() {
        return user;
    }

    public long getPlatformID() {
        return platformID;
    }

    public void setPlatformID(long platformID) {
        this.platformID = platformID;
    }

    public String getPlatformToken() {
        return platformToken;
    }

    public void setPlatformToken(String platformToken) {
        this.platformToken = platformToken;
    }
}
