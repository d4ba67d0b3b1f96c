/*
 * Maps fixed integer ids to manager instances for the component center it extends. createComponent
 * builds the manager for an id, directly for classes in this package and by reflection for the
 * rest, so a module left out of the build yields null instead of a crash. initManagers calls
 * onCreate on every id in range that resolves through getComponent. getPayManagers and
 * getLoginManagers collect the resolvable managers for their fixed id lists.
 */
package com.galnotra.sdk.base.manager;

import com.galnotra.sdk.base.ComponentCenter;
import com.galnotra.sdk.common.util.LLog;

import java.util.ArrayList;
import java.util.List;

//manager管理器
public class ManagerCenter extends ComponentCenter<BaseManager> {

    private static final String TAG = "ManagerCenter";

    // 这边的定义的一定要从0开始顺序递增，不要乱改，否则会出现问题
    //管理manager开始
    private static final int MANAGER_START = 0;
    //user manager
    public static final int USER_MANAGER = 0;
    //google支付
    public static final int GOOGLE_PAY_MANAGER = 1;
    //版本检测
    public static final int VERSION_CHECK_MANAGER = 2;
    //playphone支付
    public static final int PLAYPHONE_PAY_MANAGER = 3;
    //facebook登录
    public static final int FACEBOOK_LOGIN_MANAGER = 4;
    //mycard支付
    public static final int MYCARD_PAY_MANAGER = 5;
    //google games service 登录
    public static final int GOOGLE_GAMES_LOGIN_MANAGER = 6;
    //samsung支付
    public static final int SAMSUNG_PAY_MANAGER = 7;
    //vip 信息
    public static final int VIP_RED_POINT_MANAGER = 8;
    //google play games服务
    public static final int GOOGLE_PLAY_GAMES_MANAGER = 9;
    //移动端成绩通道
    public static final int MOBILE_SCORE_MANAGER = 10;
    //第三方平台信息获取
    public static final int THIRD_USERINFO_MANAGER = 11;
    //ip v6处理
    public static final int IP_V6_MANAGER = 12;
    //Google游戏服务
    public static final int GOOGLE_GAMES_SERVICES_MANAGER = 13;
    //Google iab review service
    public static final int GOOGLE_PLAY_REVIEW = 14;
    //闪验登录
    public static final int SHANYAN_MNO_AUTH = 15;

    //管理manager结束
    public static final int MANAGER_END = 15;


    //三方支付manager
    private static int[] PAY_MANAGER_TYPES = {GOOGLE_PAY_MANAGER, MYCARD_PAY_MANAGER};

    //第三方登录服务
    private static int[] LOGIN_MANAGER_TYPES = {FACEBOOK_LOGIN_MANAGER};


    /**
     * Walks every id from MANAGER_START to MANAGER_END inclusive and calls onCreate on those that
     * resolve. A new id needs MANAGER_END raised or it is skipped here. createComponent has no
     * case for 2 or 13, so those give no instance.
     */
    public void initManagers() {
        for (int i = MANAGER_START; i <= MANAGER_END; i++) {
            BaseManager com = getComponent(i);
            if (com != null) {
                com.onCreate();
            }
        }
    }

    /**
     * Builds a new list on each call, holding only those of the Google pay and MyCard ids that
     * resolve. If neither module is present the list is empty, not null.
     */
    public List<BaseManager> getPayManagers() {
        List<BaseManager> payManagers = new ArrayList<>();
        if (null != PAY_MANAGER_TYPES && PAY_MANAGER_TYPES.length > 0) {
            for (int type : PAY_MANAGER_TYPES) {
                BaseManager manager = getComponent(type);
                if (manager != null) {
                    payManagers.add(manager);
                }
            }
        }
        return payManagers;
    }

    /**
     * Same as getPayManagers for the login id list, which holds only the Facebook id.
     */
    public List<BaseManager> getLoginManagers() {
        List<BaseManager> loginManagers = new ArrayList<>();
        if (null != LOGIN_MANAGER_TYPES && LOGIN_MANAGER_TYPES.length > 0) {
            for (int type : LOGIN_MANAGER_TYPES) {
                BaseManager manager = getComponent(type);
                if (manager != null) {
                    loginManagers.add(manager);
                }
            }
        }
        return loginManagers;
    }

    @Override
    protected BaseManager createComponent(int type) {
        try {
            BaseManager manager = null;
            switch (type) {
                case USER_MANAGER: {
                    manager = new UserManager();
                    break;
                }
                case GOOGLE_PAY_MANAGER: {
                    // Reflection keeps these classes out of compile-time dependencies.
                    // Class.forName throws ClassNotFoundException when the module is absent, and
                    // the catch turns that into null. newInstance needs an accessible no-argument
                    // constructor.
                    manager = (BaseManager)Class.forName("com.galnotra.sdk.base.strategy.pay.google.GooglePayManager").newInstance();
                    break;
                }
                case PLAYPHONE_PAY_MANAGER: {
                    manager = (BaseManager)Class.forName("com.galnotra.sdk.base.strategy.pay.playphone.PlayPhonePayManager").newInstance();
                    break;
                }
                case FACEBOOK_LOGIN_MANAGER: {
                    manager = (BaseManager)Class.forName("com.galnotra.sdk.base.strategy.login.facebook.FacebookLoginManager").newInstance();
                    break;
                }
                case MYCARD_PAY_MANAGER: {
                    manager = (BaseManager)Class.forName("com.galnotra.sdk.base.strategy.pay.mycard.MyCardPayManager").newInstance();
                    break;
                }
                case GOOGLE_GAMES_LOGIN_MANAGER: {
                    manager = (BaseManager)Class.forName("com.galnotra.sdk.base.strategy.login.google_games.GoogleGamesLoginManager").newInstance();
                    break;
                }
                case SAMSUNG_PAY_MANAGER: {
                    manager = (BaseManager)Class.forName("com.galnotra.sdk.base.strategy.pay.samsung.SamsungPayManager").newInstance();
                    break;
                }
                case VIP_RED_POINT_MANAGER: {
                    manager = (BaseManager)Class.forName("com.galnotra.sdk.base.vip.VipRedPointManager").newInstance();
                    break;
                }
                case GOOGLE_PLAY_GAMES_MANAGER: {
                    manager = (BaseManager)Class.forName("com.galnotra.sdk.base.strategy.login.gps.GooglePlayGamesLoginManager").newInstance();
                    break;
                }
                case MOBILE_SCORE_MANAGER:{
                    manager = new MobileScoreManager();
                    break;
                }
                case THIRD_USERINFO_MANAGER:{
                    manager = new QueryThirdUserInfoManager();
                    break;
                }
                case IP_V6_MANAGER: {
                    manager = new IPv6Manager();
                    break;
                }
                case GOOGLE_PLAY_REVIEW: {
                    manager = (BaseManager)Class.forName("com.galnotra.sdk.base.strategy.reviewer.googleplay.GooglePlayReviewerManager").newInstance();
                    break;
                }
                case SHANYAN_MNO_AUTH:{
                    manager = (BaseManager)Class.forName("com.galnotra.sdk.base.strategy.login.shanyan.ShanyanAuthManager").newInstance();
                }
            }
            return manager;
        } catch (Exception e) {
            LLog.w(TAG, "createComponent fail " + e.getMessage());
        }
        return null;
    }
}
