/*
 * Maps a flat JSON object of integer switches onto int fields through Gson, with one
 * @SerializedName key per field and a plain getter and setter for each. Every field is a primitive
 * int, so a key missing from the JSON leaves its field at 0, and callers cannot tell a missing key
 * from an explicit 0. The accessors add no checks or conversions, so any integer the JSON carries
 * reaches callers unchanged, including numbers other than 0 and 1. The bean holds no other state,
 * and its methods can be called in any order.
 */
package com.galnotra.sdk.core.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class FeatureSwitchBean implements Serializable {
    @SerializedName("show_protocol_before_register")
    public int showProtocolBeforeRegister;
    /**
     * The login_ fields run from here to login_facebook, and login_auto and login_longtu sit
     * further down. Each one holds the server's value for its own key, and no method combines
     * them.
     */
    @SerializedName("login_lilith")
    public int loginLilith;
    @SerializedName("login_quick")
    public int loginQuick;
    @SerializedName("login_mobile")
    public int loginMobile;
    @SerializedName("login_qrcode")
    public int loginQRCode;
    @SerializedName("login_qq")
    public int loginQq;
    @SerializedName("login_twitter")
    public int loginTwitter;
    @SerializedName("login_wechat")
    public int loginWechat;
    @SerializedName("login_weibo")
    public int loginWeibo;
    @SerializedName("login_google")
    public int loginGoogle;
    /**
     * The key login_google_play_games_services fills loginGooglePalyGamesServices, and its
     * accessors use the field's spelling, so callers must match that spelling exactly.
     */
    @SerializedName("login_google_play_games_services")
    public int loginGooglePalyGamesServices;

    @SerializedName("login_tiktok")
    public int loginTikTok;
    @SerializedName("login_steam")
    public int loginSteam;

    @SerializedName("login_facebook")
    public int loginFacebook;
    /**
     * The show_ and hide_ fields below are independent ints. hide_logo does not override
     * show_origin or any other field, because no method here reads one field to set another.
     */
    @SerializedName("show_farlight")
    public int showFarLight;

    @SerializedName("hide_logo")
    public int hideLogo;
    @SerializedName("show_origin")
    public int showOrigin;
    @SerializedName("show_lilith_element")
    public int showLilithElement;
    @SerializedName("show_ori_protocol")
    public int showOriProtocol;
    @SerializedName("show_protocol_en")
    public int showProtocolEn;
    @SerializedName("daike_email")
    public int daikeEmail;
    /**
     * Filled from the key is_stop_report_sls_cp, so getReportALiCP and setReportALiCP carry that
     * key's value even though the field name does not echo the key. Check the annotation before
     * relying on which sense the flag has.
     */
    @SerializedName("is_stop_report_sls_cp")
    public int reportALiCP;
    /**
     * p_huawei, p_wechat and p_ali, along with p_google and p_mycard further down, each fill their
     * own field; nothing in this class relates them to one another.
     */
    @SerializedName("p_huawei")
    public int pHuawei;
    @SerializedName("p_wechat")
    public int pWechat;
    @SerializedName("p_ali")
    public int pAli;
    /**
     * sdk_sls and game_sls_report are separate keys, and is_stop_report_sls_cp above is a third.
     * Each lands in its own field, with no link between them.
     */
    @SerializedName("sdk_sls")
    public int sdkSls;
    @SerializedName("game_sls_report")
    public int gameSlsReport;
    /**
     * is_debug and is_audit are ints like the rest rather than booleans, so callers compare them
     * to a number themselves.
     */
    @SerializedName("is_debug")
    public int isDebug;
    @SerializedName("is_audit")
    public int isAudit;
    @SerializedName("p_google")
    public int pGoogle;
    @SerializedName("diagnose_network")
    public int diagnoseNetwork;
    @SerializedName("show_vip_entrance")
    public int showVipEntrance;
    @SerializedName("p_mycard")
    public int pMycard;
    @SerializedName("show_vip")
    public int showVip;
    @SerializedName("is_vietnam")
    public int isVietnam;
    @SerializedName("login_auto")
    public int loginAuto;
    @SerializedName("show_term_view_by_server")
    public int showTermViewByServer;
    @SerializedName("is_vest")
    public int isVest;
    @SerializedName("show_banana_dog")
    public int showBananaDog;
    @SerializedName("is_force_bind_or_realname")
    public int isForceBindOrRealName;
    /**
     * Filled from visitors_scan_code_and_authorize_login; the field and its getPupAuth and
     * setPupAuth accessors carry that key's value under a shorter name.
     */
    @SerializedName("visitors_scan_code_and_authorize_login")
    public int pupAuth;
    /**
     * The report_ fields from here through report_baidu hold one int per key, each read
     * independently. report_adjust and report_adjust_india are separate keys and separate fields,
     * so one does not imply the other.
     */
    @SerializedName("report_adjust")
    public int reportAdjust;
    @SerializedName("report_adjust_india")
    public int reportAdjustIndia;
    @SerializedName("report_apps_flyer")
    public int reportAppsFlyer;
    @SerializedName("report_gdt")
    public int reportGdt;
    @SerializedName("report_adwords")
    public int reportAdwords;
    @SerializedName("report_kuaishou")
    public int reportKuaishou;
    @SerializedName("report_toutiao")
    public int reportToutiao;
    @SerializedName("report_firebase")
    public int reportFirebase;
    @SerializedName("report_facebook")
    public int reportFacebook;
    @SerializedName("report_play_phone")
    public int reportPlayPhone;
    @SerializedName("report_baidu")
    public int reportBaidu;
    @SerializedName("hide_cancel_account")
    public int hideCancelAccount;
    @SerializedName("show_login_exit_sec_confirm")
    public int showLoginExitSecConfirm;
    @SerializedName("alipay_agreement_sign")
    public int alipayAgreementSign;
    /**
     * is_vietnam_pb is a different key from is_vietnam above, so the two fields can hold different
     * values.
     */
    @SerializedName("is_vietnam_pb")
    public int isVietnamPb;

    /**
     * Each getter returns the stored int as it is. The JSON decides the value, and no default
     * other than Java's 0 applies.
     */
    public int getAlipayAgreementSign() {
        return alipayAgreementSign;
    }

    public int getDaikeEmail() {
        return daikeEmail;
    }

    public int getDiagnoseNetwork() {
        return diagnoseNetwork;
    }

    public int getGameSlsReport() {
        return gameSlsReport;
    }

    public int getHideCancelAccount() {
        return hideCancelAccount;
    }

    public int getHideLogo() {
        return hideLogo;
    }

    public int getIsAudit() {
        return isAudit;
    }

    /**
     * Returns the raw is_debug value; nothing in this class reads it.
     */
    public int getIsDebug() {
        return isDebug;
    }

    public int getIsForceBindOrRealName() {
        return isForceBindOrRealName;
    }

    public int getIsVest() {
        return isVest;
    }

    public int getIsVietnam() {
        return isVietnam;
    }

    public int getIsVietnamPb() {
        return isVietnamPb;
    }

    public int getLoginAuto() {
        return loginAuto;
    }

    public int getLoginFacebook() {
        return loginFacebook;
    }

    public int getLoginGoogle() {
        return loginGoogle;
    }

    /**
     * The name follows the field's spelling, so call sites have to use that same spelling.
     */
    public int getLoginGooglePalyGamesServices() {
        return loginGooglePalyGamesServices;
    }

    public int getLoginLilith() {
        return loginLilith;
    }

    /**
     * Reads loginLongTu, which is declared after every method. Java resolves field references
     * anywhere in the class body, so that order does no harm.
     */
    public int getLoginLongTu() {
        return loginLongTu;
    }

    public int getLoginMobile() {
        return loginMobile;
    }

    public int getLoginQRCode() {
        return loginQRCode;
    }

    public int getLoginQq() {
        return loginQq;
    }

    public int getLoginQuick() {
        return loginQuick;
    }

    public int getLoginSteam() {
        return loginSteam;
    }

    public int getLoginTikTok() {
        return loginTikTok;
    }

    public int getLoginTwitter() {
        return loginTwitter;
    }

    public int getLoginWechat() {
        return loginWechat;
    }

    public int getLoginWeibo() {
        return loginWeibo;
    }

    public int getPAli() {
        return pAli;
    }

    public int getPGoogle() {
        return pGoogle;
    }

    public int getPHuawei() {
        return pHuawei;
    }

    public int getPMycard() {
        return pMycard;
    }

    public int getPWechat() {
        return pWechat;
    }

    public int getPupAuth() {
        return pupAuth;
    }

    /**
     * Returns the value read from is_stop_report_sls_cp, not from a report_ key.
     */
    public int getReportALiCP() {
        return reportALiCP;
    }

    public int getReportAdjust() {
        return reportAdjust;
    }

    public int getReportAdjustIndia() {
        return reportAdjustIndia;
    }

    public int getReportAdwords() {
        return reportAdwords;
    }

    public int getReportAppsFlyer() {
        return reportAppsFlyer;
    }

    public int getReportBaidu() {
        return reportBaidu;
    }

    public int getReportFacebook() {
        return reportFacebook;
    }

    public int getReportFirebase() {
        return reportFirebase;
    }

    public int getReportGdt() {
        return reportGdt;
    }

    public int getReportKuaishou() {
        return reportKuaishou;
    }

    public int getReportPlayPhone() {
        return reportPlayPhone;
    }

    public int getReportToutiao() {
        return reportToutiao;
    }

    public int getSdkSls() {
        return sdkSls;
    }

    public int getShowBananaDog() {
        return showBananaDog;
    }

    public int getShowFarLight() {
        return showFarLight;
    }

    public int getShowLilithElement() {
        return showLilithElement;
    }

    public int getShowLoginExitSecConfirm() {
        return showLoginExitSecConfirm;
    }

    public int getShowOriProtocol() {
        return showOriProtocol;
    }

    public int getShowOrigin() {
        return showOrigin;
    }

    public int getShowProtocolBeforeRegister() {
        return showProtocolBeforeRegister;
    }

    public int getShowProtocolEn() {
        return showProtocolEn;
    }

    public int getShowTermViewByServer() {
        return showTermViewByServer;
    }

    public int getShowVip() {
        return showVip;
    }

    public int getShowVipEntrance() {
        return showVipEntrance;
    }

    /**
     * Setters overwrite their field with no range check. Whatever is set here is what a later Gson
     * serialisation of this bean writes under the annotated key.
     */
    public void setAlipayAgreementSign(int alipayAgreementSign) {
        this.alipayAgreementSign = alipayAgreementSign;
    }

    public void setDaikeEmail(int daikeEmail) {
        this.daikeEmail = daikeEmail;
    }

    public void setDiagnoseNetwork(int diagnoseNetwork) {
        this.diagnoseNetwork = diagnoseNetwork;
    }

    public void setGameSlsReport(int gameSlsReport) {
        this.gameSlsReport = gameSlsReport;
    }

    public void setHideCancelAccount(int hideCancelAccount) {
        this.hideCancelAccount = hideCancelAccount;
    }

    public void setHideLogo(int hideLogo) {
        this.hideLogo = hideLogo;
    }

    public void setIsAudit(int isAudit) {
        this.isAudit = isAudit;
    }

    public void setIsDebug(int isDebug) {
        this.isDebug = isDebug;
    }

    public void setIsForceBindOrRealName(int isForceBindOrRealName) {
        this.isForceBindOrRealName = isForceBindOrRealName;
    }

    public void setIsVest(int isVest) {
        this.isVest = isVest;
    }

    public void setIsVietnam(int isVietnam) {
        this.isVietnam = isVietnam;
    }

    public void setIsVietnamPb(int isVietnamPb) {
        this.isVietnamPb = isVietnamPb;
    }

    public void setLoginAuto(int loginAuto) {
        this.loginAuto = loginAuto;
    }

    public void setLoginFacebook(int loginFacebook) {
        this.loginFacebook = loginFacebook;
    }

    public void setLoginGoogle(int loginGoogle) {
        this.loginGoogle = loginGoogle;
    }

    public void setLoginGooglePalyGamesServices(int loginGooglePalyGamesServices) {
        this.loginGooglePalyGamesServices = loginGooglePalyGamesServices;
    }

    public void setLoginLilith(int loginLilith) {
        this.loginLilith = loginLilith;
    }

    /**
     * Writes loginLongTu, the field declared at the end of the class.
     */
    public void setLoginLongTu(int loginLongTu) {
        this.loginLongTu = loginLongTu;
    }

    public void setLoginMobile(int loginMobile) {
        this.loginMobile = loginMobile;
    }

    public void setLoginQRCode(int loginQRCode) {
        this.loginQRCode = loginQRCode;
    }

    public void setLoginQq(int loginQq) {
        this.loginQq = loginQq;
    }

    public void setLoginQuick(int loginQuick) {
        this.loginQuick = loginQuick;
    }

    public void setLoginSteam(int loginSteam) {
        this.loginSteam = loginSteam;
    }

    public void setLoginTikTok(int loginTikTok) {
        this.loginTikTok = loginTikTok;
    }

    public void setLoginTwitter(int loginTwitter) {
        this.loginTwitter = loginTwitter;
    }

    public void setLoginWechat(int loginWechat) {
        this.loginWechat = loginWechat;
    }

    public void setLoginWeibo(int loginWeibo) {
        this.loginWeibo = loginWeibo;
    }

    public void setPAli(int pAli) {
        this.pAli = pAli;
    }

    public void setPGoogle(int pGoogle) {
        this.pGoogle = pGoogle;
    }

    public void setPHuawei(int pHuawei) {
        this.pHuawei = pHuawei;
    }

    public void setPMycard(int pMycard) {
        this.pMycard = pMycard;
    }

    public void setPWechat(int pWechat) {
        this.pWechat = pWechat;
    }

    /**
     * Writes the field that Gson fills from visitors_scan_code_and_authorize_login.
     */
    public void setPupAuth(int pupAuth) {
        this.pupAuth = pupAuth;
    }

    /**
     * Writes the field that Gson fills from is_stop_report_sls_cp.
     */
    public void setReportALiCP(int reportALiCP) {
        this.reportALiCP = reportALiCP;
    }

    public void setReportAdjust(int reportAdjust) {
        this.reportAdjust = reportAdjust;
    }

    public void setReportAdjustIndia(int reportAdjustIndia) {
        this.reportAdjustIndia = reportAdjustIndia;
    }

    public void setReportAdwords(int reportAdwords) {
        this.reportAdwords = reportAdwords;
    }

    public void setReportAppsFlyer(int reportAppsFlyer) {
        this.reportAppsFlyer = reportAppsFlyer;
    }

    public void setReportBaidu(int reportBaidu) {
        this.reportBaidu = reportBaidu;
    }

    public void setReportFacebook(int reportFacebook) {
        this.reportFacebook = reportFacebook;
    }

    public void setReportFirebase(int reportFirebase) {
        this.reportFirebase = reportFirebase;
    }

    public void setReportGdt(int reportGdt) {
        this.reportGdt = reportGdt;
    }

    public void setReportKuaishou(int reportKuaishou) {
        this.reportKuaishou = reportKuaishou;
    }

    public void setReportPlayPhone(int reportPlayPhone) {
        this.reportPlayPhone = reportPlayPhone;
    }

    public void setReportToutiao(int reportToutiao) {
        this.reportToutiao = reportToutiao;
    }

    public void setSdkSls(int sdkSls) {
        this.sdkSls = sdkSls;
    }

    public void setShowBananaDog(int showBananaDog) {
        this.showBananaDog = showBananaDog;
    }

    public void setShowFarLight(int showFarLight) {
        this.showFarLight = showFarLight;
    }

    public void setShowLilithElement(int showLilithElement) {
        this.showLilithElement = showLilithElement;
    }

    public void setShowLoginExitSecConfirm(int showLoginExitSecConfirm) {
        this.showLoginExitSecConfirm = showLoginExitSecConfirm;
    }

    public void setShowOriProtocol(int showOriProtocol) {
        this.showOriProtocol = showOriProtocol;
    }

    public void setShowOrigin(int showOrigin) {
        this.showOrigin = showOrigin;
    }

    public void setShowProtocolBeforeRegister(int showProtocolBeforeRegister) {
        this.showProtocolBeforeRegister = showProtocolBeforeRegister;
    }

    public void setShowProtocolEn(int showProtocolEn) {
        this.showProtocolEn = showProtocolEn;
    }

    public void setShowTermViewByServer(int showTermViewByServer) {
        this.showTermViewByServer = showTermViewByServer;
    }

    public void setShowVip(int showVip) {
        this.showVip = showVip;
    }

    public void setShowVipEntrance(int showVipEntrance) {
        this.showVipEntrance = showVipEntrance;
    }

    /**
     * Mapped to login_longtu. It sits after the accessors, but Gson collects annotated fields
     * wherever they appear in the class, so this one is read and written like the others and
     * defaults to 0 when the key is missing.
     */
    @SerializedName("login_longtu")
    public int loginLongTu;
}
