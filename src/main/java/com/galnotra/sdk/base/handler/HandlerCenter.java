/*
 * Maps integer handler ids to freshly built protocol handlers for the account, payment, identity
 * and network features. The ids are public int constants, each derived from the one before it, and
 * createComponent switches on them to construct the matching BaseProtoHandler subclass. Adding a
 * handler means adding an id and a matching case, and the two must agree.
 */
package com.galnotra.sdk.base.handler;

import com.galnotra.sdk.account.base.handler.ActivateHandler;
import com.galnotra.sdk.account.base.handler.BindHandler;
import com.galnotra.sdk.account.base.handler.CheckAccountHandler;
import com.galnotra.sdk.account.base.handler.DLAccountHandler;
import com.galnotra.sdk.account.base.handler.LoginHandler;
import com.galnotra.sdk.account.base.handler.ResetPassHandler;
import com.galnotra.sdk.account.base.handler.SteamLoginHandler;
import com.galnotra.sdk.account.base.handler.ThirdAuthHandler;
import com.galnotra.sdk.account.base.handler.VerifyCodeHandler;
import com.galnotra.sdk.account.base.handler.VerifyHandler;
import com.galnotra.sdk.base.ComponentCenter;
import com.galnotra.sdk.payment.tpp.internal.handler.PayContractHandler;
import com.galnotra.sdk.payment.tpp.internal.handler.PayOrderStatusHandler;
import com.galnotra.sdk.payment.tpp.internal.handler.PayPreCheckHandler;
import com.galnotra.sdk.payment.tpp.internal.handler.PayPreScanHandler;

/**
 * Component center whose components are BaseProtoHandler instances keyed by the int ids below;
 * createComponent is the hook this subclass supplies to ComponentCenter.
 */
public class HandlerCenter extends ComponentCenter<BaseProtoHandler> {
    /**
     * Ids count up from 0 because each constant is the previous one plus one, so LOGIN is 0, BIND
     * 1, SMS_LOGIN_VERIFY 2 and so on up to HEART_BEAT at 9. Inserting a constant into the chain
     * shifts every id after it, which changes what any stored numeric id refers to.
     */
    public final static int LOGIN_HANDLER = 0;
    public final static int BIND_HANDLER = LOGIN_HANDLER + 1;
    public final static int SMS_LOGIN_VERIFY_HANDLER = BIND_HANDLER + 1;
    public final static int PAY_SIGN_HANDLER = SMS_LOGIN_VERIFY_HANDLER + 1;
    public final static int PAY_CONTRACT_HANDLER = PAY_SIGN_HANDLER + 1;
    public final static int RESET_PASS_HANDLER = PAY_CONTRACT_HANDLER + 1;
    public final static int SERVER_LOOK_UP_HANDLER = RESET_PASS_HANDLER + 1;

    public final static int IDENTIFY_HANDLER = SERVER_LOOK_UP_HANDLER + 1;
    public final static int VERSION_CHECK_HANDLER = IDENTIFY_HANDLER + 1;
    public final static int HEART_BEAT_HANDLER = VERSION_CHECK_HANDLER + 1;

    /**
     * DEL_ACC is HEART_BEAT + 2 = 11 while QUERY_UID is HEART_BEAT + 1 = 10, so declaration order
     * differs from numeric order here. ACTIVATE_ACCOUNT continues from DEL_ACC at 12, and the
     * chain ends with PAY_PRE_SCAN at 26.
     */
    public final static int DEL_ACC_HANDLER = HEART_BEAT_HANDLER + 2;
    public final static int QUERY_UID_HANDLER = HEART_BEAT_HANDLER + 1;
    public final static int ACTIVATE_ACCOUNT_HANDLER = DEL_ACC_HANDLER + 1;

    public final static int PAY_PRE_CHECK = ACTIVATE_ACCOUNT_HANDLER + 1;
    public final static int YUENAN_IDENTITY_HANDLER = PAY_PRE_CHECK + 1;
    public final static int CHECK_ACCOUNT_HANDLER = YUENAN_IDENTITY_HANDLER + 1;
    public final static int VERIFY_CODE_HANDLER = CHECK_ACCOUNT_HANDLER + 1;
    public final static int THIRD_AUTH_HANDLER = VERIFY_CODE_HANDLER + 1;

    //移动风控
    public final static int MOBILE_SCORE_HANDLER = THIRD_AUTH_HANDLER + 1;

    public final static int QUERY_THIRD_USER_INFO = MOBILE_SCORE_HANDLER + 1;
    public final static int IPV6_HANDLER = QUERY_THIRD_USER_INFO + 1;

    public final static int CAPTCHA_VERIFY_HANDLER = IPV6_HANDLER + 1;

    public final static int PAY_ORDER_STATUS_HANDLER = CAPTCHA_VERIFY_HANDLER + 1;

    public final static int GOOGLE_PAY_HANDLER = PAY_ORDER_STATUS_HANDLER + 1;
    //steam login
    public final static int STEAM_LOGIN_HANDLER = GOOGLE_PAY_HANDLER + 1;

    //游戏角色信息
    public final static int GAME_USERINFO_HANDLER = STEAM_LOGIN_HANDLER + 1;

    public static final int PAY_PRE_SCAN_HANDLER = GAME_USERINFO_HANDLER + 1;

    /**
     * Builds a new handler for componentId, and every case constructs a fresh instance. Switch
     * labels must be distinct compile-time constants, so if two ids ever resolved to the same
     * value, this method would stop compiling.
     */
    @Override
    protected BaseProtoHandler createComponent(int componentId) {
        // Stays null for any id without a case, including negative or out-of-range ids, so such
        // ids return null rather than throwing.
        BaseProtoHandler handler = null;
        switch (componentId) {
            case LOGIN_HANDLER:
                handler = new LoginHandler();
                break;
            case BIND_HANDLER:
                handler = new BindHandler();
                break;
            case SMS_LOGIN_VERIFY_HANDLER:
                handler = new VerifyHandler();
                break;
            case PAY_SIGN_HANDLER:
                handler = new PaySignHandler();
                break;
            case PAY_CONTRACT_HANDLER:
                handler = new PayContractHandler();
                break;
            case RESET_PASS_HANDLER:
                handler = new ResetPassHandler();
                break;
            // Cases need not follow id order: PAY_ORDER_STATUS (22) and GOOGLE_PAY (23) sit among
            // the low ids, because matching is by value only.
            case PAY_ORDER_STATUS_HANDLER:
                handler = new PayOrderStatusHandler();
                break;
            case GOOGLE_PAY_HANDLER:
                handler = new GooglePayHandler();
                break;
            case IDENTIFY_HANDLER:
                handler = new IdentifyHandler();
                break;
            case HEART_BEAT_HANDLER:
                handler = new HeartBearHandler();
                break;
            case DEL_ACC_HANDLER:
                handler = new DLAccountHandler();
                break;
            case ACTIVATE_ACCOUNT_HANDLER:
                handler = new ActivateHandler();
                break;
            case PAY_PRE_CHECK:
                handler = new PayPreCheckHandler();
                break;
            case YUENAN_IDENTITY_HANDLER:
                handler = new YueNanIdentifyHandler();
                break;
            case CHECK_ACCOUNT_HANDLER:
                handler = new CheckAccountHandler();
                break;
            case VERIFY_CODE_HANDLER:
                handler = new VerifyCodeHandler();
                break;
            case THIRD_AUTH_HANDLER:
                handler = new ThirdAuthHandler();
                break;
            case MOBILE_SCORE_HANDLER:
                handler = new MobileScoreHandler();
                break;
            case QUERY_THIRD_USER_INFO:
                handler = new QueryThirdUserInfoHandler();
                break;
            case IPV6_HANDLER:
                handler = new IPv6Handler();
                break;
            case CAPTCHA_VERIFY_HANDLER:
                handler = new VerifyCaptchaHandler();
                break;
            case STEAM_LOGIN_HANDLER:
                handler = new SteamLoginHandler();
                break;
            case GAME_USERINFO_HANDLER:
                handler = new GameUserInfoHandler();
                break;
            case PAY_PRE_SCAN_HANDLER:
                handler = new PayPreScanHandler();
                break;
            default:
                break;
        }
        return handler;
    }
}
