/*
 * Maps third-party login types to LoginItemBean entries, each holding the code from
 * getLoginType(), a resource-style name string, a localized label and a fixed display name.
 * buildLoginItemBean picks the matching Build method for each supported provider, and each builder
 * assembles one bean from constants plus a string read from ctx.
 */
package com.galnotra.sdk.special.uiless.base;

import android.content.Context;

import com.galnotra.sdk.R;
import com.galnotra.sdk.common.constant.LoginType;

public class ThirdLoginHelp {

    /**
     * Covers six types; for any other LoginType, bean stays null and null is returned. A null type
     * throws NullPointerException from the enum switch.
     */
    public static LoginItemBean buildLoginItemBean(Context ctx, LoginType type) {
        LoginItemBean bean = null;
        switch (type) {
            case TYPE_FACEBOOK_LOGIN:
                bean = BuildFacebook(ctx);
                break;
            case TYPE_GOOGLE_LOGIN:
                bean = BuildGoogle(ctx);
                break;
            case TYPE_TWITTER_LOGIN:
                bean = BuildTwitter(ctx);
                break;
            case TYPE_STEAM_LOGIN:
                bean = BuildSteam(ctx);
                break;
            case TYPE_TIKTOK_LOGIN:
                bean = BuildTikTok(ctx);
                break;
            case TYPE_LINE_LOGIN:
                bean = BuildLine(ctx);
                break;
        }
        return bean;
    }

    /**
     * Each builder reads its label from ctx's resources at call time, so the text follows the
     * context's current locale, while the last argument is a fixed, untranslated name.
     */
    public static LoginItemBean BuildGoogle(Context ctx) {
        return new LoginItemBean(LoginType.TYPE_GOOGLE_LOGIN.getLoginType(), "lilith_sdk_sp_uiless_new_use_google", ctx.getString(R.string.lilith_sdk_login_google), "Google");
    }

    public static LoginItemBean BuildLine(Context ctx) {
        return new LoginItemBean(LoginType.TYPE_LINE_LOGIN.getLoginType(), "lilith_sdk_sp_uiless_new_use_line", ctx.getString(R.string.lilith_sdk_login_line), "LINE");
    }

    public static LoginItemBean BuildFacebook(Context ctx) {
        return new LoginItemBean(LoginType.TYPE_FACEBOOK_LOGIN.getLoginType(), "lilith_sdk_sp_uiless_new_use_facebook", ctx.getString(R.string.lilith_sdk_login_facebook), "Facebook");
    }

    public static LoginItemBean BuildTikTok(Context ctx) {
        return new LoginItemBean(LoginType.TYPE_TIKTOK_LOGIN.getLoginType(), "lilith_sdk_sp_uiless_new_use_tiktok", ctx.getString(R.string.lilith_sdk_login_tiktok), "TikTok");
    }

    /**
     * Twitter and Steam pass name strings containing "icon" where the other four builders use
     * "new_use"; LoginItemBean receives them unchanged.
     */
    public static LoginItemBean BuildTwitter(Context ctx) {
        return new LoginItemBean(LoginType.TYPE_TWITTER_LOGIN.getLoginType(), "lilith_sdk_sp_uiless_icon_twitter", ctx.getString(R.string.lilith_sdk_login_twitter), "Twitter");
    }

    public static LoginItemBean BuildSteam(Context ctx) {
        return new LoginItemBean(LoginType.TYPE_STEAM_LOGIN.getLoginType(), "lilith_sdk_sp_uiless_icon_steam", ctx.getString(R.string.lilith_sdk_login_steam), "Steam");
    }


}
