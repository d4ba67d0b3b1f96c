package com.galnotra.sdk.common.constant;

/**
 * A login type: the type value and the auth type value that the server uses
 * (the values of Constants.LoginConstants). The type used to bind an account is its login type.
 */
public enum LoginType {
    TYPE_NONE(-1, -1),
    TYPE_QUICK_LOGIN(0, -1),
    TYPE_LILITH_LOGIN(1, 0),
    TYPE_EMAIL_LOGIN(1, 0),
    TYPE_MOBILE_LOGIN(1, 1),
    TYPE_FACEBOOK_LOGIN(2, -1),
    TYPE_WECHAT_LOGIN(5, -1),
    TYPE_QQ_LOGIN(6, -1),
    TYPE_AUTO_LOGIN(7, -1),
    TYPE_GOOGLE_LOGIN(9, -1),
    TYPE_LINE_LOGIN(10, -1),
    TYPE_TWITTER_LOGIN(11, -1),
    TYPE_WEIBO_LOGIN(13, -1),
    TYPE_GOOGLE_PLAY_GAMES_SERVICES_LOGIN(14, -1),
    TYPE_TIKTOK_LOGIN(15, -1),
    TYPE_STEAM_LOGIN(16, -1),
    TYPE_DISCORD_LOGIN(17, -1),
    TYPE_INSTAGRAM_LOGIN(18, -1);

    private final int loginType;
    private final int authType;

    LoginType(int loginType, int authType) {
        this.loginType = loginType;
        this.authType = authType;
    }

    public int getLoginType() {
        return loginType;
    }

    public int getAuthType() {
        return authType;
    }

    public int getBindType() {
        return loginType;
    }

    /**
     * Signed in through another company's account (not guest, auto or the platform's own account).
     */
    public boolean isThirdParty() {
        return loginType >= 2 && loginType != 7;
    }

    /**
     * The first type with this type value whose auth type matches; an auth type of -1 matches any.
     * Unknown values give TYPE_NONE.
     */
    public static LoginType parseValue(int loginType, int authType) {
        for (LoginType type : values()) {
            if (type.loginType == loginType
                    && (authType == -1 || type.authType == authType)) {
                return type;
            }
        }
        return TYPE_NONE;
    }
}
