/*
 * Turns the remote config into SDK setup: it registers login and payment strategies, fills a
 * ConfigParmsInfo, and copies switches into a Bundle. initDependencies maps login and pay type
 * constants to strategy classes in the shared DependencyManager singleton, with the set chosen by
 * the overseas flag and, for domestic builds, by SDKRuntime's cloud-game state. initConfigInfo
 * copies fields from ParkWayInfo into the given ConfigParmsInfo, then calls three private helpers
 * in a fixed order to fill report flags, overseas keys and domestic keys. initParkWaySwitch and
 * initReportJsonInfo are separate public entry points that write into a Bundle and into
 * ConfigParmsInfo. Integer switches become booleans through one shared rule: zero is off, anything
 * else is on.
 */
package com.galnotra.sdk.base.strategy;

import android.os.Bundle;
import android.text.TextUtils;

import com.galnotra.sdk.base.SDKRuntime;
import com.galnotra.sdk.base.model.ConfigParmsInfo;
import com.galnotra.sdk.base.strategy.douyin.DouYinManager;
import com.galnotra.sdk.base.strategy.login.AutoLoginStrategy;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.common.constant.PayType;
import com.galnotra.sdk.common.util.AppUtils;
import com.galnotra.sdk.core.bean.ChuanglanBean;
import com.galnotra.sdk.core.bean.MianyanConfigBean;
import com.galnotra.sdk.core.bean.ParkWayInfo;
import com.galnotra.sdk.core.bean.ReportJsonInfo;

import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Holds no fields, so its methods share no state of their own; all results go into the objects
 * passed in or into the DependencyManager singleton.
 */
public class SDKConfigManager {

    /**
     * @param isAbroad 是否海外
     * @description 根据包类型（国内/海外）初始化策略
     */
    public void initDependencies(boolean isAbroad) {
        // Auto login and the social login registered next go in for both builds. Auto login is
        // registered by Class literal, so this class refers to it at compile time; every other
        // strategy is passed as a fully qualified class name string, so this class has no
        // compile-time reference to those classes.
        DependencyManager.getInstance().put(LoginType.TYPE_AUTO_LOGIN, AutoLoginStrategy.class);
        //FaceBook快速登录
        DependencyManager.getInstance().put(LoginType.TYPE_FACEBOOK_LOGIN, "com.galnotra.sdk.base.strategy.login.facebook.FacebookLoginStrategy");
        // Each build registers only its own branch, so a login or pay type from the other branch
        // gets no entry from this method.
        if (isAbroad) {
            //海外包
            //快速登录（海外）
            DependencyManager.getInstance().put(LoginType.TYPE_QUICK_LOGIN, "com.galnotra.sdk.base.strategy.login.QuickLoginStrategy");
            //谷歌第三方登录
            DependencyManager.getInstance().put(LoginType.TYPE_GOOGLE_LOGIN, "com.galnotra.sdk.base.strategy.login.google.GoogleLoginStrategy");
            //LINE第三方登录
            DependencyManager.getInstance().put(LoginType.TYPE_LINE_LOGIN, "com.galnotra.sdk.base.strategy.login.line.LineLoginStrategy");
            //Google game services 第三方登录
            DependencyManager.getInstance().put(LoginType.TYPE_GOOGLE_PLAY_GAMES_SERVICES_LOGIN, "com.galnotra.sdk.base.strategy.login.gps.GooglePlayGamesLoginStrategy");
            //Twitter
            DependencyManager.getInstance().put(LoginType.TYPE_TWITTER_LOGIN, "com.galnotra.sdk.base.strategy.login.twitter.TwitterLoginStrategy");
            //Tiktok
            DependencyManager.getInstance().put(LoginType.TYPE_TIKTOK_LOGIN, "com.galnotra.sdk.base.strategy.login.tiktok.TikTokLoginStrategy");
            //Steam
            DependencyManager.getInstance().put(LoginType.TYPE_STEAM_LOGIN, "com.galnotra.sdk.base.strategy.login.steam.SteamLoginStrategy");
            //Discord
            DependencyManager.getInstance().put(LoginType.TYPE_DISCORD_LOGIN, "com.galnotra.sdk.base.strategy.login.discord.DiscordLoginStrategy");
            //Instagram
            DependencyManager.getInstance().put(LoginType.TYPE_INSTAGRAM_LOGIN, "com.galnotra.sdk.base.strategy.login.instagram.InstagramLoginStrategy");
            //谷歌支付
            DependencyManager.getInstance().put(PayType.TYPE_GOOGLE, "com.galnotra.sdk.base.strategy.pay.google.GooglePayStrategy");
            //MyCard支付
            DependencyManager.getInstance().put(PayType.TYPE_MY_CARD, "com.galnotra.sdk.base.strategy.pay.mycard.MyCardPayStrategy");
        } else {
            //国内包
            //微信第三方登录
            DependencyManager.getInstance().put(LoginType.TYPE_WECHAT_LOGIN, "com.galnotra.sdk.base.strategy.login.wechat.WeChatLoginStrategy");
            //QQ第三方登录
            DependencyManager.getInstance().put(LoginType.TYPE_QQ_LOGIN, "com.galnotra.sdk.base.strategy.login.qq.QQLoginStrategy");
            //微博第三方登录
            DependencyManager.getInstance().put(LoginType.TYPE_WEIBO_LOGIN, "com.galnotra.sdk.base.strategy.login.weibo.WeiboLoginStrategy");
            //虚拟支付
            DependencyManager.getInstance().put(PayType.TYPE_VIRTUAL, "com.galnotra.sdk.base.strategy.pay.virtual.VirtualPayStrategy");
            // 云游戏支付宝的支付方式
            if (SDKRuntime.getInstance().isCloudGame()) {
                // Both branches register the same TYPE_ALI key and differ only in the class name,
                // so the cloud-game state must already be set in SDKRuntime before this method
                // runs. TYPE_ALI_ACL below always gets the non-cloud class name, even in a cloud
                // game.
                DependencyManager.getInstance().put(PayType.TYPE_ALI, "com.galnotra.sdk.base.strategy.pay.alicloudgame.AliPayStrategy");
            } else {
                //支付宝支付
                DependencyManager.getInstance().put(PayType.TYPE_ALI, "com.galnotra.sdk.base.strategy.pay.ali.AliPayStrategy");
            }
            //抖音支付
            DependencyManager.getInstance().put(PayType.TYPE_DOUYIN, "com.galnotra.sdk.base.strategy.pay.douyin.DouYinPayStrategy");
            //微信支付
            DependencyManager.getInstance().put(PayType.TYPE_WECHAT, "com.galnotra.sdk.base.strategy.pay.wechat.WechatPayStrategy");
            //支付宝ACL支付
            DependencyManager.getInstance().put(PayType.TYPE_ALI_ACL, "com.galnotra.sdk.base.strategy.pay.ali.AliPayStrategy");
        }
    }

    /**
     * @param configInfo 配置信息model
     * @param parkWayInfo 配置开关model
     * @return 配置信息
     */
    public ConfigParmsInfo initConfigInfo(ConfigParmsInfo configInfo, ParkWayInfo parkWayInfo) {
        // init package info
        configInfo.setPackName(parkWayInfo.getPackInfo().getPackName());
        // Only the mianyan, chuanglan, account setting and DouYin sections are null-checked here;
        // the pack, app, base URL, captcha, meta, appsflyer, adjust, feature switch, SLS log,
        // daike and toutiao sections are dereferenced directly, so each must be non-null or the
        // call throws NullPointerException.
        configInfo.setMainUrl(parkWayInfo.getPackInfo().getMainUrl());
        configInfo.setDistributionUrl(parkWayInfo.getPackInfo().getDistributionUrl());
        // init app info
        configInfo.setAppId(parkWayInfo.getAppInfo().getAppId());
        configInfo.setGameId(parkWayInfo.getAppInfo().getGameId());
        // init platform info
        configInfo.setChannelId(parkWayInfo.getPackInfo().getChannelId());
        // init base url
        configInfo.setSdkHostUrl(parkWayInfo.getBaseUrl().getSdk());
        //sdk的ipv6线路
        configInfo.setIpv6Url(parkWayInfo.getBaseUrl().getIpv6());
        //扫码登录
        configInfo.setScanLoginUrl(parkWayInfo.getBaseUrl().getScanUrl());
        // 验证码地址
        configInfo.setCaptchaUrl(parkWayInfo.getBaseUrl().getCaptchaUrl());
        // fau地址
        configInfo.setFauUrl(parkWayInfo.getBaseUrl().getFauUrl());
        // deviceScore地址
        configInfo.setDeviceScoreUrl(parkWayInfo.getBaseUrl().getDeviceScore());
        // 登录优先级调整
        configInfo.setLoginOrderByLang(parkWayInfo.getLoginOrderByLang());

        // add sdk host list
        if (parkWayInfo.getBaseUrl().getSdkServerList() != null && parkWayInfo.getBaseUrl().getSdkServerList().size() > 0) {
            // A server list that is null or empty falls back to a one-element list holding the
            // single sdk host. For example, an empty list with sdk "h1" gives ["h1"];
            // Arrays.asList returns a fixed-size list, so callers cannot add hosts to that
            // fallback.
            configInfo.setSdkHostList(parkWayInfo.getBaseUrl().getSdkServerList());
        } else {
            configInfo.setSdkHostList(Arrays.asList(parkWayInfo.getBaseUrl().getSdk()));
        }

        configInfo.setCaptchaAppId(parkWayInfo.getCaptcha().getAppId());
        // The environment string becomes a boolean through checkEnvironmentDebug: "test" gives
        // true, while "prod", null or "" give false.
        configInfo.setParkWayEnvState(checkEnvironmentDebug(parkWayInfo.getMetaInfo().getEnvironment()));
        configInfo.setDiagnoseUrl(parkWayInfo.getBaseUrl().getDiagnose());
        configInfo.setAppFlyerToken(parkWayInfo.getAppsflyer().getDevKey());
        configInfo.setAdjustAppToken(parkWayInfo.getAdjust().getAppToken());
        // The same isDebug value is also written to the Bundle by initParkWaySwitch, so a single
        // feature switch drives both outputs.
        configInfo.setSDKDebug(getSwitchBooleanState(parkWayInfo.getFeatureSwitch().getIsDebug()));
        configInfo.setSlsLogLevel(parkWayInfo.getSlsLog().getLogLevel());
        configInfo.setShowVipEntrance(getSwitchBooleanState(parkWayInfo.getFeatureSwitch().getShowVipEntrance()));
        configInfo.setShowScanLoginEntrance(getSwitchBooleanState(parkWayInfo.getFeatureSwitch().getLoginQRCode()));
        configInfo.setDaiKeAppId(parkWayInfo.getDaike().getAppId());
        configInfo.setDaiKeSecret(parkWayInfo.getDaike().getSecret());
        configInfo.setDaiKeToken(parkWayInfo.getDaike().getToken());
        configInfo.setDaiKeEmail(parkWayInfo.getDaike().getEmail());
        // This flag uses a stricter rule than getSwitchBooleanState: only the value 1 gives true,
        // so 2 or -1 give false here even though they would count as on elsewhere.
        configInfo.setDaiKeEmail(parkWayInfo.getFeatureSwitch().getDaikeEmail() == 1);
        configInfo.setAdjustAppSecret(parkWayInfo.getAdjust().getAppSecret());

        configInfo.setToutiaoAppId(parkWayInfo.getToutiao().getAppId());

        //免验供应商列表与创蓝AppId
        MianyanConfigBean mianYanConfigBean = parkWayInfo.getMianyanConfig();
        ChuanglanBean cbConfigBean = parkWayInfo.getChuanglan(); // chuanglan: 创蓝
        // When either section is absent, null is written, so any provider list or app id already
        // held in configInfo is cleared rather than kept.
        configInfo.setMianyanProviderList((mianYanConfigBean != null) ? mianYanConfigBean.getProviderList() : null);
        configInfo.setChuanglanAppId((cbConfigBean != null) ? cbConfigBean.getAppId() : null);

        // Unlike the lines above, a missing account setting section leaves the current login
        // register type on configInfo unchanged.
        if (parkWayInfo.getAccountSettingBean() != null) {
            configInfo.setLoginRegisterType(parkWayInfo.getAccountSettingBean().getLoginRegisterType());
        }

        if (parkWayInfo.getDouYinBean() != null) {
            // Availability needs both a non-empty DouYin app id and a positive DouYinManager
            // check; with no DouYin section at all, the flag is not touched and keeps its earlier
            // value.
            configInfo.setDouYinChannelAvailable(!TextUtils.isEmpty(parkWayInfo.getDouYinBean().getAppId()) && DouYinManager.INSTANCE.douYinIsValid());
        }

        // The three helpers run for every build, whatever the overseas flag, and each fills
        // configInfo in place, so their return values are not needed. Each helper needs its own
        // nested sections to be non-null, as listed in the helper.
        initReportSwitch(configInfo, parkWayInfo);
        initAbroadConfig(configInfo, parkWayInfo);
        initDomesticConfig(configInfo, parkWayInfo);

        // Returns the same instance that was passed in, now filled, not a copy.
        return configInfo;
    }

    /**
     * Only a non-empty value that is not exactly "prod" counts as a debug environment; the match
     * is case-sensitive, so "PROD" counts as debug.
     */
    private boolean checkEnvironmentDebug(String environment) {
        return !TextUtils.isEmpty(environment) && !"prod".equals(environment);
    }

    /**
     * Maps thirteen integer report switches from the feature switch section to booleans through
     * getSwitchBooleanState. The last one is inverted in meaning: a nonzero value there turns on
     * stopping of the SLS report, not sending it.
     */
    private ConfigParmsInfo initReportSwitch(ConfigParmsInfo configInfo, ParkWayInfo parkWayInfo) {
        configInfo.setAdjustReport(getSwitchBooleanState(parkWayInfo.getFeatureSwitch().getReportAdjust())); //是否上报Adjust
        configInfo.setAdjustIndiaReport(getSwitchBooleanState(parkWayInfo.getFeatureSwitch().getReportAdjustIndia())); //adjust印度是否上报
        configInfo.setGDTReport(getSwitchBooleanState(parkWayInfo.getFeatureSwitch().getReportGdt())); //gdt是否上报
        configInfo.setTouTiaoReport(getSwitchBooleanState(parkWayInfo.getFeatureSwitch().getReportToutiao())); //toutiao是否上报
        configInfo.setAppsFlyerReport(getSwitchBooleanState(parkWayInfo.getFeatureSwitch().getReportAppsFlyer())); //appsFlyer是否上报
        configInfo.setBaiduReport(getSwitchBooleanState(parkWayInfo.getFeatureSwitch().getReportBaidu())); //百度（这边是baidu）是否上报
        configInfo.setFacebookReport(getSwitchBooleanState(parkWayInfo.getFeatureSwitch().getReportFacebook())); //facebook是否上报
        configInfo.setKuaishouReport(getSwitchBooleanState(parkWayInfo.getFeatureSwitch().getReportKuaishou())); //快手是否上报
        configInfo.setFireBaseReport(getSwitchBooleanState(parkWayInfo.getFeatureSwitch().getReportFirebase())); //firebase是否上报
        configInfo.setAdwordsReport(getSwitchBooleanState(parkWayInfo.getFeatureSwitch().getReportAdwords())); // Adwords是否上报
        configInfo.setPlayPhoneReport(getSwitchBooleanState(parkWayInfo.getFeatureSwitch().getReportPlayPhone())); // playphone是否上报
        configInfo.setSDKTraceLogReport(getSwitchBooleanState(parkWayInfo.getFeatureSwitch().getSdkSls())); //sdk的trace日志是否上报
        configInfo.setSLSStopReport(getSwitchBooleanState(parkWayInfo.getFeatureSwitch().getReportALiCP())); // 是否停止阿里云sls上报

        return configInfo;
    }

    /**
     * Writes feature switches into the given Bundle under fixed string keys through AppUtils
     * helpers, then returns the same Bundle. It reads the application context from SDKRuntime, so
     * the runtime must be set up first, and the feature switch, report and SLS log sections must
     * be non-null.
     */
    public Bundle initParkWaySwitch(Bundle config, ParkWayInfo parkWayInfo) {
        AppUtils.putBoolValueToConfig(config, "lilith_sdk_diagnose_network", parkWayInfo.getFeatureSwitch().getDiagnoseNetwork()); //是否开启网络诊断
        AppUtils.putBoolValueToConfig(config, "lilith_sdk_is_vest", parkWayInfo.getFeatureSwitch().getIsVest()); //是否马甲包
        AppUtils.putBoolValueToConfig(config, "lilith_sdk_is_vietnam", parkWayInfo.getFeatureSwitch().getIsVietnam()); // 是否越南版本
        AppUtils.putBoolValueToConfig(config, "lilith_sdk_is_vietnam_pb", parkWayInfo.getFeatureSwitch().getIsVietnamPb()); // 是否越南pb版本
        AppUtils.putBoolValueToConfig(config, "lilith_sdk_show_protocol_en", parkWayInfo.getFeatureSwitch().getShowProtocolEn()); // 是否显示英文协议
        AppUtils.putBoolValueToConfig(config, "lilith_sdk_lilith_logo", parkWayInfo.getFeatureSwitch().getShowLilithElement()); // 是否显示lilith logo
        AppUtils.putBoolValueToConfig(config, "lilith_sdk_show_ori_protocol", parkWayInfo.getFeatureSwitch().getShowOrigin()); // 翻译版本是否显示翻译的源文本
        AppUtils.putBoolValueToConfig(config, "lilith_sdk_show_term_view_by_server", parkWayInfo.getFeatureSwitch().getShowTermViewByServer()); // 是使用服务端条款接口还是默认的网页加载
        // This debug switch is also turned into the SDKDebug flag on ConfigParmsInfo by
        // initConfigInfo.
        AppUtils.putBoolValueToConfig(config, "lilith_sdk_is_debug", parkWayInfo.getFeatureSwitch().getIsDebug()); //是否开启DEBUG
        AppUtils.putBoolValueToConfig(config, "lilith_sdk_switcher_login_quick", parkWayInfo.getFeatureSwitch().getLoginQuick()); //是否开启快捷登录
        AppUtils.putBoolValueToConfig(config, "lilith_sdk_switcher_login_auto", parkWayInfo.getFeatureSwitch().getLoginAuto()); //是否开启自动登录
        AppUtils.putBoolValueToConfig(config, "lilith_sdk_switcher_hide_cancel_account", parkWayInfo.getFeatureSwitch().getHideCancelAccount()); //是否隐藏注销账号
        AppUtils.putBoolValueToConfig(config, "lilith_sdk_switcher_scan_login", parkWayInfo.getFeatureSwitch().getLoginQRCode()); //是否开启扫码登录功能
        AppUtils.putBoolValueToConfig(config, "lilith_sdk_is_far_light", parkWayInfo.getFeatureSwitch().getShowFarLight()); //是否显示远光
        AppUtils.putBoolValueToConfig(config, "lilith_sdk_show_login_exit_sec_confirm", parkWayInfo.getFeatureSwitch().getShowLoginExitSecConfirm()); //是否退出登录二次确认
        AppUtils.putBoolValueToConfig(config, "lilith_sdk_game_sls_report", parkWayInfo.getFeatureSwitch().getGameSlsReport()); //游戏内埋点是否需要上报sls
        AppUtils.putBoolValueToConfig(config, "lilith_sdk_switcher_pup_auth", parkWayInfo.getFeatureSwitch().getPupAuth()); //是否开启pup授权

        // Payment switches are written here for every build; this method does not check them
        // against the strategies registered by initDependencies.
        AppUtils.putBoolValueToConfig(config, "lilith_sdk_switch_p_g", parkWayInfo.getFeatureSwitch().getPGoogle()); //是否开启google支付
        AppUtils.putBoolValueToConfig(config, "lilith_sdk_switch_p_ali", parkWayInfo.getFeatureSwitch().getPAli()); //是否开启支付宝支付
        AppUtils.putBoolValueToConfig(config, "lilith_sdk_switch_p_hw", parkWayInfo.getFeatureSwitch().getPHuawei()); //是否开启华为支付
        AppUtils.putBoolValueToConfig(config, "lilith_sdk_switch_p_my_card", parkWayInfo.getFeatureSwitch().getPMycard()); //是否开启MyCard支付
        AppUtils.putBoolValueToConfig(config, "lilith_sdk_switch_p_wt", parkWayInfo.getFeatureSwitch().getPWechat()); //是否开启微信支付
        AppUtils.putBoolValueToConfig(config, "lilith_sdk_switcher_pay_ali_sign_contract", parkWayInfo.getFeatureSwitch().getAlipayAgreementSign()); //是否开启支付宝签约

        // Login switches are written in the same way as the payment switches above, one Bundle key
        // for each login type.
        AppUtils.putBoolValueToConfig(config, "lilith_sdk_switcher_login_qq", parkWayInfo.getFeatureSwitch().getLoginQq());
        AppUtils.putBoolValueToConfig(config, "lilith_sdk_switcher_login_weibo", parkWayInfo.getFeatureSwitch().getLoginWeibo());
        AppUtils.putBoolValueToConfig(config, "lilith_sdk_switcher_login_wechat", parkWayInfo.getFeatureSwitch().getLoginWechat());
        AppUtils.putBoolValueToConfig(config, "lilith_sdk_switcher_login_twitter", parkWayInfo.getFeatureSwitch().getLoginTwitter());
        AppUtils.putBoolValueToConfig(config, "lilith_sdk_switcher_login_google", parkWayInfo.getFeatureSwitch().getLoginGoogle());
        AppUtils.putBoolValueToConfig(config, "lilith_sdk_switcher_login_fb", parkWayInfo.getFeatureSwitch().getLoginFacebook());
        AppUtils.putBoolValueToConfig(config, "lilith_sdk_switcher_login_tiktok", parkWayInfo.getFeatureSwitch().getLoginTikTok());
        AppUtils.putBoolValueToConfig(config, "lilith_sdk_switcher_login_lilith", parkWayInfo.getFeatureSwitch().getLoginLilith());
        AppUtils.putBoolValueToConfig(config, "lilith_sdk_switcher_login_google_play_games_services", parkWayInfo.getFeatureSwitch().getLoginGooglePalyGamesServices());
        AppUtils.putBoolValueToConfig(config, "lilith_sdk_switcher_login_steam", parkWayInfo.getFeatureSwitch().getLoginSteam());

        // Unlike the switches above, the report trace level is written as an int and the SLS log
        // level as a string.
        AppUtils.putIntValueToConfig(config, "lilith_sdk_report_trac", parkWayInfo.getReport().getReportTrac());
        AppUtils.putStringValueToConfig(config, "lilith_sdk_report_log_level", parkWayInfo.getSlsLog().getLogLevel());

        // Values are copied from the app's manifest metadata with null as the default. A null
        // result skips the put, so a Bundle value already under the same key is kept.
        Integer googleGMSVersion = AppUtils.getMetaValue(SDKRuntime.getInstance().getApplicationContext(), "com.google.android.gms.version", Integer.class, null);
        if (googleGMSVersion != null) {
            config.putInt("com.google.android.gms.version", googleGMSVersion);
        }
        String facebookAppId = AppUtils.getMetaValue(SDKRuntime.getInstance().getApplicationContext(), "com.facebook.sdk.ApplicationId", String.class, null);
        if (facebookAppId != null) {
            config.putString("com.facebook.sdk.ApplicationId", facebookAppId);
        }

        return config;
    }

    /**
     * Called last by initConfigInfo. It dereferences the QQ, Weibo, WeChat, VIP service, user
     * agreement, kuaishou, GDT and feature switch sections without checks, so each must be
     * non-null.
     */
    private ConfigParmsInfo initDomesticConfig(ConfigParmsInfo configInfo, ParkWayInfo parkWayInfo) {
        String qqAppId = parkWayInfo.getQq().getQqAppId();
        //微博APP Key
        configInfo.setWeiboAppKey(parkWayInfo.getWeibo().getAppKey());
        //wechatAppId
        configInfo.setWechatAppId(parkWayInfo.getWechat().getAppId());
        //微博回调地址
        configInfo.setWeiboRedirectUrl(parkWayInfo.getWeibo().getRedirectUrl());
        //会员中心Api
        configInfo.setVipApi(parkWayInfo.getVipService().getApi());
        //会员中心WebView对应地址
        configInfo.setVipWebViewUrl(parkWayInfo.getVipService().getWeb());
        //服务条款
        configInfo.setTermUrl(parkWayInfo.getUserAgreement().getTermUrl());
        //隐私政策
        configInfo.setPrivacyUrl(parkWayInfo.getUserAgreement().getPrivacyUrl());
        //用户规则
        configInfo.setUserRuleUrl(parkWayInfo.getUserAgreement().getUserRuleUrl());
        //儿童安全网址
        configInfo.setChildrenSafetyUrl(parkWayInfo.getUserAgreement().getChildsafetyUrl());
        //个人信息收集清单
        configInfo.setPersonalInfoUrl(parkWayInfo.getUserAgreement().getPersonalInfoUrl());
        //第三方信息共享地址
        configInfo.setThirdShareInfoUrl(parkWayInfo.getUserAgreement().getThirdShareInfoUrl());
        //隐私政策概要
        configInfo.setPrivacyOutlineUrl(parkWayInfo.getUserAgreement().getPrivacyOutlineUrl());

        // The OAID section is optional: a missing section writes null as the cert, which clears
        // any earlier value.
        configInfo.setOaidCert(parkWayInfo.getOaid() != null ? parkWayInfo.getOaid().getCert() : null);
        //快手AppName
        configInfo.setKuaishouAppName(parkWayInfo.getKuaishou().getName());
        //快手AppId
        configInfo.setKuaishouAppId(parkWayInfo.getKuaishou().getAppId());
        //gdt注册ID
        configInfo.setGdtAppId(parkWayInfo.getGuangDianTong().getAppId());
        //gdt注册Key
        configInfo.setGdtAppKey(parkWayInfo.getGuangDianTong().getAppKey());
        // When the Alipay section is absent, the recommend flag and promotional text keep whatever
        // values configInfo already had.
        if (parkWayInfo.getAlipay() != null) {
            configInfo.setShowAliRecommend(parkWayInfo.getAlipay().getShowAliRecommend());
            configInfo.setAliPromotionalText(parkWayInfo.getAlipay().getAliPromotionalText());
        }
        // Uses the shared rule, where any nonzero value makes bind or real-name verification
        // forced.
        configInfo.setForceBindOrRealName(getSwitchBooleanState(parkWayInfo.getFeatureSwitch().getIsForceBindOrRealName()));

        // 去掉"tencent"前缀得到QQ AppId
        if (!TextUtils.isEmpty(qqAppId)) {
            // The pattern needs the whole string to be "tencent" followed by at least one
            // non-whitespace character. For example, "tencent12345" stores "12345". Both "tencent"
            // alone and "12345" without the prefix fail to match, so no QQ app id is set and the
            // earlier value stays.
            Pattern pattern = Pattern.compile("^tencent(\\S+)$");
            Matcher matcher = pattern.matcher(qqAppId);
            if (matcher.matches()) {
                String qqId = matcher.group(1);
                if (!TextUtils.isEmpty(qqId)) {
                    configInfo.setQqAppId(qqId);
                }
            }
        }

        return configInfo;
    }

    /**
     * The Line section is the only one null-checked here; the Google, Facebook, Huawei, Twitter
     * share, Twitter login and TikTok sections must all be non-null.
     */
    private ConfigParmsInfo initAbroadConfig(ConfigParmsInfo configInfo, ParkWayInfo parkWayInfo) {
        //google
        configInfo.setGoogleClientId(parkWayInfo.getGoogle().getClientId());

        //Line
        if (parkWayInfo.getLine() != null) {
            configInfo.setLineChannelId(parkWayInfo.getLine().getChannelId());
        }

        //Facebook
        configInfo.setFacebookAppInviteUrl(parkWayInfo.getFacebook().getAppInviteUrl());

        //Huawei
        configInfo.setHuaweiAbroadAppId(parkWayInfo.getHuawei().getAbroadAppId());

        //Twitter
        configInfo.setTwitterConsumerKey(parkWayInfo.getTwitterShare().getConsumerKey());
        // The consumer key and secret come from the share section, while the callback URL below
        // comes from the separate login section.
        configInfo.setTwitterConsumerSecret(parkWayInfo.getTwitterShare().getConsumerSecret());

        //Twitter Login
        configInfo.setTwitterCallbackUrl(parkWayInfo.getTwitterLogin().getCallbackUrl());

        //Tiktok
        configInfo.setTictokAppkey(parkWayInfo.getTiktok().getClientKey());

        return configInfo;
    }

    /**
     * Copies five report mappings from ReportJsonInfo onto configInfo. It is not called by
     * initConfigInfo, so callers run it on their own, and any earlier mappings are replaced, null
     * ones included.
     */
    public void initReportJsonInfo(ConfigParmsInfo configInfo, ReportJsonInfo reportJsonInfo) {
        configInfo.setAdjustReportJsonInfoMap(reportJsonInfo.getAdjustReportJsonInfoMap());
        configInfo.setAppFlyerReportMap(reportJsonInfo.getAppFlyerReportMap());
        configInfo.setFaceBookReportJson(reportJsonInfo.getFaceBookReportJson());
        configInfo.setFireBaseReportJsonInfoMap(reportJsonInfo.getFireBaseReportJsonInfoMap());
        configInfo.setKuaishouReportMap(reportJsonInfo.getKuaishouReportMap());
    }

    /**
     * Any nonzero value, negative ones included, counts as on: 0 gives false, while 1, 2 and -1
     * all give true.
     */
    private boolean getSwitchBooleanState(int state) {
        return state != 0;
    }
}
