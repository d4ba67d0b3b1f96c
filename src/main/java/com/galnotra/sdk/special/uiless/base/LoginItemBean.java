package com.galnotra.sdk.special.uiless.base;

/**
 * One third-party login option: its login type int (the list row's tag), the drawable name of its
 * icon, the label of the login list and the name shown in the user centre.
 */
public class LoginItemBean {

    private final int loginType;
    private final String iconName;
    private final String loginName;
    private final String name;

    public LoginItemBean(int loginType, String iconName, String loginName, String name) {
        this.loginType = loginType;
        this.iconName = iconName;
        this.loginName = loginName;
        this.name = name;
    }

    public int getLoginType() {
        return loginType;
    }

    public String getIconName() {
        return iconName;
    }

    public String getLoginName() {
        return loginName;
    }

    public String getName() {
        return name;
    }
}
