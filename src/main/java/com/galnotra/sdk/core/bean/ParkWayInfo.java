/*
 * Holds the SDK's remote configuration as one Gson-mapped object, with one nested bean per
 * top-level JSON section and a map of integer lists. Gson fills the public fields using the keys
 * in the @SerializedName annotations, so those strings, not the Java field names, set the wire
 * format. Most sections are created eagerly, so a missing key leaves a default-constructed bean
 * instead of null. Six fields have no initializer and stay null until the JSON or a setter
 * supplies them. The getters and setters read and replace the fields directly, and toString prints
 * most sections for logging.
 */
package com.galnotra.sdk.core.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * Gson reads and writes the public fields by reflection and does not call the getters or setters,
 * so logic added to an accessor will not run during parsing.
 */
public class ParkWayInfo implements Serializable {
    /**
     * Fixing the value lets Java serialization keep reading stored instances after compatible
     * field changes; Gson skips it because it is static.
     */
    public static final long serialVersionUID = 5928509729549937414L;
    /**
     * The annotation value is the JSON key: a Java field can be renamed safely, but changing this
     * string stops the section from being read. Because the class has a no-argument constructor,
     * Gson runs the field initializers first, so a key absent from the payload keeps the default
     * instance.
     */
    @SerializedName(value = "app_info")
    public AppInfoBean appInfo = new AppInfoBean();
    @SerializedName(value = "feature_switch")
    public FeatureSwitchBean featureSwitch = new FeatureSwitchBean();
    @SerializedName(value = "meta_info")
    public MetaInfoBean metaInfo = new MetaInfoBean();
    @SerializedName(value = "adjust")
    public AdjustBean adjust = new AdjustBean();
    @SerializedName(value = "appsflyer")
    public AppsflyerBean appsflyer = new AppsflyerBean();
    @SerializedName(value = "base_url")
    public BaseUrlBean baseUrl = new BaseUrlBean();
    @SerializedName(value = "captcha")
    public CaptchaBean captcha = new CaptchaBean();
    @SerializedName(value = "daike")
    public DaikeBean daike = new DaikeBean();
    @SerializedName(value = "facebook")
    public FacebookBean facebook = new FacebookBean();
    @SerializedName(value = "google")
    public GoogleBean google = new GoogleBean();
    @SerializedName(value = "google_adword")
    public GoogleAdwordBean googleAdword = new GoogleAdwordBean();
    @SerializedName(value = "guang_dian_tong")
    public GuangDianTongBean guangDianTong = new GuangDianTongBean();
    @SerializedName(value = "huawei")
    public HuaweiBean huawei = new HuaweiBean();
    @SerializedName(value = "pack_info")
    public PackInfoBean packInfo = new PackInfoBean();
    @SerializedName(value = "qq")
    public QqBean qq = new QqBean();
    @SerializedName(value = "line")
    public LineBean line = new LineBean();
    @SerializedName(value = "report")
    public ReportBean report = new ReportBean();
    @SerializedName(value = "toutiao")
    public ToutiaoBean toutiao = new ToutiaoBean();
    /**
     * The field name and the JSON key differ here, as they also do for accountSettingBean,
     * loginOrderByLang and douYinBean; match fields against the payload by the annotation value.
     */
    @SerializedName(value = "twitter")
    public TwitterLoginBean twitterLogin = new TwitterLoginBean();
    @SerializedName(value = "twitter_share")
    public TwitterShareBean twitterShare = new TwitterShareBean();
    @SerializedName(value = "user_agreement")
    public UserAgreementBean userAgreement = new UserAgreementBean();
    @SerializedName(value = "vip_service")
    public VipServiceBean vipService = new VipServiceBean();
    @SerializedName(value = "wechat")
    public WechatBean wechat = new WechatBean();
    @SerializedName(value = "weibo")
    public WeiboBean weibo = new WeiboBean();
    @SerializedName(value = "kuaishou")
    public KuaiShouBean kuaishou = new KuaiShouBean();
    @SerializedName(value = "face_id")
    public FaceIdBean faceId = new FaceIdBean();
    @SerializedName(value = "tiktok")
    public TikTokBean tiktok = new TikTokBean();
    @SerializedName(value = "sls_log")
    public SlsLogBean slsLog = new SlsLogBean();
    /**
     * This field has no initializer, and neither do the next two; each stays null when the payload
     * omits its key, so callers of their getters must check for null.
     */
    @SerializedName(value = "account_setting")
    public AccountSettingBean accountSettingBean;
    /**
     * Its keys are whatever strings the payload uses under this key, and each maps to a list of
     * integers whose order follows the JSON array. A key missing from the map gives null from get,
     * not an empty list.
     */
    @SerializedName(value = "login_order_list")
    public Map<String, List<Integer>> loginOrderByLang;
    @SerializedName(value = "chuanglan")
    public ChuanglanBean chuanglan;


    /**
     * Unlike the fields around it, this one is created eagerly, so getAlipay returns null only
     * after setAlipay(null) or an explicit JSON null replaces the default.
     */
    @SerializedName(value = "alipay")
    public AliPayBean alipay = new AliPayBean();

    /**
     * Stays null unless the payload carries this key or setDouYinBean is called; the same holds
     * for mianyanConfig and oaid below.
     */
    @SerializedName(value = "douyin")
    public DouYinBean douYinBean;

    @SerializedName(value = "mianyan_config")
    public MianyanConfigBean mianyanConfig;

    @SerializedName(value = "oaid")
    public OaidBean oaid;

    /**
     * Returns the field as it is, possibly null. Every getter here hands out the live object, not
     * a copy, so changes made through it alter this configuration.
     */
    public AccountSettingBean getAccountSettingBean() {
        return accountSettingBean;
    }

    public AdjustBean getAdjust() {
        return adjust;
    }

    public AliPayBean getAlipay() {
        return alipay;
    }

    public AppInfoBean getAppInfo() {
        return appInfo;
    }

    public AppsflyerBean getAppsflyer() {
        return appsflyer;
    }

    public BaseUrlBean getBaseUrl() {
        return baseUrl;
    }

    public CaptchaBean getCaptcha() {
        return captcha;
    }

    public ChuanglanBean getChuanglan() {
        return chuanglan;
    }

    public DaikeBean getDaike() {
        return daike;
    }

    public DouYinBean getDouYinBean() {
        return douYinBean;
    }

    public FaceIdBean getFaceId() {
        return faceId;
    }

    public FacebookBean getFacebook() {
        return facebook;
    }

    public FeatureSwitchBean getFeatureSwitch() {
        return featureSwitch;
    }

    public GoogleBean getGoogle() {
        return google;
    }

    public GoogleAdwordBean getGoogleAdword() {
        return googleAdword;
    }

    public GuangDianTongBean getGuangDianTong() {
        return guangDianTong;
    }

    public HuaweiBean getHuawei() {
        return huawei;
    }

    public KuaiShouBean getKuaishou() {
        return kuaishou;
    }

    public LineBean getLine() {
        return line;
    }

    /**
     * Returns the deserialized map itself, or null when the payload had no entry for this key.
     */
    public Map<String, List<Integer>> getLoginOrderByLang() {
        return loginOrderByLang;
    }

    public MetaInfoBean getMetaInfo() {
        return metaInfo;
    }

    public MianyanConfigBean getMianyanConfig() {
        return mianyanConfig;
    }

    public OaidBean getOaid() {
        return oaid;
    }

    public PackInfoBean getPackInfo() {
        return packInfo;
    }

    public QqBean getQq() {
        return qq;
    }

    public ReportBean getReport() {
        return report;
    }

    public SlsLogBean getSlsLog() {
        return slsLog;
    }

    public TikTokBean getTiktok() {
        return tiktok;
    }

    public ToutiaoBean getToutiao() {
        return toutiao;
    }

    public TwitterLoginBean getTwitterLogin() {
        return twitterLogin;
    }

    public TwitterShareBean getTwitterShare() {
        return twitterShare;
    }

    public UserAgreementBean getUserAgreement() {
        return userAgreement;
    }

    public VipServiceBean getVipService() {
        return vipService;
    }

    public WechatBean getWechat() {
        return wechat;
    }

    public WeiboBean getWeibo() {
        return weibo;
    }

    /**
     * The setters store the reference without copying it or checking for null; passing null
     * replaces an eagerly created default, and that getter then returns null.
     */
    public void setAccountSettingBean(AccountSettingBean accountSettingBean) {
        this.accountSettingBean = accountSettingBean;
    }

    public void setAdjust(AdjustBean adjust) {
        this.adjust = adjust;
    }

    public void setAlipay(AliPayBean alipay) {
        this.alipay = alipay;
    }

    public void setAppInfo(AppInfoBean appInfo) {
        this.appInfo = appInfo;
    }

    public void setAppsflyer(AppsflyerBean appsflyer) {
        this.appsflyer = appsflyer;
    }

    public void setBaseUrl(BaseUrlBean baseUrl) {
        this.baseUrl = baseUrl;
    }

    public void setCaptcha(CaptchaBean captcha) {
        this.captcha = captcha;
    }

    public void setChuanglan(ChuanglanBean chuanglan) {
        this.chuanglan = chuanglan;
    }

    public void setDaike(DaikeBean daike) {
        this.daike = daike;
    }

    public void setDouYinBean(DouYinBean douYinBean) {
        this.douYinBean = douYinBean;
    }

    public void setFaceId(FaceIdBean faceId) {
        this.faceId = faceId;
    }

    public void setFacebook(FacebookBean facebook) {
        this.facebook = facebook;
    }

    public void setFeatureSwitch(FeatureSwitchBean featureSwitch) {
        this.featureSwitch = featureSwitch;
    }

    public void setGoogle(GoogleBean google) {
        this.google = google;
    }

    public void setGoogleAdword(GoogleAdwordBean googleAdword) {
        this.googleAdword = googleAdword;
    }

    public void setGuangDianTong(GuangDianTongBean guangDianTong) {
        this.guangDianTong = guangDianTong;
    }

    public void setHuawei(HuaweiBean huawei) {
        this.huawei = huawei;
    }

    public void setKuaishou(KuaiShouBean kuaishou) {
        this.kuaishou = kuaishou;
    }

    public void setLine(LineBean line) {
        this.line = line;
    }

    /**
     * Keeps the caller's map itself, so later changes the caller makes to it show through
     * getLoginOrderByLang.
     */
    public void setLoginOrderByLang(Map<String, List<Integer>> loginOrderByLang) {
        this.loginOrderByLang = loginOrderByLang;
    }

    public void setMetaInfo(MetaInfoBean metaInfo) {
        this.metaInfo = metaInfo;
    }

    public void setMianyanConfig(MianyanConfigBean mianyanConfig) {
        this.mianyanConfig = mianyanConfig;
    }

    public void setOaid(OaidBean oaid) {
        this.oaid = oaid;
    }

    public void setPackInfo(PackInfoBean packInfo) {
        this.packInfo = packInfo;
    }

    public void setQq(QqBean qq) {
        this.qq = qq;
    }

    public void setReport(ReportBean report) {
        this.report = report;
    }

    public void setSlsLog(SlsLogBean slsLog) {
        this.slsLog = slsLog;
    }

    public void setTiktok(TikTokBean tiktok) {
        this.tiktok = tiktok;
    }

    public void setToutiao(ToutiaoBean toutiao) {
        this.toutiao = toutiao;
    }

    public void setTwitterLogin(TwitterLoginBean twitterLogin) {
        this.twitterLogin = twitterLogin;
    }

    public void setTwitterShare(TwitterShareBean twitterShare) {
        this.twitterShare = twitterShare;
    }

    public void setUserAgreement(UserAgreementBean userAgreement) {
        this.userAgreement = userAgreement;
    }

    public void setVipService(VipServiceBean vipService) {
        this.vipService = vipService;
    }

    public void setWechat(WechatBean wechat) {
        this.wechat = wechat;
    }

    public void setWeibo(WeiboBean weibo) {
        this.weibo = weibo;
    }

    @Override
    public String toString() {
        // String concatenation calls each nested bean's toString and prints null fields as the
        // word null. The text leaves out accountSettingBean, chuanglan, alipay, douYinBean,
        // mianyanConfig and oaid, and lists line and kuaishou after weibo, not in declaration
        // order.
        return "ParkWayInfo{" +
                "appInfo=" + appInfo +
                ", featureSwitch=" + featureSwitch +
                ", metaInfo=" + metaInfo +
                ", adjust=" + adjust +
                ", appsflyer=" + appsflyer +
                ", baseUrl=" + baseUrl +
                ", captcha=" + captcha +
                ", daike=" + daike +
                ", facebook=" + facebook +
                ", google=" + google +
                ", googleAdword=" + googleAdword +
                ", guangDianTong=" + guangDianTong +
                ", huawei=" + huawei +
                ", packInfo=" + packInfo +
                ", qq=" + qq +
                ", report=" + report +
                ", toutiao=" + toutiao +
                ", twitterLogin=" + twitterLogin +
                ", twitterShare=" + twitterShare +
                ", userAgreement=" + userAgreement +
                ", vipService=" + vipService +
                ", wechat=" + wechat +
                ", weibo=" + weibo +
                ", line=" + line +
                ", kuaishou=" + kuaishou +
                ", faceId=" + faceId +
                ", tiktok=" + tiktok +
                ", slsLog=" + slsLog +
                ", loginOrderByLang=" + loginOrderByLang +
                '}';
    }
}
