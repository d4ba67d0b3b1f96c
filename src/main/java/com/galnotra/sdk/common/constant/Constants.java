/*
 * Defines the SDK's shared constants as nested groups: numeric command IDs for server requests,
 * JSON field names, broadcast event types and extra keys, shared-preference file and key names,
 * and the enumerated login, payment, binding and account values. HttpsConstants.CMD_FILE_MAP is
 * filled once in a static initializer and turns an ObserverConstants command ID into a request
 * path. BroadcastConstants builds action strings from a Context's package name on each call.
 * SPConstants reads the package name from the SDKRuntime singleton while its own class
 * initializes, so that runtime must already report the right package name when SPConstants is
 * first used.
 */
package com.galnotra.sdk.common.constant;

import android.content.Context;

import com.galnotra.sdk.base.SDKRuntime;

import java.util.HashMap;
import java.util.Map;

/**
 * Declared final and holds only nested types, so it acts purely as a namespace. Callers reach
 * entries as Constants.Group.NAME.
 */
public final class Constants {

    /**
     * Fields of an interface are implicitly public, static and final. These int and String
     * initializers are compile-time constants, so the compiler copies their values into every
     * class that reads them. Changing one means recompiling those readers, not just this file.
     */
    public interface SkuType{
        int GOOGLE_SKU_TYPE_VALUE_DISPOSABLE = 1; //一次性消耗商品
        int GOOGLE_SKU_TYPE_VALUE_SUBS = 2;
        int GOOGLE_SKU_TYPE_VALUE_GIFT = 3;   //支付礼品卡
        int GOOGLE_SKU_TYPE_VALUE_REW = 4; //积分商城
        //默认情况，google：内购为一次性消耗、订阅为订阅
        int SKU_TYPE_DEFAULT_IN_APP = GOOGLE_SKU_TYPE_VALUE_DISPOSABLE;
        /**
         * Defined by reference rather than as a literal, so it always equals
         * GOOGLE_SKU_TYPE_VALUE_SUBS (2) and follows it if that value is renumbered.
         */
        int SKU_TYPE_DEFAULT_SUBS = GOOGLE_SKU_TYPE_VALUE_SUBS;
        /**
         * Each name pairs with the number of the same suffix above, for example DISPOSABLE is 1
         * and "inapp". The first two names match the product type strings the Google Play Billing
         * Library uses for one-time products and subscriptions.
         */
        String GOOGLE_SKU_TYPE_NAME_DISPOSABLE = "inapp";
        String GOOGLE_SKU_TYPE_NAME_SUBS = "subs";
        /**
         * The gift and points entries (3 and 4) have their own names and are not billing-library
         * product types.
         */
        String GOOGLE_SKU_TYPE_NAME_GIFT = "gift";
        String GOOGLE_SKU_TYPE_NAME_REW = "rew";
    }
    /**
     * Two-value selector for the contact kind an account uses: 0 for email and 1 for phone.
     */
    public interface ConstantsAbroad {
        int TYPE_EMAIL = 0;
        int TYPE_PHONE = 1;
    }
    /**
     * Every command value here is distinct. This matters because CMD_FILE_MAP is keyed by these
     * values, and a repeated value would let a later put replace the earlier path. The values are
     * grouped loosely by range (1 to 7, 20s, 40s, 100s, 200s, 300s, 600s) rather than declared in
     * order, so check the whole list before choosing a new one. The highest taken value is 335 in
     * the 300s and 612 in the 600s.
     */
    public interface ObserverConstants {
        int CMD_LOGIN = 1;
        int CMD_BIND = 2;
        int CMD_RESET_PASS = 3;
        int CMD_GET_DEVICE_SCORE = 4;
        int CMD_CODE_TEST = 6;
        int CMD_BIND_VERIFY = 22;
        int CMD_FIND_PASS_VERIFY = 21;
        int CMD_SMS_LOGIN_VERIFY = 20;
        int CMD_IDENTIFY = 300;
        int CMD_VERIFYCODE_SERVICE = 302;
        int CMD_GET_TWITTER_TOKEN = 303;
        int CMD_GET_TWITTER_USERID = 304;
        int CMD_CHECK_ACCOUNT = 305;
        int CMD_SEND_CODE = 306;
        int CMD_VERIFY_CODE = 307;
        int CMD_RESET_PASS_BY_CODE = 330;
        int CMD_RESET_PASS_WITH_LOGIN = 335;
        int CMD_OLD_PASS_SET_NEW = 331;
        /**
         * Declared among the 300-series commands but valued 5. That places it between
         * CMD_GET_DEVICE_SCORE (4) and CMD_CODE_TEST (6), and 7 is taken by CMD_ACCOUNT_BIND.
         */
        int CMD_RESET_LOGIN = 5;
        int CMD_VIP_HEART_BEAT = 312;
        int CMD_PGS_LINK = 320;
        int CMD_PGS_UNLINK = 321;
        int CMD_QUERY_THIRD_USER_INFO = 323;
        int CMD_CHECK_CHARGE_LIMIT = 301;
        int CMD_YN_IDNETIFY = 314;
        int CMD_ACCOUNT_BIND = 7;
        int CMD_MOBILE_SCORE = 322;
        int CMD_SIGN_CONTRACT = 42;
        int CMD_UNSIGN_CONTRACT = 43;
        int CMD_PAY_SIGN = 40;
        int CMD_VIRTUAL_PAY_SIGN = 44;
        int CMD_QUERY_ALI_CONTRACT_STATUS = 41;
        int CMD_REQUEST_DEL_ACCOUNT = 316;
        int CMD_PRE_CRATE_SCAN = 607;
        int CMD_SCAN_PAY_STATUS = 608;
        int CMD_REQUEST_ACTIVATE_ACCOUNT = 317;
        int CMD_CHECK_CHARGE_LIMIT_V2 = 315;
        int CMD_QUERY_IPV6 = 324;
        /**
         * The callback and lifecycle commands (100, 101, 200, 201) have no entry in CMD_FILE_MAP,
         * so looking them up there yields null.
         */
        int CMD_WECHAT_CALLBACK = 200;
        int CMD_WECHAT_PAY_CALLBACK = 201; // 微信支付完成
        int CMD_CHECK_VERSION = 313;
        int CMD_ACTIVITY_LIFECYCLE = 100; //生命周期监听
        int CMD_MAIN_ACTIVITY_LIFECYCLE = 101; //主Activity生命周期监听
        int CMD_VERIFY_CAPTCHA = 325;

        /**
         * The face commands use two ranges, 600 to 602 and 318 to 319 for the V2 forms. None of
         * the five has an entry in CMD_FILE_MAP.
         */
        int CMD_VERITY_FACEID = 602;
        int CMD_GET_FACEID = 600;
        int CMD_GET_FACEID_V2 = 318;
        int CMD_VERITY_FACEID_FROM_SERVICE = 601;

        int CMD_VERITY_FACEID_V2 = 319;

        /**
         * 612 leaves 611 unused between CMD_GET_USER_AGREEMENT (610) and this command.
         */
        int CMD_ABUSE_HEART_BEAT = 612;

        int CMD_GET_AND_UPLOAD_CUSTOM_DATA = 332;
        int CMD_GET_LAB_DATA = 333;
        int CMD_GET_USER_AGREEMENT = 610;
        int CMD_GET_PHONE_VERIFY_CODE = 311;
        int CMD_BIND_THIRD = 310;
        /**
         * The heart-beat commands use three separate ranges: 45 here, 312 for the VIP heart beat
         * and 612 for the abuse heart beat. Only 45 and 312 have paths in CMD_FILE_MAP.
         */
        int CMD_HEART_BEAT_V2 = 45;
        int CMD_GET_GOOGLE_PAY_PRODUCT_ORDER_ID = 326;
        int CMD_GET_GOOGLE_PAY_PURCHASE_ORDER = 327;
        int CMD_GET_GOOGLE_PAY_PRODUCT_TYPE = 328;
        /**
         * Unlike the 326 to 328 order commands beside it, 609 has no CMD_FILE_MAP entry.
         */
        int CMD_GET_GOOGLE_PAY = 609;
        int CMD_GET_STEAM_URL_AND_LOGIN_ID = 329;
        int CMD_QUERY_DEVICE_ID_IS_REGISTER = 334;

    }

    /**
     * Holds the names of JSON fields sent in requests and read from responses, plus the
     * command-to-path table. Several constants share one string, and such aliases address the same
     * field. For example, ATTR_RESPONSE_ERR_CODE, ATTR_RESPONSE_V2_CODE and ATTR_VERIFY_CODE are
     * all "code", so putting two of them into one JSON object keeps only the last value written.
     */
    public final static class HttpsConstants {
        public static final String ATTR_RESPONSE_ERR = "error";
        public static final String ATTR_RESPONSE_ERR_CODE = "code";
        /**
         * The error message key is "message", while ATTR_RESPONSE_MESSAGE and
         * ATTR_RESPONSE_V2_MESSAGE are "msg". The two kinds are not interchangeable when reading a
         * response.
         */
        public static final String ATTR_RESPONSE_ERR_MSG = "message";
        /**
         * Same string as ATTR_RESPONSE_V2_RESLLT and ConstantsAccountKey.ATTR_RESULT.
         */
        public static final String ATTR_RESPONSE_RESULT = "result";
        public static final String ATTR_RESPONSE_MESSAGE = "msg";
        public static final String ATTR_SERVICE_PROVIDER="service_provider";

        public static final String ATTR_RESPONSE_DATA = "data";
        public static final String ATTR_RESPONSE_URL = "url";
        public static final String ATTR_RESPONSE_CODE_URL = "code_url";
        /**
         * The platform id key is "uid", which is not ATTR_RESPONSE_APP_UID ("app_uid").
         * BroadcastConstants.ATTR_APP_UID also uses "uid", so the broadcast extra and this
         * response field share a name while the app uid field differs.
         */
        public static final String ATTR_RESPONSE_PLATFORM_ID = "uid";
        public static final String ATTR_RESPONSE_EMAIL = "email";
        public static final String ATTR_RESPONSE_PHONE_NUM = "phone";
        public static final String ATTR_RESPONSE_APP_UID = "app_uid";
        public static final String ATTR_RESPONSE_APP_TOKEN = "app_token";
        public static final String ATTR_RESPONSE_TIME_STAMP = "ts";

        /**
         * Same string as ATTR_IS_REG below. Either constant reads the same field.
         */
        public static final String ATTR_RESPONSE_IS_REG = "is_reg";
        public static final String ATTR_RESPONSE_WX_TOKEN = "wx_token";
        public static final String ATTR_RESPONSE_WX_ID = "wx_id";
        public static final String ATTR_RESPONSE_OPENID = "open_id";
        public static final String ATTR_GAME_ID = "game_id";

        public static final String ATTR_RESPONSE_ACTION_DATA = "action_data";
        public static final String ATTR_RESPONSE_NEED_BIND_ACCOUNT="need_bind_account";
        public static final String ATTR_RESPONSE_ACTION = "action";

        public static final String ATTR_RESPONSE_FACEID = "face_wb_app_id";
        public static final String ATTR_RESPONSE_FACE = "face";
        public static final String ATTR_RESPONSE_FACE_PARAMS = "face_pre_apply_params";
        public static final String ATTR_RESPONSE_GMOPENID = "gm_openid";
        public static final String ATTR_RESPONSE_IDENTITY = "identity";

        /**
         * The platform token key is "access_token", distinct from "app_token" and from the plain
         * "token" used by the third-party and broadcast keys.
         */
        public static final String ATTR_RESPONSE_PLATFORM_TOKEN = "access_token";

        /**
         * "id" is shared by ATTR_ID, ATTR_RESPONSE_ID and ATTR_RESPONSE_BINDING_ID, and "type" by
         * ATTR_TYPE and ATTR_RESPONSE_BINDING_TYPE.
         */
        public static final String ATTR_ID = "id";
        public static final String ATTR_IS_REG = "is_reg";
        public static final String ATTR_TYPE = "type";

        public static final String ATTR_RESPONSE_ID = "id";
        public static final String ATTR_RESPONSE_TOTAL_LIMITED = "total_limited";
        public static final String ATTR_RESPONSE_SINGLE_LIMITED = "single_limited";
        /**
         * There are two bindings keys, and ATTR_RESPONSE_BINDING_ID and _TYPE below name the id
         * and type fields. Those share their strings with the generic "id" and "type" keys.
         */
        public static final String ATTR_RESPONSE_BINDINGS = "bindings";
        public static final String ATTR_RESPONSE_LILITH_BINDINGS = "lilith_bindings";
        public static final String ATTR_RESPONSE_BINDING_ID = "id";
        public static final String ATTR_RESPONSE_BINDING_TYPE = "type";
        public static final String ATTR_RESPONSE_LILITH_ID = "lilith_id";

        public static final String ATTR_LOGIN_MODE = "login_mode";    // 登录方式

        /**
         * The V2 keys repeat strings already defined above ("code", "data", "msg", "result"). They
         * are separate names for the same fields, not different fields.
         */
        public static final String ATTR_RESPONSE_V2_CODE = "code"; //返回码
        public static final String ATTR_RESPONSE_V2_DATA = "data"; //返回数据
        public static final String ATTR_RESPONSE_V2_MESSAGE = "msg"; //返回信息
        /**
         * "list" is also PayConstants.ATTR_PAY_LIST.
         */
        public static final String ATTR_RESPONSE_V2_list = "list";
        public static final String ATTR_RESPONSE_V2_RESLLT = "result";

        /**
         * "token" is shared by ATTR_TWITTER_TOKEN, ATTR_FACEBOOK_USER_TOKEN and
         * BroadcastConstants.ATTR_APP_TOKEN, so these cannot coexist in one object.
         */
        public static final String ATTR_THIRD_PARTY_TOKEN = "token";
        public static final String ATTR_USER_EXTRA = "user_extra";

        public static final String ATTR_OS_TYPE = "os_type";            // 手机系统
        public static final String ATTR_OS_VERSION = "os_version";             // OS版本

        public static final String ATTR_DEVICE_ID1 = "device_id1";
        public static final String ATTR_DEVICE_ID2 = "device_id2";

        /**
         * Same strings as ATTR_RESPONSE_APP_TOKEN and ATTR_RESPONSE_APP_UID above, so a value read
         * from a response can be sent back under the same key.
         */
        public static final String ATTR_APP_TOKEN = "app_token";                    // 用于身份验证的token
        public static final String ATTR_APP_UID = "app_uid";
        public static final String ATTR_APP_ID = "app_id";
        public static final String ATTR_DEVICE_MODEL = "device_model";        // 手机型号
        /**
         * ATTR_LANG and ATTR_CLIENT_LANG are both "lang".
         */
        public static final String ATTR_LANG = "lang";
        public static final String ATTR_NAME = "name";                                    // 昵称
        public static final String ATTR_CLIENT_LANG = "lang";    // 客户端语言
        public static final String ATTR_REAL_PACKAGE_NAME = "real_package_name"; // 真实包名


        public static final String ATTR_ACCOUNT = "account";

        public static final String ATTR_AUTH_TYPE = "auth_type";

        // 用户信息--用户身份信息
        public static final String ATTR_IDENTITY_NAME = "identity_name";
        /**
         * The identity fields use an "identity_" prefix, except birthday and sex, which are plain
         * "birthday" and "sex".
         */
        public static final String ATTR_IDENTITY_CODE = "identity_code";
        public static final String ATTR_IDENTITY_EMAIL = "identity_email";
        public static final String ATTR_IDENTITY_PHONE = "identity_phone";
        public static final String ATTR_IDENTITY_DATE = "identity_date";
        public static final String ATTR_IDENTITY_PLACE = "identity_place";
        public static final String ATTR_IDENTITY_BIRTH = "birthday";    // 生日
        public static final String ATTR_IDENTITY_SEX = "sex";                  // 性别
        public static final String ATTR_GAME_REQUEST_ID = "req_id";

        public static final String ATTR_APP_VERSION = "app_version";

        public static final String ATTR_ACTI_CODE = "activation_code";         // 账号激活码

        public static final String ATTR_PLAYER_ID = "player_id";

        //青少年提示
        public static final String ATTR_RESPONSE_IS_ADULT = "is_adult";

        // PayParkwaySDK
        public static final String ATTR_PARK_WAY_ENV_ID = "env_id";

        public static final String ATTR_SDK_REGION = "sdk_region";

        //支付相关
        public static final String ATTR_PAY_TYPE = "pay_type";
        public static final String ATTR_PAY_CONTEXT = "context";                // 支付渠道参数

        // 支付工单
        public final static String ATTR_CHARGE_AMOUNT = "amount";                               // 上限金额
        /**
         * The limit fields: ATTR_CHARGE_AMOUNT is "amount", ATTR_RESPONSE_CHARGE_LIMIT is
         * "charge_limit" and ATTR_REST_POINTS is "rest_points".
         */
        public final static String ATTR_RESPONSE_CHARGE_LIMIT = "charge_limit";                     // 上限字段
        public final static String ATTR_REST_POINTS = "rest_points";

        //地区验证
        public static final String ATTR_RESPONSE_IS_SAFE = "is_safe";
        public static final String ATTR_RESPONSE_IP = "ip";
        /**
         * Another "code" alias. It shares its string with the error and V2 code keys.
         */
        public static final String ATTR_VERIFY_CODE = "code";
        public static final String ATTR_VERIFY_SERVICE_TYPE = "verify_service_type";
        public static final String ATTR_RESPONSE_IS_CODE_NECESSARY = "is_code_necessary";

        // 防沉迷字段
        public static final String ATTR_SDK_SESSION_ID = "sdk_session_id";

        /**
         * The anti-addiction response fields. ATTR_RESPONSE_LIMIT_NORMAL is the plain word
         * "normal".
         */
        public static final String ATTR_RESPONSE_LIMITED_ONLINE = "online_limit";
        public static final String ATTR_RESPONSE_LIMIT_DEVICES = "limit_devices";
        public static final String ATTR_RESPONSE_LIMIT_NORMAL = "normal";
        public static final String ATTR_RESPONSE_IS_SUBSCRIBE = "is_subscribe";
        /**
         * Same string as ATTR_RESPONSE_V2_HAS_PASS further down.
         */
        public static final String ATTR_RESPONSE_HAS_PASS = "has_pass";
        public static final String ATTR_PASSWD = "pass";
        public static final String ATTR_THIRD_PARTY_OPEN_ID = "third_party_open_id";
        public static final String ATTR_THIRD_PARTY_ACCESS_TOKEN = "third_party_access_token";

        public static final String ATTR_RESPONSE_REGION = "region";
        public static final String ATTR_ASSOC_TYPE = "assoc_type";

        public static final String ATTR_GAME_REQUEST_PAGE_INDEX = "page";
        public static final String ATTR_USER_NAME = "user_name";
        public static final String ATTR_RESET_LOGIN_FLAG = "reset_login_flag";

        public static final String ATTR_ANDROID_ID = "android_id";
        public static final String ATTR_GOOGLE_AID = "google_aid";
        public static final String ATTR_CHANNEL_ID = "channel_id";

        public static final String ATTR_NOTIFY_RESULT = "notify_result";
        public static final String ATTR_RESPONSE_UPGRADE = "upgrade";
        public static final String ATTR_RESPONSE_NOTIFY = "notify";
        //maint
        public static final String ATTR_RESPONSE_IS_MAINT = "is_maint";

        /**
         * ATTR_RESPONSE_MAINT_BUTTON and ATTR_RESPONSE_BUTTON are both "button".
         */
        public static final String ATTR_RESPONSE_MAINT = "maint";
        public static final String ATTR_RESPONSE_MAINT_BUTTON = "button";
        public static final String ATTR_RESPONSE_BUTTON = "button";
        public static final String ATTR_RESPONSE_SERVER_LIST = "server_list";
        public static final String ATTR_RESPONSE_SERVER_TIME = "svr_time";
        public static final String ATTR_RESPONSE_SERVER_EULA_VERSION = "eula_version";
        public static final String ATTR_TWITTER_VERIFILER = "verifier";
        public static final String ATTR_TWITTER_TOKEN = "token";

        public static final String ATTR_OLD_PASSWD = "old_pass";

        public static final String ATTR_PAY_NOTIFY_URL = "notify_url";

        public static final String ATTR_PLAT_TYPE = "plat_type";

        /**
         * The token secret pairs with ATTR_TWITTER_TOKEN ("token") and ATTR_TWITTER_VERIFILER
         * ("verifier") under distinct keys.
         */
        public static final String ATTR_TWITTER_TOKEN_SECRET = "token_secret";

        public static final String ATTR_WX_NICKNAME = "wx_nickname";

        /**
         * The per-provider nickname keys each carry a short provider prefix, so several can sit in
         * one object without clashing.
         */
        public static final String ATTR_GOOGLE_PLAY_SERVICES_NICKNAME = "pgs_nickname";
        public static final String ATTR_GOOGLE_NICKNAME = "gpl_nickname";
        public static final String ATTR_FACEBOOK_NICKNAME = "fb_nickname";
        public static final String ATTR_QQ_NICKNAME = "qq_nickname";
        public static final String ATTR_WB_NICKNAME = "wb_nickname";
        public static final String ATTR_FB_IDS = "fb_ids";

        public static final String ATTR_SDK_VERSION = "sdk_version";
        /**
         * Same strings as BroadcastConstants.ATTR_CAPTCHA_TICKET and ATTR_CAPTCHA_RANDSTR, so a
         * captcha result carried in a broadcast extra uses the same key in the request.
         */
        public static final String ATTR_CAPTCHA_TICKET = "captcha_ticket";
        public static final String ATTR_CAPTCHA_RANDSTR = "captcha_randstr";
        public static final String ATTR_CAPTCHA_TYPE = "captcha_type";
        public static final String ATTR_CAPTCHA_EXT = "ext";

        public static final String ATTR_POOL_ID = "pool_id";

        /**
         * Same string as ATTR_PLAYER_ID above.
         */
        public static final String ATTR_RESPONSE_PLAYER_ID = "player_id";
        public static final String ATTR_INSTALL_ID = "install_id";

        /**
         * ATTR_MOBILE_SCORE here is "soc_model". BroadcastConstants.ATTR_MOBILE_SCORE is
         * "mobile_score", so the two constants of the same simple name are different keys.
         */
        public static final String ATTR_MOBILE_SCORE = "soc_model";
        public static final String ATTR_MOBILE_GPU = "gpu_model";
        public static final String ATTR_DEVICE_ABI = "device_abi";
        public static final String ATTR_RESPONSE_IS_RN = "is_rn";

        public static final String ATTR_RESPONSE_SUB_ERROR = "sub_error";

        public static final String ATTR_FILE_NAME = "file";

        public static final String ATTR_RESPONSE_V2_HAS_PASS = "has_pass";
        public static final String ATTR_RESPONSE_V2_HAS_APP_UID = "has_app_uid";
        public static final String ATTR_FACEBOOK_APPLICATION_ID = "application_id";
        public static final String ATTR_FACEBOOK_GRAPH_DOMAIN = "graph_domain";

        /**
         * "retry" is a plain request field name. Nothing in these constants applies it to a
         * request.
         */
        public static final String ATTR_RETRY_REQUEST = "retry";

        // 请求命令与接口路径的对应关系
        public static final Map<Integer, String> CMD_FILE_MAP = new HashMap<Integer, String>();
        /**
         * The user id and token keys here are "user_id" and the shared "token".
         */
        public static final String ATTR_FACEBOOK_USER_ID = "user_id";
        public static final String ATTR_FACEBOOK_USER_TOKEN = "token";

        public static final String ATTR_PKG_NAME = "pack_name";
        public static final String ATTR_VERSION = "version";

        static {
            // Runs once when HttpsConstants is initialized, so the map is filled before any code
            // outside the class can read it. Some commands share a path: CMD_BIND and
            // CMD_BIND_THIRD, CMD_SMS_LOGIN_VERIFY and CMD_BIND_VERIFY, and CMD_CHECK_CHARGE_LIMIT
            // and CMD_CHECK_CHARGE_LIMIT_V2. HashMap.get returns null for commands left out, such
            // as CMD_GET_DEVICE_SCORE.
            CMD_FILE_MAP.put(ObserverConstants.CMD_LOGIN, "/v2/api/sdk/login");
            CMD_FILE_MAP.put(ObserverConstants.CMD_BIND, "/v2/api/sdk/account/bind");
            CMD_FILE_MAP.put(ObserverConstants.CMD_ACCOUNT_BIND, "/v2/api/sdk/account/account_bind");
            // Same path as CMD_BIND above, stored under a different key (310 rather than 2).
            CMD_FILE_MAP.put(ObserverConstants.CMD_BIND_THIRD, "/v2/api/sdk/account/bind");
            CMD_FILE_MAP.put(ObserverConstants.CMD_SMS_LOGIN_VERIFY, "/v2/api/sdk/send_code/login");
            CMD_FILE_MAP.put(ObserverConstants.CMD_PAY_SIGN, "/v2/api/sdk/pay/apply");
            CMD_FILE_MAP.put(ObserverConstants.CMD_FIND_PASS_VERIFY, "/v2/api/sdk/send_code/find_pass");
            CMD_FILE_MAP.put(ObserverConstants.CMD_RESET_PASS, "/v2/api/sdk/find_pass/reset");
            // Same path as CMD_SMS_LOGIN_VERIFY (20), although this command is 22.
            CMD_FILE_MAP.put(ObserverConstants.CMD_BIND_VERIFY, "/v2/api/sdk/send_code/login");
            CMD_FILE_MAP.put(ObserverConstants.CMD_IDENTIFY, "/v2/api/sdk/account/identity_authorize");
            CMD_FILE_MAP.put(ObserverConstants.CMD_VERIFYCODE_SERVICE, "/v2/api/sdk/account/captcha");
            CMD_FILE_MAP.put(ObserverConstants.CMD_RESET_LOGIN, "/v2/api/sdk/device/reset");
            // This path starts with /api/park rather than /v2/api/sdk, as do the custom-data and
            // lab entries below.
            CMD_FILE_MAP.put(ObserverConstants.CMD_GET_USER_AGREEMENT, "/api/park/sdk/common/user_agreement");
            CMD_FILE_MAP.put(ObserverConstants.CMD_HEART_BEAT_V2, "/v2/api/sdk/account/heart_beat");
            // The only path here under /public/v1.
            CMD_FILE_MAP.put(ObserverConstants.CMD_VIP_HEART_BEAT, "/public/v1/vip/red_point");
            CMD_FILE_MAP.put(ObserverConstants.CMD_PGS_LINK, "/v2/api/sdk/account/pgs_link");
            CMD_FILE_MAP.put(ObserverConstants.CMD_PGS_UNLINK, "/v2/api/sdk/account/pgs_unlink");
            CMD_FILE_MAP.put(ObserverConstants.CMD_QUERY_THIRD_USER_INFO, "/v2/api/sdk/account/user");
            CMD_FILE_MAP.put(ObserverConstants.CMD_YN_IDNETIFY, "/v2/api/sdk/rn_auth/vietnam");
            CMD_FILE_MAP.put(ObserverConstants.CMD_CHECK_CHARGE_LIMIT, "/v2/api/sdk/account/check_charge_limit");
            CMD_FILE_MAP.put(ObserverConstants.CMD_GET_TWITTER_TOKEN, "/v2/api/sdk/account/twitter_request_token");
            CMD_FILE_MAP.put(ObserverConstants.CMD_GET_TWITTER_USERID, "/v2/api/sdk/account/twitter_access_token");
            CMD_FILE_MAP.put(ObserverConstants.CMD_CHECK_ACCOUNT, "/v2/api/sdk/lilith_account/check_account");
            CMD_FILE_MAP.put(ObserverConstants.CMD_SEND_CODE, "/v2/api/sdk/lilith_account/send_code");
            CMD_FILE_MAP.put(ObserverConstants.CMD_VERIFY_CODE, "/v2/api/sdk/lilith_account/verify_code");
            CMD_FILE_MAP.put(ObserverConstants.CMD_RESET_PASS_BY_CODE, "/v2/api/sdk/lilith_account/reset_pass_by_code");
            CMD_FILE_MAP.put(ObserverConstants.CMD_RESET_PASS_WITH_LOGIN, "/v2/api/sdk/lilith_account/reset_pass_with_login");
            CMD_FILE_MAP.put(ObserverConstants.CMD_OLD_PASS_SET_NEW, "/v2/api/sdk/lilith_account/reset_pass_by_pass");
            CMD_FILE_MAP.put(ObserverConstants.CMD_CODE_TEST, "/v2/api/sdk/send_code/test");
            CMD_FILE_MAP.put(ObserverConstants.CMD_QUERY_ALI_CONTRACT_STATUS, "/v2/api/sdk/pay/agreement/query");
            CMD_FILE_MAP.put(ObserverConstants.CMD_SIGN_CONTRACT, "/v2/api/sdk/pay/agreement/sign");
            CMD_FILE_MAP.put(ObserverConstants.CMD_UNSIGN_CONTRACT, "/v2/api/sdk/pay/agreement/unsign");
            CMD_FILE_MAP.put(ObserverConstants.CMD_VIRTUAL_PAY_SIGN, "/v2/api/sdk/pay/purchase");
            CMD_FILE_MAP.put(ObserverConstants.CMD_REQUEST_DEL_ACCOUNT, "/v2/api/sdk/account/cancel_account");
            CMD_FILE_MAP.put(ObserverConstants.CMD_REQUEST_ACTIVATE_ACCOUNT, "/v2/api/sdk/account/activate_account");
            // Same path as CMD_CHECK_CHARGE_LIMIT (301), keyed by 315.
            CMD_FILE_MAP.put(ObserverConstants.CMD_CHECK_CHARGE_LIMIT_V2, "/v2/api/sdk/account/check_charge_limit");
            CMD_FILE_MAP.put(ObserverConstants.CMD_MOBILE_SCORE, "/v2/api/sdk/mobile_soc");
            // These two paths sit directly under /api, outside both the /v2/api/sdk and /api/park
            // groups.
            CMD_FILE_MAP.put(ObserverConstants.CMD_QUERY_IPV6, "/api/myip");
            CMD_FILE_MAP.put(ObserverConstants.CMD_VERIFY_CAPTCHA, "/api/toc/validate");
            CMD_FILE_MAP.put(ObserverConstants.CMD_PRE_CRATE_SCAN, "/v2/api/sdk/pay/precreate");
            CMD_FILE_MAP.put(ObserverConstants.CMD_SCAN_PAY_STATUS, "/v2/api/sdk/pay/query_status");
            // Commands 326, 327 and 328 map to the apply, purchase and confirm steps of one order
            // flow, all under /v2/api/sdk/pay/order.
            CMD_FILE_MAP.put(ObserverConstants.CMD_GET_GOOGLE_PAY_PRODUCT_ORDER_ID, "/v2/api/sdk/pay/order/apply");
            CMD_FILE_MAP.put(ObserverConstants.CMD_GET_GOOGLE_PAY_PURCHASE_ORDER, "/v2/api/sdk/pay/order/google_purchase");
            CMD_FILE_MAP.put(ObserverConstants.CMD_GET_GOOGLE_PAY_PRODUCT_TYPE, "/v2/api/sdk/pay/order/google_confirm");
            CMD_FILE_MAP.put(ObserverConstants.CMD_GET_STEAM_URL_AND_LOGIN_ID, "/v2/api/sdk/account/login_url");
            CMD_FILE_MAP.put(ObserverConstants.CMD_GET_AND_UPLOAD_CUSTOM_DATA, "/api/park/sdk/kvserver/user/customkv");
            CMD_FILE_MAP.put(ObserverConstants.CMD_GET_LAB_DATA, "/api/park/sdk/lab/query");
            CMD_FILE_MAP.put(ObserverConstants.CMD_QUERY_DEVICE_ID_IS_REGISTER, "/v2/api/sdk/account/query_device");
        }
    }

    /**
     * Holds event type codes and extra keys carried in broadcasts, plus helpers that build action
     * strings. The actions are prefixed with the app's package name, so each app embedding the SDK
     * gets its own action strings.
     */
    public final static class BroadcastConstants {

        /**
         * ACTION_SUFFIX and ACTION_OUT_SUFFIX differ, so the in-process and outside actions built
         * from the same package name never compare equal.
         */
        private final static String ACTION_SUFFIX = ".lilith.sdk";

        private final static String ACTION_OUT_SUFFIX = ".lilith.outside";

        /**
         * The TYPE_ values (counting TYEP_SERVER_ALERT_MSG) fill every integer from 1 to 58
         * exactly once, so a new in-process type can take 59 without colliding. The forum and
         * cross-process types use 1000 to 1006, and TYPE_SHOW_CUSTOMER_SERVICE_PAGE stands apart.
         */
        public static final int TYPE_ALL = 1;

        public static final int TYPE_LOGIN = 3;

        public static final int TYPE_ASSOCIATE_MOBILE = 17;

        public static final int TYPE_BIND = 4;

        public static final int TYPE_PAY = 5;

        public static final int TYPE_SWITCH_ACCOUNT = 6;

        public static final int TYPE_IDENTIFY = 8;

        public static final int TYPE_LOCAL_CHANGE_LOGIN_VAR = 30;

        public static final int TYPE_DOWNLOAD_REPORT = 22;

        private static final String ACTION_LOG_SUFFIX = ".lilith.error.log";

        public static final int TYPE_GEE_TEST = 21;

        /**
         * The key under which an error message rides in a broadcast.
         */
        public static final String ATTR_ERR_MSG = "err_msg";
        /**
         * 注销
         */
        public static final int TYPE_QUIT = 2;

        public static final int TYPE_QUERY_THIRD_USER_INFO_CALLBACK = 48;

        /**
         * Deprecated but still occupies 10, so that value should not be reused.
         */
        @Deprecated
        public static final int TYPE_ABUSE_PREVENT = 10;

        public static final int TYPE_ABUSE_PREVENT_ALERT = 13;

        public static final int TYPE_VOURCHER_UPDATED = 11;

        public static final int TYPE_GOOGLE_GAMES_CONNECT = 12;

        public static final int TYPE_BROWSER_ACTIVITY_CLOSE_CALLBACK = 33;

        public static final int TYPE_LAUNCH_URL = 14;

        public static final int TYPE_REGION_NOTIFY = 7;

        public static final int TYPE_UPDATE_ALI = 15;
        public static final int TYPE_ON_MAINT = 16;

        public static final int TYPE_ORDER_ABNORMITY_CONNECT_DAIKE = 18;
        public static final int TYPE_GOOGLEPAY_GIFTCARD_UNCONSUME_GOODS = 19;
        public static final int TYPE_GOOGLEPAY_POINTS_UNCONSUME_GOODS = 20;

        public static final int TYPE_DEVICE_SCORE_CALLBACK = 32;

        public static final int TYPE_GENERATE_QRCODE_CALL = 25;

        /**
         * 角色禁用
         */
        public final static int TYPE_USER_FORBIDDEN = 24;
        public final static int TYPE_USER_FORGET_ACCOUNT = 9;
        /**
         * Same string as HttpsConstants.ATTR_TYPE. Here it names the broadcast extra that carries
         * one of the TYPE_ codes.
         */
        public final static String ATTR_TYPE = "type";
        public final static int TYPE_GUEST_TIMEOUT = 26;
        public final static int TYPE_CHILDREN_TIMEOUT = 27;
        public final static String ATTR_UPDATE_ALI_ACCOUNT = "account";
        public final static String ATTR_UPDATE_ALI_NAME = "name";
        public final static String ATTR_UPDATE_CLIENT_IP = "client_ip";
        public final static String ATTR_ASSOCIATE_PHONE_NUM = "phone_num";
        public final static String ATTR_CUSTOM_DATA_MAP = "custom_data_map";
        public static final int TYPE_PROTOCOL_USER_CONFIRM = 29;
        public final static String ATTR_PARK_WAY_LOCAL_CACHE = "park_cache";
        public static final int TYPE_CHILDREN_FORBIDDEN_TIME = 28;
        /**
         * A full string constant, not built from the package name like the actions below.
         */
        public static final String USER_BIND_INFO = "com.galnotra.lilithsdk.user_bind_info";

        public final static int TYPE_INVALID_QUICK_LOGIN = 51;

        public static final int TYPE_ADULT_NOTICE = 50;

        public static final int TYPE_VERIFY_CODE_CALLBACK = 31;

        public static final int TYPE_LOAD_CUSTOM_DATA = 53;

        public static final int TYPE_SAVE_CUSTOM_DATA = 52;

        public static final int TYPE_DELETE_CUSTOM_DATA = 54;

        public final static int TYPE_FORUMSDK_START_BINDPAGE = 1000;
        public final static int TYPE_SHOW_CUSTOMER_SERVICE_PAGE = 10000002;

        public final static int TYPE_FORUMSDK_BINDPAGE_BACK = 1001;

        public final static int TYPE_FORUMSDK_START_PHONE_VERIFY = 1002;
        public final static int TYPE_FORUMSDK_PHONE_VERIFY_BACK = 1003;
        /**
         * obsolete
         */
        public final static int TYPE_FORUMSDK_START_PHONE_VERIFY_DEPRECATED = 41;

        public static final int TYPE_LAB_DATA = 55;
        public static final String ATTR_LAB_DATA = "lab_data";

        public static final int TYPE_FACE = 57;

        public final static int TYPE_PROTOCOL_USER_AGREE = 42;
        public final static int TYPE_PROTOCOL_USER_NO_AGREE = 23;

        public final static int TYPE_THIRD_PARTY_TOKEN = 44;

        public final static int TYPE_DELETE_ACCOUNT_LOGIN_CANCEL = 43;
        public final static int TYPE_BIND_EMAIL = 46;
        public final static int TYPE_SEND_EMAIL_CODE = 45;
        public final static int TYPE_AGE_LIMIT = 58;
        public final static int TYPE_PROTOCOL_EXIT_EXCEPTIONALLY = 56;

        public final static int TYPE_MOBILE_SCORE_CALLBACK = 47;
        public final static int TYPE_CAPTCHA_INFO_CALLBACK = 49;

        public final static int TYPE_VIP_RED_POINT = 37;
        public final static int TYPE_VIP_REFRESH_HEART_BEAT = 38;
        public final static int TYPE_VIP_CLOSE_PAGE = 39;
        public final static int TYPE_GOOGLE_PLAY_REVIEW_CALL = 34;

        public final static int TYPE_VERIFY_SERVICE_WORK_STATE = 35;
        /**
         * The alert broadcast uses ATTR_SERVER_ALERT_MSG, ATTR_SERVER_ALERT_ACTION and
         * ATTR_SERVER_ALERT_NEGATIVE below as its extra keys.
         */
        public final static int TYEP_SERVER_ALERT_MSG = 36;
        public final static String ATTR_SERVER_ALERT_MSG = "alert_msg";
        public final static String ATTR_SERVER_ALERT_ACTION = "action";
        public final static String ATTR_SERVER_ALERT_NEGATIVE = "negative_title";
        public final static int TYPE_SAVE_TO_SP_IN_MAIN_PRO = 40;

        // cross process

        public final static int TYPE_OUTSIDE_START_VERIFY_SERVICE = 1004;
        /**
         * Cross-process types 1004 to 1006 follow the forum types 1000 to 1003 with no gaps.
         */
        public final static String ATTR_QRCODE_INSIDE_PATH = "qrcode_inside_path";
        public final static int TYPE_OUTSIDE_VERIFY_SERVICE_CALLBACK = 1005;
        public final static int TYPE_OUTSIDE_DEVICE_SCORE_CALLBACK = 1006;

        public final static String ATTR_CAPTCHA_UUID = "uuid";
        public final static String ATTR_CAPTCHA_TICKET = "captcha_ticket";
        public final static String ATTR_CAPTCHA_RANDSTR = "captcha_randstr";
        //1:减半收益 2:清零收益 3:清理全部在线时长 4:差10分钟累计提示 5:差10分钟减半提示
        public static final int VALUE_ABUSE_PREVENT_EVENT_EARNING_HALFED = 1;
        /**
         * The values follow the numbering in the comment above rather than declaration order, so
         * the normal alert (4) is declared after the halved alert (5).
         */
        public static final int VALUE_ABUSE_PREVENT_EVENT_EARNING_CLEARED = 2;
        public static final int VALUE_ABUSE_PREVENT_EVENT_EARNING_HALFED_ALERT = 5;
        public static final int VALUE_ABUSE_PREVENT_EVENT_EARNING_NORMAL_ALERT = 4;
        public static final int VALUE_ABUSE_PREVENT_EVENT_ONLINE_INTERVAL_CLEARED = 3;

        public final static String ATTR_SUCCESS = "success";
        public final static String ATTR_ERR_CODE = "";

        /**
         * Same strings as ConstantsAccountKey.ATTR_LOGIN_TYPE and HttpsConstants.ATTR_PAY_TYPE.
         */
        public static final String ATTR_LOGIN_TYPE = "login_type";
        public static final String ATTR_PAY_TYPE = "pay_type";
        public static final String ATTR_REGION = "region";

        public static final String ATRR_ABUSE_PREVENT_IS_VIETNAM = "is_vietnam";
        public static final String ATTR_PRICE = "price";
        public static final String ATTR_QUANTITY = "quantity";
        public static final String ATTR_GOODS_SKUS = "goods_skus";
        public static final String ATTR_TIKTOK_ACCESS_TOKEN = "tiktok_access_token";//抖音token
        public static final String ATTR_ITEM_ID = "item_id";
        public static final String ATTR_MOBILE_SCORE = "mobile_score";
        public static final String ATTR_THIRD_USER_INFO_LIST = "third_userinfo_list";

        /**
         * These broadcast keys are "uid" and "token", not the "app_uid" and "app_token" used in
         * HttpsConstants. Copying between a response and a broadcast needs the matching constant
         * from each class.
         */
        public static final String ATTR_APP_UID = "uid";
        public static final String ATTR_APP_TOKEN = "token";

        /**
         * Returns null for a null context. Otherwise it appends ACTION_SUFFIX to the package name,
         * so package "com.example.app" yields "com.example.app" followed by that suffix. The
         * string is rebuilt on every call, and two calls with the same context return equal
         * strings.
         */
        public final static String getRequiredAction(Context context) {
            if (context == null) {
                return null;
            }
            return context.getPackageName() + ACTION_SUFFIX;
        }

        /**
         * Same null rule and same package prefix as getRequiredAction, but with ACTION_OUT_SUFFIX.
         * A filter on one action therefore does not match the other.
         */
        public final static String getRequiredOutsideAction(Context context) {
            if (context == null) {
                return null;
            }
            return context.getPackageName() + ACTION_OUT_SUFFIX;
        }
    }

    /**
     * Preference file names are built in static initializers from
     * SDKRuntime.getInstance().getPackageName(). They are evaluated once, when SPConstants is
     * first used, and never refreshed. Key names are plain literals.
     */
    public static final class SPConstants {
        public static final String SP_NAME_ODD_DEVICE_RECORD = SDKRuntime.getInstance().getPackageName()
                + ".lilith.sdk.odd_device";
        /**
         * The odd-device file and the emulator file both use the key "uuid". The file names
         * differ, so the two stored ids do not collide.
         */
        public static final String SP_KEY_IS_ODD_DEVICE = "is_odd_device";
        public static final String SP_KEY_ODD_DEVICE_UUID = "uuid";

        public static final String SP_NAME_EMULATOR_RECORD = SDKRuntime.getInstance().getPackageName()
                + ".lilith.sdk.emulator";
        public static final String SP_KEY_EMULATOR_UUID = "uuid";
        public static final String SP_KEY_EMULATOR_IS_EMULATOR = "is_emulator";

        /**
         * Its value is the same text as its name. No file name is declared beside it, so the file
         * that holds it is chosen by the caller.
         */
        public static final String SP_KEY_IS_ADULT_CHECK = "SP_KEY_IS_ADULT_CHECK";
        public static final String SP_NAME_LAST_ACCOUNT = SDKRuntime.getInstance().getPackageName()
                + ".lilith.sdk.last_login_account";
        /**
         * The stored key is "last_login_ID", which differs in case from other keys. Lookups must
         * use this constant, not a retyped string.
         */
        public static final String SP_KEY_LAST_LOGIN_APP_UID = "last_login_ID";
        /**
         * Only a file name is declared here, with no key constant beside it.
         */
        public static final String SP_NAME_LAST_LOGINTYPE = SDKRuntime.getInstance().getPackageName()
                + ".lilith.sdk.last_login_type";

        private final static String SP_KEY_LOGIN_SUCCESS_NOTICED_PREFIX = "login_success_noticed";

        /**
         * Appends the uid to the prefix with no separator, so uid 42 gives
         * "login_success_noticed42" and -1 gives "login_success_noticed-1". Each distinct uid gets
         * its own key.
         */
        public final static String getLoginSuccessKeyName(long uid) {
            return SP_KEY_LOGIN_SUCCESS_NOTICED_PREFIX + uid;
        }

        /**
         * The mobile score JSON string, its request time and its delay time are stored under three
         * separate keys.
         */
        public final static String SP_KEY_MOBILE_SCORE_JSONOBJ_STR = "mobile_score_json_object_str";
        public final static String SP_KEY_MOBILE_SCORE_REQUEST_TIME = "mobile_score_request_time";
        public final static String SP_KEY_MOBILE_SCORE_DELAY_TIME = "mobile_score_delay_time";
    }

    /**
     * Login type values range from -1 (none) through 18. Values 3 and 12 are not defined, and 4
     * and 8 are deprecated but still reserved.
     */
    public interface LoginConstants {

        // 登录类型
        /**
         * 快速登录
         */
        int TYPE_VALUE_QUICK_LOGIN = 0;
        /**
         * -1 marks no login type, distinct from 0, which is quick login.
         */
        int TYPE_VALUE_NONE = -1;
        /**
         * 平台登录--手机or邮箱
         */
        int TYPE_VALUE_PLATFORM_LOGIN = 1;
        /**
         * 脸书登录
         */
        int TYPE_VALUE_FACEBOOK_LOGIN = 2;
        /**
         * 谷歌登录
         */
        @Deprecated
        int TYPE_VALUE_GOOGLE_PLUS_LOGIN = 4;
        /**
         * 微信登录
         */
        int TYPE_VALUE_WECHAT_LOGIN = 5;
        /**
         * QQ登录
         */
        int TYPE_VALUE_QQ_LOGIN = 6;

        /**
         * 7 sits between 6 and the deprecated 8, and carries no provider comment like its
         * neighbours.
         */
        int TYPE_VALUE_AUTO_LOGIN = 7;
        @Deprecated
        int TYPE_VALUE_VK_LOGIN = 8;

        /**
         * 谷歌登录（TYPE_VALUE_GOOGLE_PLUS_LOGIN的新版替代）
         */
        int TYPE_VALUE_GOOGLE_LOGIN = 9;
        /**
         * LINE登录
         */
        int TYPE_VALUE_LINE_LOGIN = 10;
        /**
         * twitter登录
         */
        int TYPE_VALUE_TWITTER_LOGIN = 11;

        /**
         * 微博登录
         */
        int TYPE_VALUE_WEIBO_LOGIN = 13;

        /**谷歌Play Games登录**/
        int TYPE_GOOGLE_PLAY_GAMES_SERVICES_LOGIN = 14;

        /**TikTok Login**/
        int TYPE_VALUE_TIKTOK_LOGIN = 15;

        /**
         * Steam 登录
         */
        int TYPE_VALUE_STEAM_LOGIN = 16;
        /**
         * Discord 登录
         */
        int TYPE_VALUE_DISCORD_LOGIN = 17;

        /**
         * INSTAGRAM 登录
         */
        int TYPE_VALUE_INSTAGRAM_LOGIN = 18;

        /**
         * An alias of the highest type listed (18), so it follows TYPE_VALUE_INSTAGRAM_LOGIN. A
         * new type with a higher value needs this line changed to become the maximum.
         */
        int TYPE_VALUE_LOGIN_TYPE_MAX = TYPE_VALUE_INSTAGRAM_LOGIN;

        /**
         * Set to 100, well above TYPE_VALUE_LOGIN_TYPE_MAX (18), so it cannot be confused with any
         * listed login type.
         */
        int TYPE_VALUE_LOGIN_TYPE_MORE = 100;

        // 验证类型
        /**
         * 验证方式-纯平台验证
         */
        int AUTH_TYPE_VALUE_MOBILE_LOGIN = 1;
        // 验证方式-平台&需要核对SessionID验证
        int AUTH_TYPE_VALUE_LILITH_LOGIN = 0;
        /**
         * 非手机登陆方式
         */
        int AUTH_TYPE_VALUE_NONE = -1;
        /**
         * 纯平台验证方式
         */
        int AUTH_TYPE_VALUE_SESSIONID_NONE = 1;


        //服务提供商
        int SERVICE_PROVIDER_SHANYAN = 1;
        /**
         * The auth types reuse small numbers. AUTH_TYPE_VALUE_MOBILE_LOGIN and
         * AUTH_TYPE_VALUE_SESSIONID_NONE are both 1, and -1 is none. The two service providers are
         * 1 and 2.
         */
        int SERVICE_PROVIDER_ALIYUN = 2;

        //登录方式
        /****
         * 验证码登录
         */
        int LOGIN_MODE_CODE = 1;
        /****
         * 本机号码一键登录
         */
        int LOGIN_MODE_MNO = 2;
        /****
         * 凭据登录
         */
        int LOGIN_MODE_TOKEN = 3;
        /****
         * 密码登录
         */
        int LOGIN_MODE_PWD = 4;

    }

    /**
     * The fully qualified name is needed because, inside Constants, the simple name
     * ConfigConstants refers to this nested interface itself, which would be a cyclic extension.
     * It inherits every constant of the package-level interface, so Constants.ConfigConstants.X
     * reads the same value.
     */
    public interface ConfigConstants extends com.galnotra.sdk.common.constant.ConfigConstants {

    }

    /**
     * Payment type values are all distinct but not contiguous: single digits, then 15, 100 to 102,
     * 1001 to 1003, and a six-digit channel value. Deprecated entries still reserve their numbers.
     */
    public interface PayConstants {

        // 支持的支付类型定义

        public final static int TYPE_VALUE_NONE = -1;


        /**
         * ALI is 3 and GOOGLE is 2. The alias constants for signing and scanning use the separate
         * 101 and 1001 to 1003 ranges.
         */
        public final static int TYPE_VALUE_ALI = 3;
        public final static int TYPE_VALUE_GOOGLE = 2;

        @Deprecated
        public final static int TYPE_VALUE_PLAY_PHONE = 6;
        public final static int TYPE_VALUE_WECHAT = 4;
        @Deprecated
        public final static int TYPE_VALUE_UNION = 5;
        public final static int TYPE_VALUE_MY_CARD = 7;
        @Deprecated
        public final static int TYPE_VALUE_PAYSSION = 8;

        public final static int TYPE_DOUYIN = 100033;

        /**
         * Scan payment and standalone contract signing use 1001 to 1003. In-app signing (ALI_ACL)
         * and virtual currency use 101 and 102, next to the voucher at 100.
         */
        public final static int TYPE_VALUE_ALI_SCAN = 1001; //支付宝扫码支付
        public final static int TYPE_VALUE_ALI_ACL = 101; //alipay签约
        public final static int TYPE_VALUE_ALI_SIGN_CONTRACT = 1003; //alipay签约单独接口
        public final static int TYPE_VALUE_WECHAT_SCAN = 1002; //微信扫码支付
        public final static int TYPE_VALUE_VIRTUAL = 102; //虚拟货币
        @Deprecated
        public final static int TYPE_VALUE_HUAWEI_ABROAD = 9; //华为支付
        @Deprecated
        public final static int TYPE_VALUE_PAYPAL = 10; //Paypal支付
        @Deprecated
        public final static int TYPE_VALUE_SAMSUNG = 15; //三星支付
        public final static int TYPE_VALUE_VOUCHER = 100; //代金券


        // 支付响应数据字段

        public final static String ATTR_PAY_SERIAL = "serial";
        /**
         * The order response fields share the "pay_" prefix, except "serial" and "out_trade_no".
         */
        public final static String ATTR_PAY_OUT_TRADE_NO = "out_trade_no";
        public final static String ATTR_PAY_NAME = "pay_name";
        public final static String ATTR_PAY_DESC = "pay_desc";
        public final static String ATTR_PAY_CURRENCY = "pay_currency";
        public final static String ATTR_PAY_VALUE = "pay_value";

        public final static String ATTR_PAY_IS_AGREEMENT_SIGN = "is_agreement_sign";

        // 支付查单参数
        public final static String ATTR_PAY_STATUS = "status";
        /**
         * Order status query fields. "status" is generic and appears nowhere else in these
         * constants.
         */
        public final static String ATTR_PAY_QR_CODE = "qr_code";
        public final static String ATTR_PAY_EXPIRE_TIME = "expire_time";


        public final static String ATTR_PAY_NOTIFY_AREA = "notify_area";//通知区域
        /**
         * "list" is also HttpsConstants.ATTR_RESPONSE_V2_list.
         */
        public final static String ATTR_PAY_LIST = "list";
        public final static String ATTR_PAY_RED_PACKET_GOODS_ID = "open_goods_id";
        /**
         * The item id, quantity and type keys share the "pay_item_" prefix. The goods id key is
         * plain "goods_id".
         */
        public final static String ATTR_PAY_ITEM_ID = "pay_item_id";
        public final static String ATTR_PAY_GOODS_ID = "goods_id";
        public final static String ATTR_PAY_ITEM_QUANTITY ="pay_item_quantity";
        public final static String ATTR_PAY_ITEM_TYPE = "pay_item_type";



    }

    /**
     * Two-value bind state: 0 not registered, 1 registered.
     */
    public interface BindConstants {
        /**
         * 未绑定
         */
        public static final int BIND_TYPE_NOT_REG = 0;
        /**
         * 已绑定
         */
        public static final int BIND_TYPE_REG = 1;
        /**
         * The only string in this group. It is a field name, not a bind state.
         */
        public static final String NEED_SHOW_RECEIVE_NEWS="need_show_receive_news";
    }

    /**
     * ATTR_LOGIN_TYPE has the same string as BroadcastConstants.ATTR_LOGIN_TYPE, and ATTR_RESULT
     * the same as HttpsConstants.ATTR_RESPONSE_RESULT.
     */
    public interface ConstantsAccountKey {

        public final static String ATTR_ERROR_INFO = "error_info";

        public final static String ATTR_API_CALLING = "api_calling";

        public final static String ATTR_LOGIN_PARAMS = "login_params";

        public final static String ATTR_LOGIN_TYPE = "login_type";

        public final static String ATTR_SESSION_ID = "session_id";

        public final static String ATTR_LAST_LOGIN_TYPE = "last_login_type";

        public final static String ATTR_RESULT = "result";
    }
}
