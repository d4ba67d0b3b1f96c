/*
 * Keeps a process-wide registry that maps login, share and pay types to strategy classes loaded by
 * name with Class.forName. It also turns the configuration bundle from SDKRuntime into yes/no
 * answers about which of those types, and several display switches, are usable. Callers register
 * classes through the put overloads, usually by class name; a name that cannot be loaded is logged
 * and skipped. The get*Strategy methods look a type up, recheck the config where needed and build
 * an instance through the createStrategy factory of the matching base class, returning null on any
 * failed check. The maps are static, so every caller sees the same registrations.
 */
package com.galnotra.sdk.base.strategy;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.galnotra.sdk.base.SDKRuntime;
import com.galnotra.sdk.base.strategy.login.BaseLoginStrategy;
import com.galnotra.sdk.base.strategy.pay.BasePayStrategy;
import com.galnotra.sdk.common.constant.CommonSwitchType;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.common.constant.PayType;
import com.galnotra.sdk.common.util.LLog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DependencyManager {
    /**
     * Created lazily in getInstance; the registries below are static, so the instance itself
     * carries no state.
     */
    private static DependencyManager instance;
    private static final String TAG = "DependencyManager";
    /**
     * Login type to a class already checked to extend BaseLoginStrategy; filled by the put
     * overloads and cleared per type by remove.
     */
    private static final Map<LoginType, Class> sLoginMap;
    /**
     * Filled only through putShareStrategy and read only by getShareStrategy.
     */
    private static final Map<LoginType, Class> sShareMap;
    private static final Map<PayType, Class> sPayMap;
    /**
     * Config key holding each login type's on/off switch; consulted by isLoginEnabled only when
     * there is no server login order.
     */
    private static final Map<LoginType, String> loginTypeSwitchKeys;

    private DependencyManager() {
    }

    public static DependencyManager getInstance() {
        // The first check avoids taking the lock once the instance exists; the second, inside the
        // lock, stops two threads that both saw null from each creating one.
        if (instance == null) {
            synchronized (DependencyManager.class) {
                if (instance == null) {
                    instance = new DependencyManager();
                }
            }
        }

        return instance;
    }

    /**
     * Registers one class for two roles: as a share strategy only if isShareValid passes right
     * now, and as a login strategy regardless of login switches, which getLoginStrategy checks
     * later. A TYPE_TWITTER_LOGIN class lands in both maps, since isShareValid always passes for
     * that type.
     */
    public final void put(LoginType type, String className) {
        if (this.isShareValid(type)) {
            this.putShareStrategy(type, className);
        }

        Class strategyClass;
        try {
            // When the share check passed, a missing class is logged twice: once by
            // putShareStrategy and once here.
            strategyClass = Class.forName(className);
        } catch (ClassNotFoundException e) {
            LLog.d("DependencyManager", "there is no " + className);
            return;
        }
        // The raw Class resolves to the typed overload, which silently drops classes that do not
        // extend BaseLoginStrategy.
        this.put(type, strategyClass);
    }

    /**
     * Unlike login, a pay class is registered only if isPayValid holds at registration time; a
     * type that fails then stays unregistered unless put is called again. getPayStrategy checks
     * validity once more on lookup.
     */
    public final void put(PayType type, String className) {
        if (type != null) {
            if (this.isPayValid(type)) {
                Class strategyClass;
                try {
                    strategyClass = Class.forName(className);
                } catch (ClassNotFoundException e) {
                    String message = "there is no " + className;
                    LLog.d("DependencyManager", message);
                    return;
                }
                this.put(type, strategyClass);
            }
        }
    }

    /**
     * A null type or class, or a class outside the BaseLoginStrategy hierarchy, is ignored; an
     * existing entry for the type is replaced.
     */
    public final void put(LoginType type, Class<? extends BaseLoginStrategy> strategyClass) {
        if (type != null && strategyClass != null && BaseLoginStrategy.class.isAssignableFrom(strategyClass)) {
            sLoginMap.put(type, strategyClass);
        }
    }

    /**
     * Catches every Exception, not only ClassNotFoundException, so a failure while loading the
     * class is logged and the share map is left unchanged.
     */
    public final void putShareStrategy(LoginType type, String className) {
        try {
            Class strategyClass = Class.forName(className);
            if (type != null && strategyClass != null && BaseLoginStrategy.class.isAssignableFrom(strategyClass)) {
                sShareMap.put(type, strategyClass);
            }
        } catch (Exception e) {
            LLog.d("DependencyManager", "there is no " + className);
        }
    }

    /**
     * Same filtering as the login overload, against BasePayStrategy; a later call for the same
     * type replaces the earlier class.
     */
    public final void put(PayType type, Class<? extends BasePayStrategy> strategyClass) {
        if (type != null && strategyClass != null && BasePayStrategy.class.isAssignableFrom(strategyClass)) {
            sPayMap.put(type, strategyClass);
        }
    }

    /**
     * Clears only the login map; a share registration made by the same put(LoginType, String) call
     * stays.
     */
    public final void remove(LoginType type) {
        if (type != null) {
            sLoginMap.remove(type);
        }
    }

    public final void remove(PayType type) {
        if (type != null) {
            sPayMap.remove(type);
        }
    }

    /**
     * Returns null when activity or type is null, when isLoginValid fails (switch off or required
     * config missing), or when no class is registered. Otherwise the strategy is built through
     * BaseLoginStrategy.createStrategy on each call.
     */
    public final BaseLoginStrategy getLoginStrategy(Activity activity, LoginType type, BaseLoginStrategy.PreLoginListener listener) {
        if (activity != null && type != null) {
            if (!this.isLoginValid(type)) {
                return null;
            } else {
                Class strategyClass = sLoginMap.get(type);
                // The subclass check repeats the one in put because the map holds raw Class
                // values, so only BaseLoginStrategy subclasses reach createStrategy.
                return (BaseLoginStrategy) (strategyClass != null && BaseLoginStrategy.class.isAssignableFrom(strategyClass) ? BaseLoginStrategy.createStrategy(activity, type, strategyClass, listener) : null);
            }
        } else {
            return null;
        }
    }

    /**
     * Does not consult isShareValid again; share validity was decided at registration. Any
     * exception during lookup or creation is logged with its message and turned into null.
     */
    public final BaseLoginStrategy getShareStrategy(Activity activity, LoginType type, BaseLoginStrategy.PreLoginListener listener) {
        try {
            if (activity != null && type != null) {
                Class strategyClass = sShareMap.get(type);
                return (BaseLoginStrategy) (strategyClass != null && BaseLoginStrategy.class.isAssignableFrom(strategyClass) ? BaseLoginStrategy.createStrategy(activity, type, strategyClass, listener) : null);
            } else {
                return null;
            }
        } catch (Exception e) {
            String message = "getShareStrategy " + e.getMessage();
            LLog.d("DependencyManager", message);
            return null;
        }
    }

    /**
     * Same flow as getLoginStrategy, with isPayValid as the gate and
     * BasePayStrategy.createStrategy as the factory.
     */
    public final BasePayStrategy getPayStrategy(Activity activity, PayType type, BasePayStrategy.PayListener listener) {
        if (activity != null && type != null) {
            if (!this.isPayValid(type)) {
                return null;
            } else {
                Class strategyClass = sPayMap.get(type);
                return (BasePayStrategy) (strategyClass != null && BasePayStrategy.class.isAssignableFrom(strategyClass) ? BasePayStrategy.createStrategy(activity, type, strategyClass, listener) : null);
            }
        } else {
            return null;
        }
    }

    /**
     * Each case reads booleans from the config bundle, a missing key counting as false; a type
     * with no case also gives false.
     */
    public boolean commonSwitchValid(CommonSwitchType type) {
        Bundle info = SDKRuntime.getInstance().getReadableConfigInfo();
        boolean valid = false;
        switch (type) {
            case TYPE_DEBUG:
                valid = info.getBoolean("lilith_sdk_is_debug", false);
                break;
            case TYPE_IS_VIETNAM:
                valid = info.getBoolean("lilith_sdk_is_vietnam", false);
                break;
            case TYPE_IS_VIETNAM_PB:
                valid = info.getBoolean("lilith_sdk_is_vietnam_pb", false);
                break;
            case TYPE_INFO_SDK_HIDE_LOGO:
                // The TYPE_INFO_SDK_HIDE_LOGO, TYPE_INFO_SDK_SHOW_ORI_PROTOCOL and
                // TYPE_INFO_SDK_FAR_LIGHT_LOGO cases read the same three flags so that at most one
                // is true. Hide-logo needs all three off; each of the other two needs its own flag
                // on and the rest off. With both the original-protocol and far-light flags on, all
                // three return false.
                valid = !info.getBoolean("lilith_sdk_lilith_logo", false) && !info.getBoolean("lilith_sdk_show_ori_protocol", false) && !info.getBoolean("lilith_sdk_is_far_light", false);
                break;
            case TYPE_INFO_SDK_SHOW_PROTOCOL_EN:
                valid = info.getBoolean("lilith_sdk_show_protocol_en", false);
                break;
            case TYPE_INFO_SDK_SHOW_ORI_PROTOCOL:
                valid = info.getBoolean("lilith_sdk_show_ori_protocol", false) && !info.getBoolean("lilith_sdk_is_far_light", false) && !info.getBoolean("lilith_sdk_lilith_logo", false);
                break;
            case TYPE_INFO_SDK_FAR_LIGHT_LOGO:
                valid = info.getBoolean("lilith_sdk_is_far_light", false) && !info.getBoolean("lilith_sdk_show_ori_protocol", false) && !info.getBoolean("lilith_sdk_lilith_logo", false);
                break;
            case TYPE_INFO_SDK_SHOW_TERM_VIEW_BY_SERVER:
                valid = info.getBoolean("lilith_sdk_show_term_view_by_server", false);
                break;
            case TYPE_INFO_SDK_IS_VEST:
                valid = info.getBoolean("lilith_sdk_is_vest", false);
                break;
            case TYPE_HIDE_CANCEL_ACCOUNT:
                valid = info.getBoolean("lilith_sdk_switcher_hide_cancel_account", false);
                break;
            case TYPE_SHOW_SCAN:
                valid = info.getBoolean("lilith_sdk_switcher_scan_login", false);
                break;
        }
        return valid;
    }

    /**
     * Decides share availability from config alone, ignoring the login switches.
     * TYPE_TWITTER_LOGIN, TYPE_DISCORD_LOGIN and TYPE_INSTAGRAM_LOGIN need no config and always
     * pass; types without a case, such as TYPE_GOOGLE_LOGIN, give false.
     */
    public boolean isShareValid(LoginType type) {
        Bundle info = SDKRuntime.getInstance().getReadableConfigInfo();
        boolean valid = false;
        switch (type) {
            case TYPE_FACEBOOK_LOGIN:
                valid = info.containsKey("com.facebook.sdk.ApplicationId");
                break;
            case TYPE_QQ_LOGIN:
                valid = this.checkParam(SDKRuntime.getInstance().getConfigParmsInfo().getQqAppId());
                break;
            case TYPE_WECHAT_LOGIN:
                valid = this.checkParam(SDKRuntime.getInstance().getConfigParmsInfo().getWechatAppId());
                break;
            case TYPE_TWITTER_LOGIN:
            case TYPE_DISCORD_LOGIN:
            case TYPE_INSTAGRAM_LOGIN:
                valid = true;
                break;
            case TYPE_WEIBO_LOGIN:
                // Both the app key and the redirect URL must be non-empty.
                valid = this.checkParam(SDKRuntime.getInstance().getConfigParmsInfo().getWeiboAppKey()) && this.checkParam(SDKRuntime.getInstance().getConfigParmsInfo().getWeiboRedirectUrl());
                break;
        }
        return valid;
    }

    /**
     * A type passes only when it is switched on (isLoginEnabled) and its required config is
     * present (isLoginParamsValid).
     */
    public boolean isLoginValid(LoginType type) {
        return this.isLoginEnabled(type) && this.isLoginParamsValid(type);
    }

    /**
     * Types without a case, mobile and email login among them, need no extra config and pass
     * through the default branch.
     */
    public boolean isLoginParamsValid(LoginType type) {
        Bundle info = SDKRuntime.getInstance().getReadableConfigInfo();
        boolean valid = false;
        switch (type) {
            case TYPE_FACEBOOK_LOGIN:
                // Requires API level 15 (ICE_CREAM_SANDWICH_MR1) or newer, as well as the
                // application id key in the config bundle.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1 && info.containsKey("com.facebook.sdk.ApplicationId")) {
                    valid = true;
                }
                break;
            case TYPE_WECHAT_LOGIN:
                valid = this.checkParam(SDKRuntime.getInstance().getConfigParmsInfo().getWechatAppId());
                break;
            case TYPE_QQ_LOGIN:
                valid = this.checkParam(SDKRuntime.getInstance().getConfigParmsInfo().getQqAppId());
                break;
            case TYPE_GOOGLE_LOGIN:
                // Needs both the com.google.android.gms.version key in the bundle and a non-empty
                // client id.
                if (info.containsKey("com.google.android.gms.version") && this.checkParam(SDKRuntime.getInstance().getConfigParmsInfo().getGoogleClientId())) {
                    valid = true;
                }
                break;
            case TYPE_LINE_LOGIN:
                valid = this.checkParam(SDKRuntime.getInstance().getConfigParmsInfo().getLineChannelId());
                break;
            case TYPE_WEIBO_LOGIN:
                valid = this.checkParam(SDKRuntime.getInstance().getConfigParmsInfo().getWeiboAppKey()) && this.checkParam(SDKRuntime.getInstance().getConfigParmsInfo().getWeiboRedirectUrl());
                break;
            case TYPE_GOOGLE_PLAY_GAMES_SERVICES_LOGIN:
                // Only the client id is checked here, unlike TYPE_GOOGLE_LOGIN, which also needs
                // the version key.
                valid = this.checkParam(SDKRuntime.getInstance().getConfigParmsInfo().getGoogleClientId());
                break;
            default:
                valid = true;
                break;
        }
        return valid;
    }

    /**
     * Mobile and email login bypass both the server order and the local switches. For other types
     * the server list, when present, overrides the local switch; the match is on the numeric code
     * from getLoginType.
     */
    private boolean isLoginEnabled(LoginType type) {
        if (type == LoginType.TYPE_MOBILE_LOGIN || type == LoginType.TYPE_EMAIL_LOGIN) {
            return true;
        }

        // A server-provided login order, when present, decides which login types are enabled
        List<Integer> loginOrderList = LoginOrderManager.getLoginOrderListOrNull();
        if (loginOrderList != null) {
            return loginOrderList.contains(type.getLoginType());
        }

        String switchKey = loginTypeSwitchKeys.get(type);
        // Without a server list, a type absent from loginTypeSwitchKeys, such as TYPE_LINE_LOGIN,
        // counts as disabled.
        if (switchKey == null) {
            return false;
        }

        return SDKRuntime.getInstance().getReadableConfigInfo().getBoolean(switchKey, false);
    }

    /**
     * Reports only whether a login class is registered; unlike getLoginStrategy it ignores
     * switches and config.
     */
    public boolean isModuleValid(LoginType type) {
        Class strategyClass = sLoginMap.get(type);
        return strategyClass != null && BaseLoginStrategy.class.isAssignableFrom(strategyClass);
    }

    /**
     * Types without a case give false. TYPE_WECHAT and TYPE_HUAWEI_ABROAD need both a switch and a
     * non-empty app id. TYPE_PAYSSION, TYPE_VIRTUAL and TYPE_DOUYIN use a config value or runtime
     * flag and no switch.
     */
    public boolean isPayValid(PayType type) {
        Bundle info = SDKRuntime.getInstance().getReadableConfigInfo();
        boolean valid = false;
        switch (type) {
            case TYPE_GOOGLE:
                valid = info.getBoolean("lilith_sdk_switch_p_g", false);
                break;
            case TYPE_WECHAT:
                valid = info.getBoolean("lilith_sdk_switch_p_wt", false) && this.checkParam(SDKRuntime.getInstance().getConfigParmsInfo().getWechatAppId());
                break;
            case TYPE_HUAWEI_ABROAD:
                valid = info.getBoolean("lilith_sdk_switch_p_hw", false) && this.checkParam(SDKRuntime.getInstance().getConfigParmsInfo().getHuaweiAbroadAppId());
                break;
            case TYPE_PAYSSION:
                valid = this.checkParam(SDKRuntime.getInstance().getConfigParmsInfo().getPaySsionApiKey());
                break;
            case TYPE_VIRTUAL:
                // Decided by the runtime's isPublication flag, not by the config bundle.
                valid = SDKRuntime.getInstance().isPublication();
                break;
            case TYPE_ALI:
            // Both Ali types read one switch, so turning it off disables both.
            case TYPE_ALI_ACL:
                valid = info.getBoolean("lilith_sdk_switch_p_ali", false);
                break;
            case TYPE_MY_CARD:
                valid = info.getBoolean("lilith_sdk_switch_p_my_card", false);
                break;
            case TYPE_PAYPAL:
                valid = info.getBoolean("lilith_sdk_switcher_pay_paypal", false);
                break;
            case TYPE_UNION:
                valid = info.getBoolean("lilith_sdk_switcher_pay_union", false);
                break;
            case TYPE_ALI_SIGN_CONTRACT:
                valid = info.getBoolean("lilith_sdk_switcher_pay_ali_sign_contract", false);
                break;
            case TYPE_DOUYIN:
                valid = SDKRuntime.getInstance().getConfigParmsInfo().isDouYinChannelAvailable();
                break;
        }
        return valid;
    }

    /**
     * Null and empty strings both fail, so an unset id counts as missing.
     */
    private boolean checkParam(String param) {
        return !TextUtils.isEmpty(param);
    }

    static {
        // Runs at class load, so the maps exist before any put or get.
        sLoginMap = new HashMap();
        sShareMap = new HashMap();
        sPayMap = new HashMap();
        loginTypeSwitchKeys = new HashMap();
        // isLoginEnabled reads each key with a false default, so a key absent from the bundle
        // keeps that login type off.
        loginTypeSwitchKeys.put(LoginType.TYPE_QUICK_LOGIN, "lilith_sdk_switcher_login_quick");
        loginTypeSwitchKeys.put(LoginType.TYPE_LILITH_LOGIN, "lilith_sdk_switcher_login_lilith");
        loginTypeSwitchKeys.put(LoginType.TYPE_FACEBOOK_LOGIN, "lilith_sdk_switcher_login_fb");
        loginTypeSwitchKeys.put(LoginType.TYPE_TIKTOK_LOGIN, "lilith_sdk_switcher_login_tiktok");
        loginTypeSwitchKeys.put(LoginType.TYPE_GOOGLE_LOGIN, "lilith_sdk_switcher_login_google");
        loginTypeSwitchKeys.put(LoginType.TYPE_WECHAT_LOGIN, "lilith_sdk_switcher_login_wechat");
        loginTypeSwitchKeys.put(LoginType.TYPE_QQ_LOGIN, "lilith_sdk_switcher_login_qq");
        loginTypeSwitchKeys.put(LoginType.TYPE_AUTO_LOGIN, "lilith_sdk_switcher_login_auto");
        loginTypeSwitchKeys.put(LoginType.TYPE_TWITTER_LOGIN, "lilith_sdk_switcher_login_twitter");
        loginTypeSwitchKeys.put(LoginType.TYPE_WEIBO_LOGIN, "lilith_sdk_switcher_login_weibo");
        loginTypeSwitchKeys.put(LoginType.TYPE_GOOGLE_PLAY_GAMES_SERVICES_LOGIN, "lilith_sdk_switcher_login_google_play_games_services");
        loginTypeSwitchKeys.put(LoginType.TYPE_STEAM_LOGIN, "lilith_sdk_switcher_login_steam");
    }
}
