/*
 * Keeps the current role and account ids for the log service; all four stay null until init runs,
 * and each init call replaces them together.
 */
package com.galnotra.sdk.logalihelper.helper.bean;

/**
 * The logged-in user and role that the log service reports.
 */
public class UserInfo {
    private String roleId;
    private String serverId;
    private String gmOpenId;
    private String openId;

    /**
     * Nothing is checked here, so null values are stored as given.
     */
    public void init(String roleId, String serverId, String gmOpenId, String openId) {
        this.roleId = roleId;
        this.serverId = serverId;
        this.gmOpenId = gmOpenId;
        this.openId = openId;
    }

    public String getRoleId() {
        return roleId;
    }

    public String getServerId() {
        return serverId;
    }

    public String getGmOpenId() {
        return gmOpenId;
    }

    public String getOpenId() {
        return openId;
    }
}
