/*
 * Keeps the Application given to onCreate and a locale given to setLocale, and gives every other
 * entry point a fallback body. Each of those either writes a log line, does nothing, returns a
 * fixed answer (null, false or an empty string) or forwards to another overload. The only state is
 * the two fields, and nothing here checks the order of calls. Until onCreate has run,
 * getApplication and getContext answer null; until setLocale has run, getLocale answers null.
 */
package com.galnotra.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import com.galnotra.sdk.base.model.RoleInfo;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.base.model.UserInfo;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.common.util.LLog;

import java.util.Locale;
import java.util.Map;

/**
 * The game-facing base of LilithSDK: it holds the application and gives every entry point a
 * default. LilithSDK overrides the queries, reports and lifecycle hooks with the real work; the
 * account screens are only reachable through a subclass that overrides the UI entry points
 * (LilithUILess), so here they only log.
 */
public class AbstractLilithSDK {
    /**
     * Log tag for each message this class writes through LLog.
     */
    private static final String TAG = "AbstractLilithSDK";

    /**
     * Null until onCreate stores it. getApplication and getContext both read this field.
     */
    private Application mApplication;
    /**
     * Written only by setLocale and read only by getLocale; nothing else in this class uses it.
     */
    private Locale mLocale;

    /**
     * Protected, so instances come only from subclasses or code in this package.
     */
    protected AbstractLilithSDK() {
    }

    /**
     * A later call replaces the stored application rather than keeping the first one.
     */
    protected void onCreate(Application application) {
        LLog.d(TAG, "onCreate: ");
        mApplication = application;
    }

    /**
     * Only logs: the stored application is not cleared, so getContext keeps answering after this
     * call.
     */
    protected void onDestroy() {
        LLog.d(TAG, "onDestroy: ");
    }

    public Application getApplication() {
        return mApplication;
    }

    /**
     * Before onCreate this is null rather than a NullPointerException, so callers must allow for a
     * null context.
     */
    public Context getContext() {
        return mApplication != null ? mApplication.getApplicationContext() : null;
    }

    public void setLocale(Locale locale) {
        mLocale = locale;
    }

    /**
     * Null until setLocale has been called; a null argument to setLocale also brings back null
     * here.
     */
    public Locale getLocale() {
        return mLocale;
    }

    // ---- lifecycle hooks of the game's main activity

    public void reportOnCreate(Activity activity) {
        // Logs the activity's toString and nothing else; the activity is not kept.
        LLog.d(TAG, "reportOnCreate: " + activity);
    }

    /**
     * The cache flag is dropped, and the call goes through the one-argument form. A subclass that
     * overrides only that form therefore also handles this overload.
     */
    public void reportOnCreate(Activity activity, boolean cache) {
        reportOnCreate(activity);
    }

    public void reportStart(Activity activity) {
        LLog.d(TAG, "reportStart: " + activity);
    }

    public void reportResume(Activity activity) {
        LLog.d(TAG, "reportResume: " + activity);
    }

    public void reportPause(Activity activity) {
        LLog.d(TAG, "reportPause: " + activity);
    }

    public void reportStop(Activity activity) {
        LLog.d(TAG, "reportStop: " + activity);
    }

    public void reportOnNewIntent(Activity activity, Intent intent) {
        LLog.d(TAG, "reportOnNewIntent: " + activity);
    }

    public void reportKeyUpEvent(Activity activity, int keyCode, KeyEvent event) {
        // Only the key code is logged; the KeyEvent is ignored.
        LLog.d(TAG, "reportKeyUpEvent: " + keyCode);
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Logs the request code only; the result code and data are dropped, so no result reaches
        // anything here.
        LLog.d(TAG, "onActivityResult: " + requestCode);
    }

    // ---- queries and settings

    public User queryCurrentUser() {
        // No user here: the answer is null until a subclass overrides this query.
        return null;
    }

    public UserInfo queryCurrentUserInfo() {
        return null;
    }

    public boolean isAutoLoginSupported() {
        return false;
    }

    public boolean isCurrentUserNewReg() {
        return false;
    }

    public void setAudit(boolean isAudit) {
    }

    /**
     * Returns false without changing any state.
     */
    public boolean logout() {
        return false;
    }

    /**
     * An empty string rather than null, so string calls on the result do not throw.
     */
    public String getAppId() {
        return "";
    }

    public String getGameId() {
        return "";
    }

    public boolean isForeign() {
        return false;
    }

    public boolean isDebugMode() {
        return false;
    }

    public void setPayNotifyUrl(String payNotifyUrl) {
    }

    public void openVipMode(boolean isOpen) {
    }

    // ---- reports

    public void reportRoleInfo(Activity activity, int flags, RoleInfo info) {
    }

    /**
     * Every report overload here returns false and sends nothing.
     */
    public boolean report(String eventName, String app, String... other) {
        return false;
    }

    public boolean report(int platform, String eventName, String app, String... other) {
        return false;
    }

    public boolean reportWithRevenue(String eventName, String app, String currency, double revenue, String... other) {
        return false;
    }

    public boolean reportWithRevenue(int platform, String eventName, String app, String currency, double revenue, String... other) {
        return false;
    }

    public boolean reportJsonToLilithImmediate(String eventName, String jsonStr) {
        return false;
    }

    public boolean reportGameDebugEvent(String gameDebugId, String message, int errCode) {
        return false;
    }

    public boolean reportToLilithImmediate(String eventName, String... app) {
        return false;
    }

    // ---- other services

    public void generateQRCode(int width, int height) {
    }

    public void startVerifyService(Activity activity, String url, String serviceId, String reason, String contextName) {
    }

    public void share(Activity activity, int shareType, String text, String path) {
    }

    public void loadCustomData() {
    }

    public void saveCustomData(Map<String, String> json) {
    }

    public void deleteCustomData() {
    }

    public void getLABParams(String callback, String selflabel, String strParms) {
    }

    public void startScanLogin(Activity activity) {
    }

    // ---- account screens (a UI-less subclass provides them)

    public void startLogin(Activity activity) {
        // Both startLogin overloads only warn: no screen starts and no result or event follows. A
        // caller waiting for a login would therefore wait forever.
        LLog.w(TAG, "startLogin: no login screen in this SDK class");
    }

    public void startLogin(Activity activity, int switchFlag) {
        LLog.w(TAG, "startLogin: no login screen in this SDK class");
    }

    public void startSwitchAccount(Activity activity) {
        LLog.w(TAG, "startSwitchAccount: no account screen in this SDK class");
    }

    public void startSwitchAccount(Activity activity, LoginType loginType) {
        LLog.w(TAG, "startSwitchAccount: no account screen in this SDK class");
    }

    public void startBindEmailUseSDK(Activity activity) {
        LLog.w(TAG, "startBindEmailUseSDK: no account screen in this SDK class");
    }

    /**
     * The email and code are neither checked nor sent.
     */
    public void startBindEmail(Activity activity, String email, String code) {
        LLog.w(TAG, "startBindEmail: no account service in this SDK class");
    }

    public void startSendEmailCode(Activity activity, String email) {
        LLog.w(TAG, "startSendEmailCode: no account service in this SDK class");
    }

    public void startBindAccount(Activity activity) {
        LLog.w(TAG, "startBindAccount: no account screen in this SDK class");
    }

    public void bindLogin(Activity activity, LoginType loginType) {
        LLog.w(TAG, "bindLogin: no account screen in this SDK class");
    }

    public void switchOrLinkAccount(Activity activity) {
        LLog.w(TAG, "switchOrLinkAccount: no account screen in this SDK class");
    }

    public void startCodeTest(Activity activity, String code) {
        LLog.w(TAG, "startCodeTest: no login screen in this SDK class");
    }

    public void showSwitchAccount(Activity activity) {
        // Like the other account entry points, this only writes a warning.
        LLog.w(TAG, "showSwitchAccount: no account screen in this SDK class");
    }
}
