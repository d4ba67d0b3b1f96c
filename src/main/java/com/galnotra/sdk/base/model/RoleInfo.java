package com.galnotra.sdk.base.model;

import java.io.Serializable;

/**
 * The game's current role, given through reportRoleInfo.
 */
public class RoleInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private String roleId = "";
    private String roleName = "";
    private long serverId;
    private String serverName = "";
    private long guidId;
    private String guidName = "";

    public RoleInfo() {
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public long getServerId() {
        return serverId;
    }

    public void setServerId(long serverId) {
        this.serverId = serverId;
    }

    /**
     * The server id as the reports write it.
     */
    public String getServerIdForReport() {
        return String.valueOf(serverId);
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public long getGuidId() {
        return guidId;
    }

    public void setGuidId(long guidId) {
        this.guidId = guidId;
    }

    public String getGuidName() {
        return guidName;
    }

    public void setGuidName(String guidName) {
        this.guidName = guidName;
    }

    @Override
    public String toString() {
        return "RoleInfo{roleId='" + roleId + "', roleName='" + roleName + "', serverId=" + serverId
                + ", serverName='" + serverName + "', guidId=" + guidId + ", guidName='" + guidName + "'}";
    }
}
