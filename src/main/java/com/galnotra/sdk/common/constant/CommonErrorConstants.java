package com.galnotra.sdk.common.constant;

/**
 * Fields of an interface are implicitly public static final, and these int constants are copied
 * into each caller's class file at compile time, so changing a value only takes effect in modules
 * that are recompiled. Values are not unique across the interface (1001 and 11404 each belong to
 * two names), so a code cannot always be mapped back to a single name.
 */
public interface CommonErrorConstants {

    /**
     * check version 时没有返回结果
     */
    int ERR_CHECK_VERSION_NO_RESULT = 10021000;
    /**
     * rx时出现dispose
     */
    @SuppressWarnings("all")
    int ERR_CLOSE_BY_SINGLE_TASK = 30990002;
    /**
     * 请求异常
     */
    @SuppressWarnings("all")
    int ERR_HTTP_EXCEPTION = 30990001;
    /**
     * vipHttpService请求异常
     * 错误码决定号段：30990000+
     */
    @SuppressWarnings("all")
    int ERR_HTTP_VIP_EXCEPTION = 30990003;
    /**
     * LLH.getConfiguration() 为null
     */
    @SuppressWarnings("all")
    int ERR_LLH_CONFIGURATION_NULL = 30990004;

    /**
     * FB err code
     */
    @SuppressWarnings("all")
    //facebook 登录错误
    int ERR_FACEBOOK_ERROR = 10026200;
    //facebook 登录返回结果为null
    int ERR_FACEBOOK_NULL_RESULT = 10026201;

    /**
     * google pay err code
     */
    //purchase 为空
    int ERR_GOOGLE_PAY_PURCHASE_NULL = 10036100;
    //uid 和 服务器返回的obfuscatedAccountId 不同
    int ERR_GOOGLE_PAY_UID_DIFFERENT = 10036101;
    //当前未保存用户的uid
    int ERR_GOOGLE_PAY_NO_UID = 10036102;
    //当前未保存用户的uid
    int ERR_GOOGLE_PAY_NO_PAYLOAD_UID = 10036103;
    //BillingManager 为null
    int ERR_GOOGLE_PAY_BILLING_MANAGER_NULL = 10036104;
    //sign为空
    int ERR_GOOGLE_PAY_SIGN_NULL = 10036105;
    //GooglePayUtil 为null
    int ERR_GOOGLE_PAY_MANAGER_NULL = 10036106;
    //GooglePay queryPurchaseByCallback 返回为null或empty
    int ERR_GOOGLE_PAY_PURCHASE_LIST_EMPTY_OR_NULL = 10036107;
    //购买行为异常
    int ERR_GOOGLE_PAY_PURCHASE_EXCEPTION = 10036108;
    //acknowledgePurchase 方法异常
    int ERR_GOOGLE_PAY_ACKNOWLEDGE_PURCHASE_EXCEPTION = 10036109;
    //ERR_GOOGLE_PAY notifyUrl isEmpty
    int ERR_GOOGLE_PAY_NOTIFY_URL_EMPTY_EXCEPTION = 10036110;
    //productId isEmpty
    int ERR_GOOGLE_PAY_PRODUCT_ID_EMPTY_EXCEPTION = 10036111;
    //context isEmpty
    int ERR_GOOGLE_PAY_CONTEXT_EMPTY_EXCEPTION = 10036112;
    //payType isEmpty
    int ERR_GOOGLE_PAY_PAY_TYPE_EMPTY_EXCEPTION = 10036113;
    //payType：User pressed back or canceled a dialog
    int ERR_GOOGLE_PAY_PAY_TYPE_USER_CANCEL = 10036114;
    //payType：API doesn't support requested feature
    int ERR_GOOGLE_PAY_PAY_TYPE_FEATURE_NOT_SUPPORTED = 10036115;
    //ERR_GOOGLE_PAY_PAY_TYPE_TIME_OUT
    int ERR_GOOGLE_PAY_PAY_TYPE_TIME_OUT = 10036116;
    //payType：ERR_GOOGLE_PAY_PAY_TYPE_SERVICE_DISCONNECTED
    int ERR_GOOGLE_PAY_PAY_TYPE_SERVICE_DISCONNECTED = 10036117;
    //payType：Service call failed
    int ERR_GOOGLE_PAY_PAY_TYPE_SERVICE_UNAVAILABLE = 10036118;
    //payType：Billing API version not supported for the type requested
    int ERR_GOOGLE_PAY_PAY_TYPE_BILLING_UNAVAILABLE = 10036119;
    //payType：Requested product is not available for purchase
    int ERR_GOOGLE_PAY_PAY_TYPE_ITEM_UNAVAILABLE = 10036120;
    //payType：Invalid arguments provided to the API
    int ERR_GOOGLE_PAY_PAY_TYPE_DEVELOPER_ERROR = 10036121;
    //payType：Fatal error during api action
    int ERR_GOOGLE_PAY_PAY_TYPE_ERROR = 10036122;
    //payType：IBC ITEM_ALREADY_OWNED
    int ERR_GOOGLE_PAY_PAY_TYPE_ITEM_ALREADY_OWNED = 10036123;
    //payType：IBC ITEM_NOT_OWNED
    int ERR_GOOGLE_PAY_PAY_TYPE_ITEM_NOT_OWNED = 10036124;
    //payType：获取订单ID失败
    int ERR_GOOGLE_PAY_PAY_TYPE_GET_ORDER_ID_FAILED = 10036125;
    //payType：购买失败
    int ERR_GOOGLE_PAY_PAY_TYPE_PURCHASE_FAILED = 10036126;

    //detail code
    //validateAppToken负参数
    int ERR_GOOGLE_PAY_PAY_RESPONSE_V2_VALIDATE_APP_TOKEN_FAIL = 11404;
    //远程调用失败
    int ERR_GOOGLE_PAY_PAY_RESPONSE_V2_REMOTE_CALL_FAIL = 905;
    //验签失败
    int ERR_GOOGLE_PAY_PAY_RESPONSE_V2_PURCHASE_SIGN_INVALID = 13022;
    //订单前置状态不满足
    int ERR_GOOGLE_PAY_PAY_RESPONSE_V2_PURCHASE_STATUS_INVALID = 13023;
    //玩家支付存在风险
    int ERR_GOOGLE_PAY_PAY_RESPONSE_V2_PURCHASE_RISK = 13024;

    /**
     * Login
     */
    //登录数据或请求为空
    int ERR_LOGIN_DATA_OR_REQUEST_NULL = 10020000;
    //quickLogin
    int ERR_QUICK_LOGIN_LOGIN_INFO_NULL = 10020010;
    //strategy is null
    int ERR_AUTO_LOGIN_STRATEGY_NULL = 10020003;
    //自动登录前，map类参数为空
    int ERR_AUTO_LOGIN_NO_PLAYER_ID_OR_PWD = 10020004;
    //自动登录前，map类参数内容为空
    int ERR_AUTO_LOGIN_PLAYER_ID_OR_PWD_IS_EMPTY = 10020005;
    //自动登录检查中出现异常
    int ERR_AUTO_LOGIN_EXCEPTION = 10020001;
    //自动登录检查时没有user记录
    int ERR_AUTO_LOGIN_NO_USER = 10020002;
    //mobile 登录前，无map参数
    int ERR_MOBILE_LOGIN_NO_PLAYER_ID_OR_PWD = 10020006;
    //mobile 登录前，无map参数且其中参数为空
    int ERR_MOBILE_LOGIN_PLAYER_ID_OR_PWD_EMPTY = 10020007;
    //lili 登录前，无map参数
    int ERR_LILITH_LOGIN_NO_PLAYER_ID_OR_PWD = 10020008;
    //lili 登录前，无map参数且其中参数为空
    int ERR_LILITH_LOGIN_PLAYER_ID_OR_PWD_EMPTY = 10020009;
    //quickLogin token 或者 uid 异常
    int ERR_LOGIN_TOKEN_OR_UID_NULL = 10020011;
    //quickLogin 获取 strategy为空
    int ERR_QUICK_LOGIN_STRATEGY_NULL = 10020012;
    //登录状态无效
    int ERR_LOGIN_STATE_INVALID = 10020013;
    //弹出登录框 点击现有账号返回
    int ERR_SWITCH_INTERFACE_CANCEL = 10020014;
    //弹出登录框 点击返回
    int ERR_LOGIN_SWITCH_CANCEL = 10020015;
    //此登录方式在后台被关闭
    int ERR_LOGIN_TYPE_DISABLED = 10020016;

    /**
     * register
     */
    int ERR_REGISTER_DATA_OR_REQUEST_NULL = 10021007;
    /**
     * Register, bind, unbind, switch, check account, the generic codes and the check-version code
     * all draw from one 100210xx series, from 10021000 to 10021013. A new code in any of these
     * groups must take the next free number, 10021014, not the next number in its own group.
     */
    int ERR_REGISTER_TOKEN_OR_UID_NULL = 10021008;


    /**
     * bind
     */
    int ERR_BIND_DATA_OR_REQUEST_NULL = 10021009;
    /**
     * Bind uses 10021009 to 10021011 of the shared 100210xx series.
     */
    int ERR_BIND_TOKEN_OR_UID_NULL = 10021010;
    int ERR_BIND_USER_NULL = 10021011;


    /**
     * unbind
     */
    int ERR_UNBIND_IDENTIFY_UID_DIFFERNET = 10021006;

    /**
     * switch
     */
    int ERR_SWITCH_ACCOUNT_USER_NULL = 10021012;
    /**
     * check Account
     */
    int ERR_CHECK_ACCOUNT_EXCEPTION = 10021013;

    /**
     * 捕获异常
     */
    int ERR_YN_EXCEPTION = 10021005;

    /**
     * The four unlabelled codes below, together with ERR_YN_EXCEPTION, fill 10021001 to 10021005
     * of the shared series.
     */
    int ERR_HANDLE_RESPONSE_EXCEPTION = 10021001;

    int ERR_PARAMS_INVALID = 10021002;

    int ERR_QUERY_IDENTIFY_DATA_OR_REQUEST_NULL = 10021003;

    int ERR_IDENTIFY_UID_DIFFERNET = 10021004;

    /**
     * server err
     */
    //服务器内部出错
    int ERR_SERVER_INNER_ERROR = 909;
    //账号never register
    int ERR_SERVER_NEVER_REGISTER = 1001;
    //密码错误次数太多
    int ERR_SERVER_VERIFY_CODE_FAIL_1 = 11010;
    //新旧密码相同
    int ERR_SERVER_OLD_PASSWORD = 11016;
    //参数错误
    int ERR_SERVER_REQUEST_PRAAMS_ERROR = 1001;
    //邮件格式错误
    int ERR_SERVER_REQUEST_EMAIL_FORMAT_ERROR = 11012;
    //绑定失败
    int ERR_SERVER_BIND_TYPE_FAIL = 12003;
    //绑定类型不存在
    int ERR_SERVER_BIND_TYPE_INEXISTENCE = 12004;
    //邮件已绑定
    int ERR_SERVER_EMAIL_HAS_BOUND = 12006;
    //用户账号已绑定
    int ERR_SERVER_ACCOUNT_HAS_BOUND = 12022;
    //账号状态异常
    int ERR_SERVER_ACCUNT_STATE_ERROR = 12017;
    //第三方账号身份认证异常
    int ERR_SERVER_IDENTITY_ERROR = 12013;
    //验证码发送失败
    int ERR_SERVER_REQUEST_VERIFICATION_CODE_SEND_FAIL = 11026;
    //验证码发送again
    int ERR_SERVER_REQUEST_VERIFICATION_CODE_SEND_AGAIN = 11009;
    //验证码错误
    int ERR_SERVER_REQUEST_VERIFICATION_CODE_ERROR = 11008;
    //验证码错误
    int ERR_SERVER_VERIFY_CODE_FAIL_2 = 11023;
    //验证码发送限制
    int ERR_SERVER_REQUEST_VERIFICATION_CODE_SEND_LIMIT = 11022;
    //验证失败
    int ERR_SERVER_VERIFICATION_TOKEN_FAIL = 11404;
    //lilith login 验证失败
    int ERR_SERVER_LILITH_LOGIN_VALIDATE_FAIL = 11401;
    //用户主动取消注销流程
    int ERR_SERVER_USER_CANCELLING = 11030;
    //mno流程异常
    int ERR_SERVER_MNO_SERVICE_ERROR = 11031;
    //token 无效
    int ERR_SERVER_MNO_INVALID_CUSTOM_TOKEN = 11032;

    //不存在协议
    int ERR_SERVER_PURCHASE_AGREEMENT_NOT_EXIST = 13026;
    //协议已签署
    int ERR_SERVER_PURCHASE_AGREEMENT_ALREADY_SIGNED = 13028;

    //本地请求失败
    int ERR_LOACL_REQUEST_FAIL = 10020204;
    //本地验证码错误
    int ERR_LOACL_VERIFICATION_CODE_ERROR = 10020205;

    /**
     * ios err code
     */
    //unknow err
    int ERR_IOS_ERROR_UNKNOWN_TYPE = 10020201;
    //邮件格式错误
    int ERR_LOCAL_EMAIL_FORMAT_ERROR = 10020202;
    //此账号已被其他QQ/微信绑定过
    int ERR_CURRENT_USER_HAS_BOUND = 10020203;


    /**
     * QQ err code
     */
    //当前response字段为空
    int ERR_QQ_OPENID_OR_TOKEN_EMPTY = 10025100;
    //当前response无效
    int ERR_QQ_RESPONSE_INVALID = 10025101;
    //onComplete解析response报错
    int ERR_QQ_ON_COMPLETE_EXCEPTION = 10025102;
    //UiError == null
    int ERR_QQ_UI_ERROR_NULL = 10025103;

    /**
     * wechat login
     */
    //初始化微信sdk失败
    int ERR_WECHAT_INIT_FAIL = 10025000;
    //微信登录时，userInfo返回结果为空
    int ERR_WECHAT_USER_INFO_RESPONSE_EMPTY = 10025003;
    //当没有保存昵称时 nickname ==""
    int ERR_WECHAT_NICKNAME_EMPTY = 10025004;

    /**
     * wechat share
     */
    //WECHAT_SHARE 微信初始化失败
    int ERR_WECHAT_SHARE_INIT_FAIL_OR_ARGS_INVALID = 10025001;
    //WECHAT_SHARE params == null
    int ERR_WECHAT_SHARE_PARAMS_OR_API_NULL = 10025002;

    /**
     * weibo login
     */
    /*token = null*/
    int ERR_WEIBO_TOKEN_NULL = 10025200;
    //weibo onFailure
    int ERR_WEIBO_UI_ERROR = 10025201;
    //weibo handleWeiboResponse 时异常
    int ERR_WEIBO_LOGIN_EXCEPTION = 10025202;
    /**
     * Weibo codes sit in 100252xx. QQ uses 100251xx and WeChat login and share use 10025000 to
     * 10025004, so the sixth digit marks the platform. For example, 10025203 is Weibo entry 03.
     */
    int ERR_WEIBO_API_NULL = 10025203;


    /**
     * twitter error code
     */
    //twitter login params error
    int ERR_TWITTER_PARAMS_ERROR = 10026300;
    //twitter no session callback
    int ERR_TWITTER_NO_CALLBACK = 10026301;


    /*
     * tiktok error code
     */
    //活动为null
    int ERR_TIKTOK_ACTIVITY_NULL = 10026400;

    /**
     * 阿里支付
     */
    //服务器请求订单，订单为空 或sign 为空
    int ERR_ALI_PAY_FAIL_OR_SIGN_NULL = 10032100;
    //alipay method 异常
    int ERR_ALI_PAY_EXCEPTION = 10032101;
    //服务器支付前 order or sign is null
    int ERR_PAY_ACTION_DATA_NULL = 10032200;
    //支付整体逻辑异常
    int ERR_PAY_PRE_EXCEPTION = 10032201;

    /**
     * 微信专属
     */
    //通过sdk init操作返回
    int ERR_WECHAT_PAY_INIT_FAIL = 10032000;
    //服务器获取partnerID 时为空
    int ERR_WECHAT_PAY_NO_PARTNER_ID = 10032001;
    //服务器获取prepayID 时为空
    int ERR_WECHAT_PAY_NO_PREPAY_ID = 10032002;
    //服务器获取package 时为空
    int ERR_WECHAT_PAY_NO_PACKAGE = 10032003;
    //服务器获取nonceStr 时为空
    int ERR_WECHAT_PAY_NO_NONCE_STR = 10032004;
    //服务器获取timeStamp 时为空
    int ERR_WECHAT_PAY_NO_TIMESTAMP = 10032005;
    //服务器获取sign 时为空
    int ERR_WECHAT_PAY_NO_SIGN = 10032006;
    //wechat method 异常
    int ERR_WECHAT_PAY_EXCPETION = 10032007;
    //wechat pay server response data 为空 || api 为空
    int ERR_WECHAT_PAY_DATA_OR_API_NULL = 10032008;
    //wechat pay req 为空
    int ERR_WECHAT_PAY_REQ_NULL = 10032009;
    //wechat pay 支付结果中的preId 与 服务器返回的preId 不同
    int ERR_WECHAT_PAY_RESP_NULL_OR_PREPAY_ID_DIFFERENT = 10032010;


    /**
     * M Way
     */
    //pullUp, open 为null
    int ERR_PARK_WAY_INIT_TAG = 10001000;
    //参数不合法
    int ERR_PARK_WAY_PARAMS_INVALID = 10001001;
    //dy mno 页面跳转时为空
    int ERR_PARK_WAY_DY_ACTIVITY_NULL = 10001002;


    /**
     * m way mno 登录
     */
    //ACTIVITY OR DATA P NULL
    int ERR_MNO_LOGIN_ACTIVITY_NULL = 10027000;
    //strategy 为null
    int ERR_MNO_LOGIN_STRATEGY_NULL = 10027001;
    //跳起免注册登录页面失败
    int ERR_MNO_LOGIN_LAUNCH_AUTH_PAGE_FAIL = 10027002;
    //mno LOGIN oauth fail result == NULL
    int ERR_MNO_LOGIN_GET_AUTH_FAIL = 10027003;

    /**
     * google 起登录
     */
    //ACTIVITY OR DATA P NULL
    int ERR_GOOGLE_LOGIN_NULL = 10026000;
    /**
     * Third-party login codes follow 10026, then a platform digit, then a two-digit index: Google
     * 0, Facebook 2, Twitter 3, TikTok 4, Steam 5. 10026001 is Google entry 01.
     */
    int ERR_GOOGLE_LOGIN_ACCOUNT_NULL = 10026001;
    //登录回调时异常
    int ERR_GOOGLE_LOGIN_TASK_FAIL = 10026002;
    /**
     * steam 登录
     * */
    //ACTIVITY OR DATA P NULL
    int ERR_STEAM_ACTIVITY_OR_DATA_NULL = 10026500;
    //START STEAM DEX 发生异常了
    int ERR_STEAM_START_EXCEPTION = 10026501;
    //handle err
    int ERR_STEAM_HANDLE_EXCEPTION = 10026502;

    /**
     * line
     */
    int ERR_LINE_ACTIVITY_NULL = 10028004;
    /**
     * Line codes are listed in descending order, 10028004 down to 10028001. 10028000 is not
     * assigned here.
     */
    int ERR_LINE_LOGIN_INTERNAL_ERROR = 10028003;
    int ERR_LINE_LOGIN_NETWORK_ERROR = 10028002;
    int ERR_LINE_LOGIN_SERVER_ERROR = 10028001;

    /**
     * captcha
     */
    int ERR_CAPTCHA_UNKONW = 10990100;
    /**
     * Captcha codes run in order from 10990100 to 10990107, so the next one is 10990108.
     */
    int ERR_CAPTCHA_CANCEL = 10990101;
    int ERR_CAPTCHA_PARAMS = 10990102;
    int ERR_CAPTCHA_NETWORK = 10990103;
    int ERR_CAPTCHA_RESPONSE_NULL = 10990104;
    int ERR_CAPTCHA_SERVICE_RESPONSE_NULL = 10990105;
    int ERR_CAPTCHA_CLOSE = 10990106;
    int ERR_CAPTCHA_ACTIVITY_NULL = 10990107;

    /**
     * google play store
     */
    int ERR_GOOGLE_PLAY_STORE_UNKNOWN = 10036127;
    /**
     * Play store codes continue the Google Pay series (10036100 to 10036126) from 10036127 up to
     * 10036147. New Google Pay codes therefore cannot simply take 10036127 onward, because those
     * numbers already belong to this block.
     */
    int ERR_GOOGLE_PLAY_STORE_SERVICE_MISSING = 10036128;
    int ERR_GOOGLE_PLAY_STORE_SERVICE_VERSION_UPDATE_REQUIRED = 10036129;
    int ERR_GOOGLE_PLAY_STORE_SERVICE_DISABLED = 10036130;
    int ERR_GOOGLE_PLAY_STORE_SIGN_IN_REQUIRED = 10036131;
    int ERR_GOOGLE_PLAY_STORE_INVALID_ACCOUNT = 10036132;
    int ERR_GOOGLE_PLAY_STORE_RESOLUTION_REQUIRED = 10036133;
    int ERR_GOOGLE_PLAY_STORE_NETWORK_ERROR = 10036134;
    int ERR_GOOGLE_PLAY_STORE_INTERNAL_ERROR = 10036135;
    int ERR_GOOGLE_PLAY_STORE_SERVICE_INVALID = 10036136;
    int ERR_GOOGLE_PLAY_STORE_DEVELOPER_ERROR = 10036137;
    /**
     * 10036138 is not used by any constant here; the sequence jumps from 10036137 to 10036139.
     */
    int ERR_GOOGLE_PLAY_STORE_LICENSE_CHECK_FAILED = 10036139;
    int ERR_GOOGLE_PLAY_STORE_CANCELED = 10036140;
    int ERR_GOOGLE_PLAY_STORE_TIMEOUT = 10036141;
    int ERR_GOOGLE_PLAY_STORE_INTERRUPTED = 10036142;
    int ERR_GOOGLE_PLAY_STORE_API_UNAVAILABLE = 10036143;
    int ERR_GOOGLE_PLAY_STORE_SIGN_IN_FAILED = 10036144;
    int ERR_GOOGLE_PLAY_STORE_SERVICE_UPDATING = 10036145;
    int ERR_GOOGLE_PLAY_STORE_SERVICE_MISSING_PERMISSION = 10036146;
    int ERR_GOOGLE_PLAY_STORE_RESTRICTED_PROFILE = 10036147;
}
