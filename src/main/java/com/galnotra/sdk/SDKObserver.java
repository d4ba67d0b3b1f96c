package com.galnotra.sdk;

import com.galnotra.sdk.base.model.MobileScoreInfo;
import com.galnotra.sdk.base.observer.BaseObserver;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.common.constant.PayType;
import com.galnotra.sdk.common.util.LLog;

import java.util.List;
import java.util.Map;

/**
 * The game's listener for SDK events. Add it with LilithSDK.addSDKObserver; each event type
 * (Constants.BroadcastConstants.TYPE_*) arrives in onUpdate and is handed to the callback below
 * that carries its arguments. Every callback does nothing unless overridden.
 */
public abstract class SDKObserver extends BaseObserver {
    private static final String TAG = "SDKObserver";

    public SDKObserver() {
    }

    @Override
    public void onUpdate(int type, Object[] args) {
        try {
            dispatch(type, args == null ? new Object[0] : args);
        } catch (Exception e) {
            LLog.w(TAG, "onUpdate: type " + type, e);
        }
    }

    private void dispatch(int type, Object[] a) {
        switch (type) {
            case 3: // TYPE_LOGIN
                if (arg(a, 0) instanceof Boolean) {
                    onLoginFailed((LoginType) arg(a, 1), intArg(a, 2));
                } else {
                    onLoginFinish(longArg(a, 0), (String) arg(a, 1), (LoginType) arg(a, 2), (String) arg(a, 3));
                }
                break;
            case 4: // TYPE_BIND
                onBindFinish(boolArg(a, 0), longArg(a, 1), (String) arg(a, 2), (LoginType) arg(a, 3));
                break;
            case 5: // TYPE_PAY
                onPayFinish(boolArg(a, 0), intArg(a, 1), (String) arg(a, 2), (PayType) arg(a, 3), intArg(a, 4), intArg(a, 5));
                break;
            case 6: // TYPE_SWITCH_ACCOUNT
                if (arg(a, 0) instanceof Boolean) {
                    onSwitchAccountFailed((LoginType) arg(a, 1), intArg(a, 2));
                } else {
                    onSwitchAccountFinish(longArg(a, 0), (String) arg(a, 1), (LoginType) arg(a, 2));
                }
                break;
            case 7: // TYPE_REGION_NOTIFY
                onRegionNotify((String) arg(a, 0));
                break;
            case 8: // TYPE_IDENTIFY
                onIdentifyFinish();
                break;
            case 9: // TYPE_USER_FORGET_ACCOUNT
                onUserForgetAccount();
                break;
            case 11: // TYPE_VOURCHER_UPDATED
                onVoucherUpdated(intArg(a, 0));
                break;
            case 12: // TYPE_GOOGLE_GAMES_CONNECT
                onGoogleGamesConnect(boolArg(a, 0), intArg(a, 1), (String) arg(a, 2));
                break;
            case 14: // TYPE_LAUNCH_URL
                onLaunchUrl((String) arg(a, 0));
                break;
            case 15: // TYPE_UPDATE_ALI
                onUpdateAliAccount((String) arg(a, 0), (String) arg(a, 1));
                break;
            case 16: // TYPE_ON_MAINT
                onMaintenance();
                break;
            case 17: // TYPE_ASSOCIATE_MOBILE
                onAssociateMobile((String) arg(a, 0));
                break;
            case 19: // TYPE_GOOGLEPAY_GIFTCARD_UNCONSUME_GOODS
                onGiftCardGoodsUnconsumed((String[]) arg(a, 0));
                break;
            case 20: // TYPE_GOOGLEPAY_POINTS_UNCONSUME_GOODS
                onPointsGoodsUnconsumed((String[]) arg(a, 0));
                break;
            case 23: // TYPE_PROTOCOL_USER_NO_AGREE
                onProtocolUserNoAgree();
                break;
            case 24: // TYPE_USER_FORBIDDEN
                onUserForbidden((String) arg(a, 0));
                break;
            case 25: // TYPE_GENERATE_QRCODE_CALL
                onGenerateQRCode(boolArg(a, 0), (String) arg(a, 1));
                break;
            case 29: // TYPE_PROTOCOL_USER_CONFIRM
                onProtocolUserConfirm();
                break;
            case 31: // TYPE_VERIFY_CODE_CALLBACK
            case 1005: // the same result sent on the outside action
                onVerifyFinish(boolArg(a, 0), (String) arg(a, 1), (String) arg(a, 2), intArg(a, 3), (String) arg(a, 4));
                break;
            case 33: // TYPE_BROWSER_ACTIVITY_CLOSE_CALLBACK
                onBrowserClosed();
                break;
            case 34: // Google Play review flow
                onAppReviewFinish(boolArg(a, 0));
                break;
            case 37: // TYPE_VIP_RED_POINT
                onVipRedPoint(intArg(a, 0));
                break;
            case 44: // TYPE_THIRD_PARTY_TOKEN
                onThirdPartyToken(intArg(a, 0), boolArg(a, 1), (String) arg(a, 2), (String) arg(a, 3), (String) arg(a, 4), (String) arg(a, 5));
                break;
            case 45: // TYPE_SEND_EMAIL_CODE
                onSendEmailCodeFinish(boolArg(a, 0), intArg(a, 1), (String) arg(a, 2));
                break;
            case 46: // TYPE_BIND_EMAIL
                onBindEmailFinish(boolArg(a, 0), intArg(a, 1), (String) arg(a, 2));
                break;
            case 47: // TYPE_MOBILE_SCORE_CALLBACK
                onMobileScore(boolArg(a, 0), (MobileScoreInfo) arg(a, 1));
                break;
            case 48: // TYPE_QUERY_THIRD_USER_INFO_CALLBACK
                onQueryThirdUserInfo(boolArg(a, 0), intArg(a, 1), (List<?>) arg(a, 2));
                break;
            case 49: // TYPE_CAPTCHA_INFO_CALLBACK
                onCaptchaInfo(boolArg(a, 0), intArg(a, 1), (String) arg(a, 2));
                break;
            case 51: // TYPE_INVALID_QUICK_LOGIN
                onInvalidQuickLogin();
                break;
            case 52: // TYPE_SAVE_CUSTOM_DATA
                onSaveCustomData(intArg(a, 0));
                break;
            case 53: // TYPE_LOAD_CUSTOM_DATA
                onLoadCustomData(intArg(a, 0), (Map<?, ?>) arg(a, 1));
                break;
            case 54: // TYPE_DELETE_CUSTOM_DATA
                onDeleteCustomData(intArg(a, 0));
                break;
            case 55: // TYPE_LAB_DATA
                onLABData(boolArg(a, 0), intArg(a, 1), (String) arg(a, 2), (String) arg(a, 3));
                break;
            case 56: // TYPE_PROTOCOL_EXIT_EXCEPTIONALLY
                onProtocolExitExceptionally();
                break;
            case 1006: // device score
                onDeviceScore(boolArg(a, 0), (String) arg(a, 1));
                break;
            default:
                LLog.d(TAG, "onUpdate: unhandled type " + type);
                break;
        }
    }

    private static Object arg(Object[] a, int i) {
        return i < a.length ? a[i] : null;
    }

    private static int intArg(Object[] a, int i) {
        Object o = arg(a, i);
        return o instanceof Number ? ((Number) o).intValue() : 0;
    }

    private static long longArg(Object[] a, int i) {
        Object o = arg(a, i);
        return o instanceof Number ? ((Number) o).longValue() : 0L;
    }

    private static boolean boolArg(Object[] a, int i) {
        Object o = arg(a, i);
        return o instanceof Boolean && (Boolean) o;
    }

    // ---- account

    /** 3: a login finished; ip is the client ip the server saw, "" when unknown. */
    public void onLoginFinish(long uid, String token, LoginType loginType, String ip) {
    }

    /** 3: a login failed. */
    public void onLoginFailed(LoginType loginType, int errCode) {
    }

    /** 4: a bind finished. */
    public void onBindFinish(boolean success, long uid, String token, LoginType loginType) {
    }

    /** 6: the account was switched; loginType is the new account's login type. */
    public void onSwitchAccountFinish(long uid, String token, LoginType loginType) {
    }

    /** 6: switching the account failed. */
    public void onSwitchAccountFailed(LoginType loginType, int errCode) {
    }

    /** 7: the region the server placed the user in. */
    public void onRegionNotify(String region) {
    }

    /** 8: the user's identity check finished. */
    public void onIdentifyFinish() {
    }

    /** 9: the user forgot the account. */
    public void onUserForgetAccount() {
    }

    /** 17: a mobile number was associated. */
    public void onAssociateMobile(String phoneNum) {
    }

    /** 24: the user is forbidden. */
    public void onUserForbidden(String uid) {
    }

    /** 44: a third-party token (loginType is LoginType.getLoginType()). */
    public void onThirdPartyToken(int loginType, boolean success, String token, String applicationId, String userId, String graphDomain) {
    }

    /** 45: sending the email code finished. */
    public void onSendEmailCodeFinish(boolean success, int errCode, String errMsg) {
    }

    /** 46: binding the email finished. */
    public void onBindEmailFinish(boolean success, int errCode, String errMsg) {
    }

    /** 48: the third-party user infos (ThirdSocialUserInfo items). */
    public void onQueryThirdUserInfo(boolean success, int errCode, List<?> userInfoList) {
    }

    /** 51: a quick login came while a saved login existed. */
    public void onInvalidQuickLogin() {
    }

    // ---- pay

    /** 5: a purchase finished. */
    public void onPayFinish(boolean success, int price, String itemId, PayType payType, int errCode, int quantity) {
    }

    /** 11: the points balance after a points pay. */
    public void onVoucherUpdated(int restPoints) {
    }

    /** 15: the Alipay account name changed. */
    public void onUpdateAliAccount(String name, String account) {
    }

    /** 19: gift-card purchases not yet consumed. */
    public void onGiftCardGoodsUnconsumed(String[] skus) {
    }

    /** 20: points-shop purchases not yet consumed. */
    public void onPointsGoodsUnconsumed(String[] skus) {
    }

    // ---- agreement, screens and services

    /** 12: the Google games connection finished. */
    public void onGoogleGamesConnect(boolean success, int errCode, String errMsg) {
    }

    /** 14: the game was opened through a link. */
    public void onLaunchUrl(String url) {
    }

    /** 16: the servers are under maintenance. */
    public void onMaintenance() {
    }

    /** 23: the user did not agree to the user agreement (the SDK then quits the game). */
    public void onProtocolUserNoAgree() {
    }

    /** 29: the user agreed to the user agreement. */
    public void onProtocolUserConfirm() {
    }

    /** 56: the agreement screen closed without a choice. */
    public void onProtocolExitExceptionally() {
    }

    /** 25: the QR code image was written to path. */
    public void onGenerateQRCode(boolean success, String path) {
    }

    /** 31 (and 1005): a verification finished. */
    public void onVerifyFinish(boolean success, String token, String notifyResult, int errCode, String flag) {
    }

    /** 33: an SDK browser screen closed. */
    public void onBrowserClosed() {
    }

    /** 34: the in-app review flow finished. */
    public void onAppReviewFinish(boolean success) {
    }

    /** 37: the VIP red point count. */
    public void onVipRedPoint(int count) {
    }

    /** 47: the device's mobile score. */
    public void onMobileScore(boolean success, MobileScoreInfo info) {
    }

    /** 49: the captcha result. */
    public void onCaptchaInfo(boolean success, int errCode, String uuid) {
    }

    /** 52: the custom data was saved (0) or not. */
    public void onSaveCustomData(int errCode) {
    }

    /** 53: the custom data that was loaded. */
    public void onLoadCustomData(int errCode, Map<?, ?> data) {
    }

    /** 54: the custom data was deleted (0) or not. */
    public void onDeleteCustomData(int errCode) {
    }

    /** 55: the experiment (LAB) parameters. */
    public void onLABData(boolean success, int errCode, String errMsg, String labData) {
    }

    /** 1006: the device score. */
    public void onDeviceScore(boolean success, String score) {
    }
}
