/*
 * Holds one SDK configuration as a serializable bean that callers fill through setters and read
 * through getters. It keeps strings for identifiers, keys and page addresses, booleans for
 * reporting and entrance switches, and one list plus four concurrent maps for structured values.
 * Most accessors pass the field through unchanged. A few derive their answer instead:
 * getSlsLogLevel parses text into an int, isShowAliRecommend and isForbiddenLoginOrRegister map a
 * stored code onto a boolean, and setVipApi rewrites its input before storing it. The collection
 * setters merge into containers created with the object, so repeated calls accumulate entries
 * instead of replacing them.
 */
package com.galnotra.sdk.base.model;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * No constructor is declared, so the implicit no-argument one yields an object holding only the
 * field initializers below. Every other value arrives later through a setter, one field at a time
 * and in any order. Apart from setVipApi and the null checks in the collection setters, each
 * setter stores exactly what it receives, including null.
 */
public class ConfigParmsInfo implements Serializable {

    /**
     * Java serialization compares this number when reading a stored instance back. Keeping it
     * unchanged when fields are added lets instances serialized before the change still load,
     * while changing it makes them fail with InvalidClassException.
     */
    private static final long serialVersionUID = 7142387225042156886L;
    /**
     * This group and the three policy addresses below start as empty strings, so their getters
     * return "" rather than null until a setter runs. A setter given null does store null, so
     * callers that use these values directly can still get null after such a call.
     */
    private String channelId = "";
    private String packName = "";
    private String mainUrl = "";
    private String distributionUrl = "";
    private String appId = "";
    private String gameId = "";
    private String sdkHostUrl = "";
    /**
     * Created once here; setSdkHostList only appends to it, so getSdkHostList hands out the same
     * instance for the object's whole life. A reference a caller already holds therefore also
     * shows entries added later.
     */
    private List<String> sdkHostList = new ArrayList<>();
    private String diagnoseUrl = "";
    private String ipv6Url = "";
    private String  scanLoginUrl = "";
    private String captchaUrl = "";
    private String fauUrl = "";
    private String deviceScoreUrl = "";
    private String captchaAppId = "";

    private String privacyUrl = "";
    private String termUrl = "";
    private String userRuleUrl = "";
    /**
     * Unlike the addresses above, this and the next three have no initializer and read as null
     * until set.
     */
    private String childrenSafetyUrl;
    private String personalInfoUrl;
    private String thirdShareInfoUrl;
    private String privacyOutlineUrl;

    /**
     * The four report maps are final and never null, and their setters merge into them through
     * putAll. ConcurrentHashMap rejects null keys and values, so a merge whose source holds either
     * throws NullPointerException, and entries copied before the failing one stay in the map. The
     * inner HashMap values here are stored by reference and are not themselves concurrent.
     */
    private final Map<String, HashMap<String, String>> adjustReportJsonInfoMap = new ConcurrentHashMap<>();
    private final Map<String, String> fireBaseReportJsonInfoMap = new ConcurrentHashMap<>();
    /**
     * Kept as an unparsed string, null by default; setFaceBookReportJson and getFaceBookReportJson
     * store and return it as given, under a method name that differs from the field name.
     */
    private String faceBookReportJsonString;
    private final Map<String, String> kuaishouReportMap = new ConcurrentHashMap<>();
    private final Map<String, String> appFlayerReportMap = new ConcurrentHashMap<>();
    private String appFlyerToken = "";

    /**
     * Null until setVipApi runs; after any call it holds a string, possibly "", and never null.
     */
    private String vipApi;                  // vip接口地址（去掉 https:// 前缀）
    private String vipWebViewUrl;           // vip webView父URL

    @Deprecated
    private String daiKeAppId;    //已废弃的配置
    @Deprecated
    private String daiKeEmail;    //已废弃的配置
    @Deprecated
    private String daiKeSecret;   //已废弃的配置
    @Deprecated
    private String daiKeToken;    //已废弃的配置
    @Deprecated
    private boolean isDaiKeEmail = false;       //是否走待开发票邮箱判断

    /**
     * These keys and ids, down to the list below, have no initializer and no checks, so each
     * getter returns null until its setter runs.
     */
    private String facebookAppId;           // facebook
    private String facebookAppInviteUrl;    // facebook appInivte 邀请url
    private String facebookAppSecret;       // facebook appSecret
    private String tictokAppkey;            // 抖音key
    private String googleConversionId;      // google 转化ID
    private String oaidCert;
    private String googleLabelInstall;      // google launch安装转化
    private String googleLabelLaunch;       // google launch激活转化
    private String googleLabelPurchase;     //google 内购转化
    private String googleClientId;          // google登陆key
    private String googleGameId;            // google gameId
    private String googleLoginType;         // google 登录类型
    private String googlePublicKey;
    private String gdtAppId;                //广点通AppId
    private String gdtAppKey;               // 广点通AppKey
    private String huaweiAbroadAppId;       // 华为海外应用ID
    private String lineChannelId;
    private String environment;
    private String stage;
    private String paySsionApiKey;          // PaySsion 支付 apiKey
    private String paySsionSecretKey;
    private String qqAppId;                 // qq appId
    private String wechatAppId;             // 微信appId
    private String weiboAppKey;             // 微博appKey
    private String weiboRedirectUrl;        // 微博回调地址
    private String toutiaoAppId;            //今日头条Appkey
    private String twitterConsumerKey;      // twitter consumerKey
    private String twitterConsumerSecret;   // twitter consumerSecret
    private String twitterCallbackUrl;      //twitter authCallback
    private String adjustAppSecret;         //安卓客户端 adjust 的 app_Secret
    private String adjustAppToken;          //安卓客户端 adjust 的 app_Token
    private String adjustActivation;        // adjust activation
    private String kuaishouAppId;           // 快手的APPID
    private String kuaishouAppName;         // 快手的 applicationName
    private String slsLogLevel = "0";       // sls上报日志的阈值，解析失败或为空时按0处理
    private boolean isParkWayEnvState;
    private String aliPromotionalText;      // 阿里推广文案
    private String showAliRecommend = "0";     // 是否显示阿里推广，"1"为显示
    /**
     * Null until setMianyanProviderList stores a reference. The list is not copied, so later
     * changes the caller makes to it show up through getMianyanProviderList.
     */
    private List<Integer> mianyanProviderList;  //免密登录对应的运营商列表
    private String chuanglanAppId;   //创蓝 AppId
    /**
     * There is no getter for the raw code; other code reads it only through
     * isForbiddenLoginOrRegister.
     */
    private int loginRegisterType=0;//登录注册开关，值为1或2时禁止登录注册
    private boolean isDouYinChannel=false;//抖音渠道标志
    /**
     * Null until setLoginOrderByLang runs, and stored by reference. Nothing in this class checks
     * its keys or the integers in its lists.
     */
    private Map<String, List<Integer>> loginOrderByLang;

    public String getOaidCert() {
        return oaidCert;
    }

    public void setOaidCert(String oaidCert) {
        this.oaidCert = oaidCert;
    }

    /**
     * Reads the isDouYinChannel field, whose accessor pair uses the name DouYinChannelAvailable
     * rather than the field name; the flag starts false.
     */
    public boolean isDouYinChannelAvailable() {
        return isDouYinChannel;
    }

    public void setDouYinChannelAvailable(boolean douYinChannel) {
        isDouYinChannel = douYinChannel;
    }

    public Map<String, List<Integer>> getLoginOrderByLang() {
        return loginOrderByLang;
    }

    public void setLoginOrderByLang(Map<String, List<Integer>> loginOrderByLang) {
        this.loginOrderByLang = loginOrderByLang;
    }

    public String getDeviceScoreUrl() {
        return deviceScoreUrl;
    }

    public void setDeviceScoreUrl(String deviceScoreUrl) {
        this.deviceScoreUrl = deviceScoreUrl;
    }

    public String getFauUrl() {
        return fauUrl;
    }

    public void setFauUrl(String fauUrl) {
        this.fauUrl = fauUrl;
    }

    /**
     * Only the codes 1 and 2 count as forbidden; the default 0, negatives and any other value such
     * as 3 return false. For example, setLoginRegisterType(2) makes this true, and a later
     * setLoginRegisterType(0) turns it back to false.
     */
    public boolean isForbiddenLoginOrRegister(){
        if(loginRegisterType == 1 || loginRegisterType == 2){
            return true;
        }
        else {
            return false;
        }
    }

    /**
     * Stores the raw code without checking it; the forbidden test happens at read time, so the
     * latest call decides the result.
     */
    public void setLoginRegisterType(int loginRegisterType) {
        this.loginRegisterType = loginRegisterType;
    }

    /**
     * Null or "" returns false before equals runs, which also keeps a null field from throwing.
     * Otherwise the match is exact: "1" gives true, while " 1", "01" or "true" give false. The
     * default "0" gives false.
     */
    public boolean isShowAliRecommend() {
        if (TextUtils.isEmpty(showAliRecommend)) {
            return false;
        }
        return showAliRecommend.equals("1");
    }

    public void setShowAliRecommend(String showAliRecommend) {
        this.showAliRecommend = showAliRecommend;
    }

    public String getAliPromotionalText() {
        return aliPromotionalText;
    }

    public void setAliPromotionalText(String aliPromotionalText) {
        this.aliPromotionalText = aliPromotionalText;
    }

    public String getMainUrl() {
        return mainUrl;
    }

    public void setMainUrl(String mainUrl) {
        this.mainUrl = mainUrl;
    }

    public String getDistributionUrl() {
        return distributionUrl;
    }

    public void setDistributionUrl(String distributionUrl) {
        this.distributionUrl = distributionUrl;
    }

    public List<Integer> getMianyanProviderList() {
        return mianyanProviderList;
    }

    public void setMianyanProviderList(List<Integer> mianyanProviderList) {
        this.mianyanProviderList = mianyanProviderList;
    }

    public String getChuanglanAppId() {
        return chuanglanAppId;
    }

    public void setChuanglanAppId(String chuanglanAppId) {
        this.chuanglanAppId = chuanglanAppId;
    }

    /**
     * Parses on every call rather than caching the result. Null or "" returns 0 without parsing.
     * Text such as "3" returns 3, and "-1" returns -1 because negatives are not filtered. Text
     * that Integer.parseInt rejects, such as "3.5", " 3" or "99999999999" beyond int range, throws
     * NumberFormatException; that exception is caught, printed as a stack trace and turned into 0.
     */
    public int getSlsLogLevel() {
        if (TextUtils.isEmpty(slsLogLevel)) {
            return 0;
        }
        try {
            return Integer.parseInt(slsLogLevel);
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Takes text, not an int, so invalid values are accepted here and only resolved when
     * getSlsLogLevel reads them.
     */
    public void setSlsLogLevel(String slsLogLevel) {
        this.slsLogLevel = slsLogLevel;
    }

    public boolean isParkWayEnvState() {
        return isParkWayEnvState;
    }

    public void setParkWayEnvState(boolean ParkWayEnvState) {
        isParkWayEnvState = ParkWayEnvState;
    }

    /**
     * These flags sit among the methods but are ordinary instance fields initialised to false.
     * Java lets methods anywhere in the class body use fields declared later, so their placement
     * does not matter.
     */
    private boolean isSDKDebug = false;     // 是否开启debug模式
    private boolean isShowVipEntrance = false; //是否显示vip入口（包括H5界面、弹窗等Vip呈现形式）

    private boolean isShowScanLoginEntrance = false;//是否显示扫码登录入口

    public boolean isSDKDebug() {
        return isSDKDebug;
    }

    public void setSDKDebug(boolean SDKDebug) {
        isSDKDebug = SDKDebug;
    }

    /**
     * Each report switch starts false and changes only through its setter; this class itself reads
     * them only in their getters and in toString.
     */
    private boolean isAdjustReport = false;
    private boolean isAdjustIndiaReport = false;
    private boolean isGDTReport = false;
    private boolean isTouTiaoReport = false;
    private boolean isAppsFlyerReport = false;
    private boolean isBaiduReport = false;
    private boolean isFacebookReport = false;
    private boolean isKuaishouReport = false;
    private boolean isFireBaseReport = false;
    private boolean isAdwordsReport = false;

    public boolean isAdwordsReport() {
        return isAdwordsReport;
    }

    public void setAdwordsReport(boolean adwordsReport) {
        isAdwordsReport = adwordsReport;
    }

    public boolean isPlayPhoneReport() {
        return isPlayPhoneReport;
    }

    public void setPlayPhoneReport(boolean playPhoneReport) {
        isPlayPhoneReport = playPhoneReport;
    }

    /**
     * Declared after the accessors that use it, which Java allows for instance fields referenced
     * inside methods.
     */
    private boolean isPlayPhoneReport = false;

    private boolean isSDKTraceLogReport = false;    //是否开启sdkTraceLog的log上报

    public boolean isSLSStopReport() {
        return isSLSStopReport;
    }

    public void setSLSStopReport(boolean SLSStopReport) {
        isSLSStopReport = SLSStopReport;
    }

    private boolean isSLSStopReport = false;    //是否停止log上报SLS

    public boolean isSDKTraceLogReport() {
        return isSDKTraceLogReport;
    }

    public void setSDKTraceLogReport(boolean SDKTraceLogReport) {
        isSDKTraceLogReport = SDKTraceLogReport;
    }

    public boolean isAdjustReport() {
        return isAdjustReport;
    }

    public void setAdjustReport(boolean adjustReport) {
        isAdjustReport = adjustReport;
    }

    public boolean isGDTReport() {
        return isGDTReport;
    }

    public void setGDTReport(boolean GDTReport) {
        isGDTReport = GDTReport;
    }

    public boolean isTouTiaoReport() {
        return isTouTiaoReport;
    }

    public void setTouTiaoReport(boolean touTiaoReport) {
        isTouTiaoReport = touTiaoReport;
    }

    public boolean isAppsFlyerReport() {
        return isAppsFlyerReport;
    }

    public void setAppsFlyerReport(boolean appsFlyerReport) {
        isAppsFlyerReport = appsFlyerReport;
    }

    public boolean isBaiduReport() {
        return isBaiduReport;
    }

    public void setBaiduReport(boolean baiduReport) {
        isBaiduReport = baiduReport;
    }

    public boolean isFacebookReport() {
        return isFacebookReport;
    }

    public void setFacebookReport(boolean facebookReport) {
        isFacebookReport = facebookReport;
    }

    public boolean isKuaishouReport() {
        return isKuaishouReport;
    }

    public void setKuaishouReport(boolean kuaishouReport) {
        isKuaishouReport = kuaishouReport;
    }

    public boolean isFireBaseReport() {
        return isFireBaseReport;
    }

    public void setFireBaseReport(boolean fireBaseReport) {
        isFireBaseReport = fireBaseReport;
    }

    public String getAppFlyerToken() {
        return appFlyerToken;
    }

    public void setAppFlyerToken(String appFlyerToken) {
        this.appFlyerToken = appFlyerToken;
    }

    public String getKuaishouAppId() {
        return kuaishouAppId;
    }

    public void setKuaishouAppId(String kuaishouAppId) {
        this.kuaishouAppId = kuaishouAppId;
    }

    public String getKuaishouAppName() {
        return kuaishouAppName;
    }

    public void setKuaishouAppName(String kuaishouAppName) {
        this.kuaishouAppName = kuaishouAppName;
    }

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public String getPackName() {
        return packName;
    }

    public void setPackName(String packName) {
        this.packName = packName;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getGameId() {
        return gameId;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    public String getSdkHostUrl() {
        return sdkHostUrl;
    }

    public void setSdkHostUrl(String sdkHostUrl) {
        this.sdkHostUrl = sdkHostUrl;
    }

    public String getCaptchaUrl() {
        return captchaUrl;
    }

    public void setCaptchaUrl(String captchaUrl) {
        this.captchaUrl = captchaUrl;
    }

    public String getIpv6Url() {
        return ipv6Url;
    }

    public void setIpv6Url(String ipv6Url) {
        this.ipv6Url = ipv6Url;
    }

    public String getDiagnoseUrl() {
        return diagnoseUrl;
    }

    public void setDiagnoseUrl(String diagnoseUrl) {
        this.diagnoseUrl = diagnoseUrl;
    }

    public String getCaptchaAppId() {
        return captchaAppId;
    }

    public void setCaptchaAppId(String captchaAppId) {
        this.captchaAppId = captchaAppId;
    }

    public String getPrivacyUrl() {
        return privacyUrl;
    }

    public void setPrivacyUrl(String privacyUrl) {
        this.privacyUrl = privacyUrl;
    }

    public String getTermUrl() {
        return termUrl;
    }

    public void setTermUrl(String termUrl) {
        this.termUrl = termUrl;
    }

    public String getUserRuleUrl() {
        return userRuleUrl;
    }

    public void setUserRuleUrl(String userRuleUrl) {
        this.userRuleUrl = userRuleUrl;
    }

    public String getVipApi() {
        return vipApi;
    }

    public void setVipApi(String vipApi) {
        this.vipApi = (!TextUtils.isEmpty(vipApi) && vipApi.contains("https://")) ? vipApi.replaceAll("https://", "") : "";
    }

    public String getVipWebViewUrl() {
        return vipWebViewUrl;
    }

    public void setVipWebViewUrl(String vipWebViewUrl) {
        this.vipWebViewUrl = vipWebViewUrl;
    }

    public String getDaiKeAppId() {
        return daiKeAppId;
    }

    public void setDaiKeAppId(String daiKeAppId) {
        this.daiKeAppId = daiKeAppId;
    }

    public String getDaiKeEmail() {
        return daiKeEmail;
    }

    public void setDaiKeEmail(String daiKeEmail) {
        this.daiKeEmail = daiKeEmail;
    }

    public String getDaiKeSecret() {
        return daiKeSecret;
    }

    public void setDaiKeSecret(String daiKeSecret) {
        this.daiKeSecret = daiKeSecret;
    }

    public String getDaiKeToken() {
        return daiKeToken;
    }

    public void setDaiKeToken(String daiKeToken) {
        this.daiKeToken = daiKeToken;
    }

    public String getFacebookAppId() {
        return facebookAppId;
    }

    public void setFacebookAppId(String facebookAppId) {
        this.facebookAppId = facebookAppId;
    }

    public String getFacebookAppInviteUrl() {
        return facebookAppInviteUrl;
    }

    public void setFacebookAppInviteUrl(String facebookAppInviteUrl) {
        this.facebookAppInviteUrl = facebookAppInviteUrl;
    }

    public String getFacebookAppSecret() {
        return facebookAppSecret;
    }

    public void setFacebookAppSecret(String facebookAppSecret) {
        this.facebookAppSecret = facebookAppSecret;
    }

    public String getGoogleConversionId() {
        return googleConversionId;
    }

    public void setGoogleConversionId(String googleConversionId) {
        this.googleConversionId = googleConversionId;
    }

    public String getGoogleLabelInstall() {
        return googleLabelInstall;
    }

    public void setGoogleLabelInstall(String googleLabelInstall) {
        this.googleLabelInstall = googleLabelInstall;
    }

    public String getGoogleLabelLaunch() {
        return googleLabelLaunch;
    }

    public void setGoogleLabelLaunch(String googleLabelLaunch) {
        this.googleLabelLaunch = googleLabelLaunch;
    }

    public String getGoogleLabelPurchase() {
        return googleLabelPurchase;
    }

    public void setGoogleLabelPurchase(String googleLabelPurchase) {
        this.googleLabelPurchase = googleLabelPurchase;
    }

    public String getGoogleClientId() {
        return googleClientId;
    }

    public void setGoogleClientId(String googleClientId) {
        this.googleClientId = googleClientId;
    }

    public String getLineChannelId() {
        return lineChannelId;
    }

    public void setLineChannelId(String lineChannelId) {
        this.lineChannelId = lineChannelId;
    }

    public String getGoogleGameId() {
        return googleGameId;
    }

    public void setGoogleGameId(String googleGameId) {
        this.googleGameId = googleGameId;
    }

    public String getGoogleLoginType() {
        return googleLoginType;
    }

    public void setGoogleLoginType(String googleLoginType) {
        this.googleLoginType = googleLoginType;
    }

    public String getGooglePublicKey() {
        return googlePublicKey;
    }

    public void setGooglePublicKey(String googlePublicKey) {
        this.googlePublicKey = googlePublicKey;
    }

    public String getTictokAppkey() {
        return tictokAppkey;
    }

    public void setTictokAppkey(String tictokAppkey) {
        this.tictokAppkey = tictokAppkey;
    }

    public String getGdtAppId() {
        return gdtAppId;
    }

    public void setGdtAppId(String gdtAppId) {
        this.gdtAppId = gdtAppId;
    }

    public String getGdtAppKey() {
        return gdtAppKey;
    }

    public void setGdtAppKey(String gdtAppKey) {
        this.gdtAppKey = gdtAppKey;
    }

    public String getHuaweiAbroadAppId() {
        return huaweiAbroadAppId;
    }

    public void setHuaweiAbroadAppId(String huaweiAbroadAppId) {
        this.huaweiAbroadAppId = huaweiAbroadAppId;
    }

    public String getEnvironment() {
        return environment;
    }

    public void setEnvironment(String environment) {
        this.environment = environment;
    }

    public String getStage() {
        return stage;
    }

    public void setStage(String stage) {
        this.stage = stage;
    }

    public String getPaySsionApiKey() {
        return paySsionApiKey;
    }

    public void setPaySsionApiKey(String paySsionApiKey) {
        this.paySsionApiKey = paySsionApiKey;
    }

    public String getPaySsionSecretKey() {
        return paySsionSecretKey;
    }

    public void setPaySsionSecretKey(String paySsionSecretKey) {
        this.paySsionSecretKey = paySsionSecretKey;
    }

    public String getQqAppId() {
        return qqAppId;
    }

    public void setQqAppId(String qqAppId) {
        this.qqAppId = qqAppId;
    }

    public String getWechatAppId() {
        return wechatAppId;
    }

    public void setWechatAppId(String wechatAppId) {
        this.wechatAppId = wechatAppId;
    }

    public String getWeiboAppKey() {
        return weiboAppKey;
    }

    public void setWeiboAppKey(String weiboAppKey) {
        this.weiboAppKey = weiboAppKey;
    }

    public String getWeiboRedirectUrl() {
        return weiboRedirectUrl;
    }

    public void setWeiboRedirectUrl(String weiboRedirectUrl) {
        this.weiboRedirectUrl = weiboRedirectUrl;
    }

    public String getToutiaoAppId() {
        return toutiaoAppId;
    }

    public void setToutiaoAppId(String toutiaoAppId) {
        this.toutiaoAppId = toutiaoAppId;
    }

    public String getTwitterConsumerKey() {
        return twitterConsumerKey;
    }

    public void setTwitterConsumerKey(String twitterConsumerKey) {
        this.twitterConsumerKey = twitterConsumerKey;
    }

    public String getTwitterConsumerSecret() {
        return twitterConsumerSecret;
    }

    public void setTwitterConsumerSecret(String twitterConsumerSecret) {
        this.twitterConsumerSecret = twitterConsumerSecret;
    }

    public String getTwitterCallbackUrl() {
        return twitterCallbackUrl;
    }

    public void setTwitterCallbackUrl(String twitterCallbackUrl) {
        this.twitterCallbackUrl = twitterCallbackUrl;
    }

    public String getAdjustAppSecret() {
        return adjustAppSecret;
    }

    public void setAdjustAppSecret(String adjustAppSecret) {
        this.adjustAppSecret = adjustAppSecret;
    }

    public String getAdjustAppToken() {
        return adjustAppToken;
    }

    public void setAdjustAppToken(String adjustAppToken) {
        this.adjustAppToken = adjustAppToken;
    }

    public String getAdjustActivation() {
        return adjustActivation;
    }

    public void setAdjustActivation(String adjustActivation) {
        this.adjustActivation = adjustActivation;
    }

    public boolean isDaiKeEmail() {
        return isDaiKeEmail;
    }

    /**
     * Overloads setDaiKeEmail(String) by parameter type. A boolean argument sets isDaiKeEmail
     * here, a String argument sets the daiKeEmail text field, and the two values stay independent
     * of each other.
     */
    public void setDaiKeEmail(boolean daiKeEmail) {
        isDaiKeEmail = daiKeEmail;
    }

    public boolean isAdjustIndiaReport() {
        return isAdjustIndiaReport;
    }

    public void setAdjustIndiaReport(boolean adjustIndiaReport) {
        isAdjustIndiaReport = adjustIndiaReport;
    }

    /**
     * Returns the live list, not a copy; adding or removing through the result changes this
     * object's state directly.
     */
    public List<String> getSdkHostList() {
        return sdkHostList;
    }

    /**
     * Appends instead of replacing, so earlier entries stay and duplicates are kept: two calls
     * with ["a"] leave ["a", "a"]. A null argument is ignored and an empty list changes nothing,
     * so this setter cannot clear the list.
     */
    public void setSdkHostList(List<String> sdkHostList) {
        if(sdkHostList != null) {
            this.sdkHostList.addAll(sdkHostList);
        }
    }

    public boolean isForceBindOrRealName() {
        return isForceBindOrRealName;
    }

    public void setForceBindOrRealName(boolean isForceBindOrRealName) {
        this.isForceBindOrRealName = isForceBindOrRealName;
    }

    private boolean isForceBindOrRealName = false;      // 是否强制绑定或者实名认证


    /**
     * Returns the live map. Callers can put or remove entries directly, and a caller holding it
     * sees entries merged in later by setAdjustReportJsonInfoMap.
     */
    public Map<String, HashMap<String, String>> getAdjustReportJsonInfoMap() {
        return adjustReportJsonInfoMap;
    }

    /**
     * Merges rather than replaces: keys already present get the new value and other keys stay.
     * Starting from {a=m1}, merging {a=m2, b=m3} leaves {a=m2, b=m3}, and a later merge of {}
     * leaves it unchanged. A null argument is skipped.
     */
    public void setAdjustReportJsonInfoMap(Map<String, HashMap<String, String>> adjustReportJsonInfoMap) {
        if(adjustReportJsonInfoMap != null){
            this.adjustReportJsonInfoMap.putAll(adjustReportJsonInfoMap);
        }
    }

    public Map<String, String> getFireBaseReportJsonInfoMap() {
        return fireBaseReportJsonInfoMap;
    }

    /**
     * Follows the same merge rule as adjustReportJsonInfoMap. A null argument is skipped and
     * existing keys are overwritten, while a source holding a null key or value throws
     * NullPointerException.
     */
    public void setFireBaseReportJsonInfoMap(Map<String, String> fireBaseReportJsonInfoMap) {
        if(fireBaseReportJsonInfoMap != null) {
            this.fireBaseReportJsonInfoMap.putAll(fireBaseReportJsonInfoMap);
        }
    }

    public String getFaceBookReportJson() {
        return faceBookReportJsonString;
    }

    public void setFaceBookReportJson(String faceBookReportJsonString) {
        this.faceBookReportJsonString = faceBookReportJsonString;
    }

    public Map<String, String> getKuaishouReportMap() {
        return kuaishouReportMap;
    }

    /**
     * Merges into kuaishouReportMap with the same rules. No method here removes keys, so entries
     * from earlier calls persist unless a caller removes them through the getter's live map.
     */
    public void setKuaishouReportMap(Map<String, String> kuaishouReportMap) {
        if(kuaishouReportMap != null) {
            this.kuaishouReportMap.putAll(kuaishouReportMap);
        }
    }


    /**
     * The getter and setter say AppFlyer while the field is appFlayerReportMap; all three refer to
     * the same single map, which the getter returns live.
     */
    public Map<String, String> getAppFlyerReportMap() {
        return appFlayerReportMap;
    }

    /**
     * A null argument is skipped and a non-null one is merged key by key, so values for new keys
     * are added and values for existing keys are overwritten.
     */
    public void setAppFlyerReportMap(Map<String, String> appFlayerReportMap) {
        if(appFlayerReportMap != null) {
            this.appFlayerReportMap.putAll(appFlayerReportMap);
        }
    }

    public String getChildrenSafetyUrl() {
        return childrenSafetyUrl;
    }

    public void setChildrenSafetyUrl(String childrenSafetyUrl) {
        this.childrenSafetyUrl = childrenSafetyUrl;
    }

    public String getPersonalInfoUrl() {
        return personalInfoUrl;
    }

    public void setPersonalInfoUrl(String personalInfoUrl) {
        this.personalInfoUrl = personalInfoUrl;
    }

    public String getThirdShareInfoUrl() {
        return thirdShareInfoUrl;
    }

    public void setThirdShareInfoUrl(String thirdShareInfoUrl) {
        this.thirdShareInfoUrl = thirdShareInfoUrl;
    }

    public String getPrivacyOutlineUrl() {
        return privacyOutlineUrl;
    }

    public void setPrivacyOutlineUrl(String privacyOutlineUrl) {
        this.privacyOutlineUrl = privacyOutlineUrl;
    }

    public boolean isShowVipEntrance() {
        return isShowVipEntrance;
    }

    public void setShowVipEntrance(boolean showVipEntrance) {
        isShowVipEntrance = showVipEntrance;
    }

    public String getScanLoginUrl() {
        return scanLoginUrl;
    }

    public void setScanLoginUrl(String scanLoginUrl) {
        this.scanLoginUrl = scanLoginUrl;
    }
    public boolean isShowScanLoginEntrance() {
        return isShowScanLoginEntrance;
    }

    public void setShowScanLoginEntrance(boolean showScanLoginEntrance) {
        isShowScanLoginEntrance = showScanLoginEntrance;
    }

    /**
     * Builds the text on each call from the current field values. Maps and the host list print
     * through their own toString, and null fields print as "null". Several fields, among them
     * mainUrl, distributionUrl, captchaUrl, scanLoginUrl, slsLogLevel, loginRegisterType and
     * loginOrderByLang, do not appear, so the output is not a full dump of the object.
     */
    @Override
    public String toString() {
        return "ConfigParmsInfo{" +
                "channelId='" + channelId + '\'' +
                ", packName='" + packName + '\'' +
                ", appId='" + appId + '\'' +
                ", gameId='" + gameId + '\'' +
                ", sdkHostUrl='" + sdkHostUrl + '\'' +
                ", sdkHostList=" + sdkHostList +
                ", diagnoseUrl='" + diagnoseUrl + '\'' +
                ", captchaAppId='" + captchaAppId + '\'' +
                ", privacyUrl='" + privacyUrl + '\'' +
                ", termUrl='" + termUrl + '\'' +
                ", userRuleUrl='" + userRuleUrl + '\'' +
                ", childrenSafetyUrl='" + childrenSafetyUrl + '\'' +
                ", personalInfoUrl='" + personalInfoUrl + '\'' +
                ", thirdShareInfoUrl='" + thirdShareInfoUrl + '\'' +
                ", privacyOutlineUrl='" + privacyOutlineUrl + '\'' +
                ", adjustReportJsonInfoMap=" + adjustReportJsonInfoMap +
                ", fireBaseReportJsonInfoMap=" + fireBaseReportJsonInfoMap +
                ", faceBookReportJsonString='" + faceBookReportJsonString + '\'' +
                ", kuaishouReportMap=" + kuaishouReportMap +
                ", appFlayerReportMap=" + appFlayerReportMap +
                ", appFlyerToken='" + appFlyerToken + '\'' +
                ", vipApi='" + vipApi + '\'' +
                ", vipWebViewUrl='" + vipWebViewUrl + '\'' +
                ", daiKeAppId='" + daiKeAppId + '\'' +
                ", daiKeEmail='" + daiKeEmail + '\'' +
                ", daiKeSecret='" + daiKeSecret + '\'' +
                ", daiKeToken='" + daiKeToken + '\'' +
                ", isDaiKeEmail=" + isDaiKeEmail +
                ", tictokAppkey='" + tictokAppkey + '\'' +
                ", facebookAppId='" + facebookAppId + '\'' +
                ", facebookAppInviteUrl='" + facebookAppInviteUrl + '\'' +
                ", facebookAppSecret='" + facebookAppSecret + '\'' +
                ", googleConversionId='" + googleConversionId + '\'' +
                ", googleLabelInstall='" + googleLabelInstall + '\'' +
                ", googleLabelLaunch='" + googleLabelLaunch + '\'' +
                ", googleLabelPurchase='" + googleLabelPurchase + '\'' +
                ", googleClientId='" + googleClientId + '\'' +
                ", googleGameId='" + googleGameId + '\'' +
                ", googleLoginType='" + googleLoginType + '\'' +
                ", googlePublicKey='" + googlePublicKey + '\'' +
                ", gdtAppId='" + gdtAppId + '\'' +
                ", gdtAppKey='" + gdtAppKey + '\'' +
                ", huaweiAbroadAppId='" + huaweiAbroadAppId + '\'' +
                ", environment='" + environment + '\'' +
                ", stage='" + stage + '\'' +
                ", paySsionApiKey='" + paySsionApiKey + '\'' +
                ", paySsionSecretKey='" + paySsionSecretKey + '\'' +
                ", qqAppId='" + qqAppId + '\'' +
                ", wechatAppId='" + wechatAppId + '\'' +
                ", weiboAppKey='" + weiboAppKey + '\'' +
                ", weiboRedirectUrl='" + weiboRedirectUrl + '\'' +
                ", toutiaoAppId='" + toutiaoAppId + '\'' +
                ", twitterConsumerKey='" + twitterConsumerKey + '\'' +
                ", twitterConsumerSecret='" + twitterConsumerSecret + '\'' +
                ", twitterCallbackUrl='" + twitterCallbackUrl + '\'' +
                ", adjustAppSecret='" + adjustAppSecret + '\'' +
                ", adjustAppToken='" + adjustAppToken + '\'' +
                ", adjustActivation='" + adjustActivation + '\'' +
                ", kuaishouAppId='" + kuaishouAppId + '\'' +
                ", kuaishouAppName='" + kuaishouAppName + '\'' +
                ", isSDKDebug=" + isSDKDebug +
                ", isAdjustReport=" + isAdjustReport +
                ", isAdjustIndiaReport=" + isAdjustIndiaReport +
                ", isGDTReport=" + isGDTReport +
                ", isTouTiaoReport=" + isTouTiaoReport +
                ", isAppsFlyerReport=" + isAppsFlyerReport +
                ", isBaiduReport=" + isBaiduReport +
                ", isFacebookReport=" + isFacebookReport +
                ", isKuaishouReport=" + isKuaishouReport +
                ", isFireBaseReport=" + isFireBaseReport +
                ", isAdwordsReport=" + isAdwordsReport +
                ", isPlayPhoneReport=" + isPlayPhoneReport +
                ", isSDKTraceLogReport=" + isSDKTraceLogReport +
                ", isSLSStopReport=" + isSLSStopReport +
                ", isForceBindOrRealName=" + isForceBindOrRealName +
                ", isShowVipEntrance=" + isShowVipEntrance +
                ", isParkWayEnvState=" + isParkWayEnvState +
                '}';
    }
}
