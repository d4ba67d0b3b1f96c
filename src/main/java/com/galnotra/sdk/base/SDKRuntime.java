/*
 * Holds the SDK's process-wide runtime: one lazily created instance that keeps the application
 * Context and owns the thread, HTTPS, handler, manager, database and reporter centers, a config
 * Bundle and an observer hub. onCreate starts each center once, moves the status from uncreated to
 * created and wakes threads blocked in waitForCreate. Most getters throw while the status is still
 * uncreated, and onDestroy marks it destroyed and tears the centers down. The remaining methods
 * look up a manager or handler by type and delegate to it, load optional modules by reflection and
 * skip them when loading fails, and keep remote callbacks under generated keys until they are
 * called or popped.
 */
package com.galnotra.sdk.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.LocaleList;
import android.text.TextUtils;
import android.util.Pair;
import android.webkit.WebView;

import com.galnotra.sdk.CommonResultCallback;
import com.galnotra.sdk.CustomerServiceInterface;
import com.galnotra.sdk.CustomerServiceProxy;
import com.galnotra.sdk.LilithSDK;
import com.galnotra.sdk.LilithSDKInterface;
import com.galnotra.sdk.LilithSDKProxy;
import com.galnotra.sdk.base.autologin.AutoLoginUtil;
import com.galnotra.sdk.base.config.SDKConfig;
import com.galnotra.sdk.base.database.DBCenter;
import com.galnotra.sdk.base.handler.BaseProtoHandler;
import com.galnotra.sdk.base.handler.GameUserInfoHandler;
import com.galnotra.sdk.base.handler.HandlerCenter;
import com.galnotra.sdk.base.handler.LABHandler;
import com.galnotra.sdk.base.handler.RealRequestParamsWrapper;
import com.galnotra.sdk.base.jni.JniBridge;
import com.galnotra.sdk.base.manager.BaseManager;
import com.galnotra.sdk.base.manager.IPv6Manager;
import com.galnotra.sdk.base.manager.ManagerCenter;
import com.galnotra.sdk.base.manager.MobileScoreManager;
import com.galnotra.sdk.base.manager.ThreadManager;
import com.galnotra.sdk.base.manager.UserManager;
import com.galnotra.sdk.base.model.AutoLoginUser;
import com.galnotra.sdk.base.model.ConfigParmsInfo;
import com.galnotra.sdk.base.model.RoleInfo;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.base.model.UserInfo;
import com.galnotra.sdk.base.network.HttpsEngine;
import com.galnotra.sdk.base.observer.BaseObservable;
import com.galnotra.sdk.base.observer.BaseObserver;
import com.galnotra.sdk.base.pullinfo.PullGameVoucher;
import com.galnotra.sdk.base.receiver.SDKBroadCastReceiver;
import com.galnotra.sdk.base.report.BaseReporter;
import com.galnotra.sdk.base.report.ReporterCenter;
import com.galnotra.sdk.base.service.SDKRemoteCallback;
import com.galnotra.sdk.base.strategy.DependencyManager;
import com.galnotra.sdk.base.strategy.InitManager;
import com.galnotra.sdk.base.strategy.SDKConfigManager;
import com.galnotra.sdk.base.strategy.cloudgame.CloudGameProxy;
import com.galnotra.sdk.base.strategy.login.TikTokBaseStrategy;
import com.galnotra.sdk.common.constant.CommonSwitchType;
import com.galnotra.sdk.common.constant.Constants;
import com.galnotra.sdk.common.exception.LilithSDKException;
import com.galnotra.sdk.common.util.AppUtils;
import com.galnotra.sdk.common.util.LLog;
import com.galnotra.sdk.common.widget.CommonToast;
import com.galnotra.sdk.compliance.abuse.AbuseManagerCenter;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * SDK的运行时环境，用以管理各个模块共享资源，如Context等
 */
public class SDKRuntime extends SDKConfigManager implements CustomerServiceInterface {
    private static final String TAG = "SDKRuntime";

    /**
     * Boolean config keys that initLocalConfigInfo copies into mConfigInfo during the first
     * onCreate, one value per key, through AppUtils.putBoolValueToConfig.
     */
    private static final String[] sConfigBoolKeys = {
            "lilith_sdk_is_foreign",
            "lilith_sdk_switcher_pay_union",
            "lilith_sdk_switcher_pay_google",
            "lilith_sdk_switcher_pay_my_card",
            "lilith_sdk_switcher_pay_huawei_abroad",
            "lilith_sdk_switcher_pay_paypal"
    };

    /**
     * Created by getInstance and never cleared by onDestroy, so after a destroy the same object is
     * returned and its status stays destroyed.
     */
    private static SDKRuntime INSTANCE = null;
    private AbuseManagerCenter abuseManagerCenter;
    private Context mContext;
    /**
     * Changed only through setLogin; logout sets it back to false.
     */
    private boolean isLogin = false;

    /**ParkWay环境可以用来区分环境变量*/
    private String mParkWayEnvId = "";
    /**
     * Null until setLocale(Locale) runs; setLocale(String, String) calls it only after reaching
     * the resource update.
     */
    private Locale gameLocale = null;

    // 运行时状态: 尚未开始运行
    public static final int STATUS_UNCREATED = 0;
    // 运行时状态: 已经开始运行
    public static final int STATUS_CREATED = 1;
    // 运行时状态: 已经停止运行
    public static final int STATUS_DESTROYED = 2;

    /**
     * Guards every status change so waitForCreate can check the status and wait on the condition
     * without missing the signal from setState.
     */
    private final Lock mStatusLock = new ReentrantLock();
    private final Condition mStatusCreatedCondition = mStatusLock.newCondition();

    /**
     * Filled by initLocalConfigInfo on the first onCreate; getWritableConfigInfo hands out this
     * Bundle itself, while getReadableConfigInfo returns a copy.
     */
    private final Bundle mConfigInfo = new Bundle();

    /**
     * Volatile so the unlocked fast path in waitForCreate and the uncreated checks in the getters
     * see a status written by setState on another thread.
     */
    private volatile int mStatus = STATUS_UNCREATED;
    private CloudGameProxy nLCloudGameProxy;

    /**
     * 获取云游戏代理，未初始化时先初始化
     */
    public CloudGameProxy getNLCloudGameProxy() {
        // The first call loads the proxy by reflection; if loading fails the field stays null and
        // each later call tries again, so callers must handle a null result.
        if (nLCloudGameProxy == null) {
            initCloudGameObject();
        }
        return nLCloudGameProxy;
    }

    private SDKBroadCastReceiver mReceiver;

    public String getParkWayEnvId() {
        return mParkWayEnvId;
    }
    /**
     * 是否审核模式
     */
    public boolean getAudit(){
        return  SDKConfig.INSTANCE.isAudit();
    }
    private void setState(int status) {
        // The status is written while holding the lock, so a waiter that has just seen an
        // uncreated status is already inside await when signalAll runs and is woken.
        mStatusLock.lock();
        try {
            mStatus = status;
            if (mStatus == STATUS_CREATED) {
                // 唤醒所有等待onCreate完成的线程
                mStatusCreatedCondition.signalAll();
            }
        } finally {
            mStatusLock.unlock();
        }
    }

    /**
     * 等待SDK onCreate完成
     */
    public void waitForCreate() {
        // 这里加这个判断是为了避免重复获得mStatusLock
        if (mStatus == STATUS_CREATED) {
            return;
        }
        mStatusLock.lock();
        try {
            // Waits with no timeout and rechecks the status after each wake. An interrupt is
            // logged, the thread's interrupt flag is restored and the method returns.
            while (mStatus != STATUS_CREATED) {
                mStatusCreatedCondition.await();
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
            Thread.currentThread().interrupt();
        } finally {
            mStatusLock.unlock();
        }
    }

    /**
     * Serialises key generation and removals, so two registrations in the same millisecond cannot
     * both pick the same suffix.
     */
    private final Lock mCallbackLock = new ReentrantLock();

    /**
     * Keys have the form "<millis>_<suffix>", built by registerRemoteCallback and parsed back by
     * parseRemoteCallbackKey.
     */
    private final Map<String, SDKRemoteCallback> mCallbackMap = new ConcurrentHashMap<>();

    private HttpsEngine mHttpsEngine = HttpsEngine.getInstance();

    private BaseObservable mObservable = new BaseObservable<>();

    private ThreadManager mThreadManager = ThreadManager.getInstance();

    private HandlerCenter mHandlerCenter = new HandlerCenter();

    private ManagerCenter mManagerCenter = new ManagerCenter();

    private DBCenter mDBCenter = new DBCenter();

    /**
     * Taken from LilithSDK's instance when this runtime is constructed, unlike the other centers,
     * which are created here.
     */
    private ReporterCenter mReportCenter = LilithSDK.getInstance().getReportCenter();

    /**
     * Created eagerly, and getActivityRecord does no status check, so the record is reachable even
     * before onCreate.
     */
    private final ActivityRecord mActivityRecord = new ActivityRecord();

    private PullGameVoucher mPullGameVoucher = new PullGameVoucher();

    public CustomerServiceProxy mCustomerServiceProxy;

    private SDKRuntime() {
    }

    /**
     * The null check is repeated inside a class-level synchronized block so that concurrent first
     * calls create only one instance.
     */
    public static SDKRuntime getInstance() {
        if (INSTANCE == null) {
            synchronized (SDKRuntime.class) {
                if (INSTANCE == null) {
                    INSTANCE = new SDKRuntime();
                }
            }
        }
        return INSTANCE;
    }

    /**
     * 获取当前运行环境的Context
     */
    public Context getApplicationContext() {
        return mContext;
    }

    /**
     * 获取SharedPreferences的实例
     *
     * @param name
     * @param mode
     */
    public SharedPreferences getSharedPreferences(String name, int mode) {
        Context applicationContext = getApplicationContext();
        // Returns null before onCreate has stored a Context, so callers must expect null
        // preferences.
        if (applicationContext == null) {
            return null;
        }
        return applicationContext.getSharedPreferences(name, mode);
    }

    /**
     * 获取当前运行环境的包名
     */
    public String getPackageName() {
        Context applicationContext = getApplicationContext();
        if (applicationContext == null) {
            return null;
        }
        return applicationContext.getPackageName();
    }

    /**
     * 获取当前运行环境的HttpsEngine
     */
    public HttpsEngine getHttpsEngine() {
        // This and the following getters throw LilithSDKException only while the status is
        // uncreated; after onDestroy the status is destroyed and they still return their objects.
        if (mStatus == STATUS_UNCREATED) {
            throw new LilithSDKException("Can not find HttpsEngine before create!");
        }
        return mHttpsEngine;
    }

    public ThreadManager getThreadManager() {
        if (mStatus == STATUS_UNCREATED) {
            throw new LilithSDKException("Can not find ThreadManager before create!");
        }
        return mThreadManager;
    }

    public BaseProtoHandler getHandler(int type) {
        if (mStatus == STATUS_UNCREATED) {
            throw new LilithSDKException("Can not find Handler before create!");
        }
        return mHandlerCenter.getComponent(type);
    }

    public HandlerCenter getHandlerCenter() {
        if (mStatus == STATUS_UNCREATED) {
            throw new LilithSDKException("Can not find Handler Center before create!");
        }
        return mHandlerCenter;
    }

    public BaseManager getManager(int type) {
        if (mStatus == STATUS_UNCREATED) {
            throw new LilithSDKException("Can not find Manager before create!");
        }
        return mManagerCenter.getComponent(type);
    }

    public ManagerCenter getManagerCenter() {
        if (mStatus == STATUS_UNCREATED) {
            throw new LilithSDKException("Can not find Manager Center before create!");
        }
        return mManagerCenter;
    }

    public SQLiteOpenHelper getDBHelper(int type) {
        if (mStatus == STATUS_UNCREATED) {
            throw new LilithSDKException("Can not find DBHelper before create!");
        }
        return mDBCenter.getComponent(type);
    }

    public BaseReporter getReporter(int type) {
        if (mStatus == STATUS_UNCREATED) {
            throw new LilithSDKException("Can not find Reporter before create!");
        }
        return mReportCenter.getComponent(type);
    }

    public ReporterCenter getReporterCenter() {
        if (mStatus == STATUS_UNCREATED) {
            throw new LilithSDKException("Can not find ReporterCenter before create!");
        }
        return mReportCenter;
    }

    public Bundle getReadableConfigInfo() {
        if (mStatus == STATUS_UNCREATED) {
            throw new LilithSDKException("Can not find readable ConfigInfo before create!");
        }
        // Shallow copy: adding or removing entries in the returned Bundle does not change
        // mConfigInfo.
        Bundle bundle = new Bundle();
        bundle.putAll(mConfigInfo);
        return bundle;
    }

    public Bundle getWritableConfigInfo() {
        if (mStatus == STATUS_UNCREATED) {
            throw new LilithSDKException("Can not find writable ConfigInfo before create!");
        }
        return mConfigInfo;
    }

    public PullGameVoucher getPullGameVoucher() {
        if (mStatus == STATUS_UNCREATED) {
            throw new LilithSDKException("Can not find PullGameVoucher before create!");
        }
        return mPullGameVoucher;
    }

    public ActivityRecord getActivityRecord() {
        return mActivityRecord;
    }

    public void sendBroadcast(Intent intent) {
        Context applicationContext = getApplicationContext();
        // The intent is dropped without notice when no Context has been stored yet.
        if (applicationContext != null) {
            applicationContext.sendBroadcast(intent);
        }
    }

    public void notifyObservers(int arg, Object... args) {
        // Prepends the event code to the payload: notifyObservers(5, "a", b) sends [5, "a", b],
        // while a null args array sends just [5].
        Object[] argList = new Object[(args == null ? 0 : args.length) + 1];
        argList[0] = arg;
        if (args != null) {
            System.arraycopy(args, 0, argList, 1, argList.length - 1);
        }
        mObservable.notifyObservers(argList);
    }

    public void addObserver(BaseObserver observer) {
        // Null observers are ignored here and in every other add or delete overload below.
        if (observer == null) {
            return;
        }
        mObservable.addObserver(observer);
    }

    public void addObserver(BaseObserver observer, int priority) {
        if (observer == null) {
            return;
        }
        mObservable.addObserver(observer, priority);
    }

    public void deleteObserverByClass(BaseObserver observer) {
        if (observer == null) {
            return;
        }
        mObservable.deleteObserverByClass(observer);
    }

    public void addObserver(BaseObserver observer, Handler handler) {
        if (observer == null) {
            return;
        }
        mObservable.addObserver(observer, handler);
    }

    public void deleteObserver(BaseObserver observer) {
        if (observer == null) {
            return;
        }
        mObservable.deleteObserver(observer);
    }

    public String registerRemoteCallback(SDKRemoteCallback callback) {
        mCallbackLock.lock();
        try {
            // A null callback gets no key and null is returned.
            if (callback == null) {
                return null;
            }
            // Picks a suffix one above the largest one already stored for this millisecond: with
            // "1700_1" and "1700_2" present and now equal to 1700, the new key is "1700_3"; a
            // millisecond with no entries gives "_1".
            long now = System.currentTimeMillis();
            int suffixNumber = 0;
            for (String eachKey : mCallbackMap.keySet()) {
                Pair<Long, Integer> parseResult = parseRemoteCallbackKey(eachKey);
                // Keys that do not parse, and keys from other milliseconds, do not affect the
                // suffix.
                if (parseResult != null) {
                    long eachTime = parseResult.first;
                    if (eachTime == now) {
                        int eachSuffixNumber = parseResult.second;
                        if (suffixNumber < eachSuffixNumber) {
                            suffixNumber = eachSuffixNumber;
                        }
                    }
                }
            }
            suffixNumber += 1;
            String key = now + "_" + suffixNumber;
            mCallbackMap.put(key, callback);
            return key;
        } finally {
            mCallbackLock.unlock();
        }
    }

    public SDKRemoteCallback popRemoteCallback(String key) {
        mCallbackLock.lock();
        try {
            // Removes and returns the callback, or returns null if the key was never registered or
            // was already consumed by callbackRemote.
            return mCallbackMap.remove(key);
        } finally {
            mCallbackLock.unlock();
        }
    }

    public void callbackRemote(String key, boolean success, int errCode, Bundle result) {
        // Unknown or already consumed keys do nothing; for a known key, an exception from onResult
        // is only logged, and the entry is removed in finally whether the callback succeeds or
        // throws.
        SDKRemoteCallback callback = mCallbackMap.get(key);
        if (callback != null) {
            try {
                callback.onResult(success, errCode, result);
            } catch (Exception e) {
                LLog.w(TAG, "callbackRemote:", e);
            } finally {
                mCallbackLock.lock();
                try {
                    mCallbackMap.remove(key);
                } finally {
                    mCallbackLock.unlock();
                }
            }
        }
    }

    private Pair<Long, Integer> parseRemoteCallbackKey(String key) {
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        // Splits on "_" and parses the first two parts: "1700_3" gives (1700, 3), while "1700" or
        // "abc_1" gives null.
        String[] strings = key.split("_");
        if (strings == null || strings.length < 2) {
            return null;
        }
        try {
            return new Pair<>(Long.parseLong(strings[0]), Integer.parseInt(strings[1]));
        } catch (NumberFormatException e) {
            LLog.w(TAG, "parseRemoteCallbackKey:", e);
            return null;
        }
    }

    public void onCreate(Context context) {
        LLog.d(TAG, "onCreate: ");
        // A null context returns before anything is set, including doAfterCreate.
        if (context == null) {
            return;
        }
        // Only a call made while uncreated stores the Context and starts the centers; later calls
        // skip straight to doAfterCreate.
        if (mStatus == STATUS_UNCREATED) {
            mContext = context;
            // Config keys are read before any center starts, so they are present once the status
            // becomes created.
            initLocalConfigInfo(context);
            mThreadManager.onCreate();
            // The parameter wrapper is set before the engine's own onCreate runs.
            mHttpsEngine.setRequestParamsWrapper(new RealRequestParamsWrapper(context));
            mHttpsEngine.onCreate();
            mHandlerCenter.onCreate();
            mManagerCenter.onCreate();
            mDBCenter.onCreate();
            mReportCenter.onCreate();
            mActivityRecord.onCreate();
            mPullGameVoucher.onCreate();
            // The status is set last, so threads released from waitForCreate and callers passing
            // the getter checks find every center already started.
            setState(STATUS_CREATED);
        }
        doAfterCreate(context);
    }

    /**
     * 初始化反欺诈相关模块
     */
    public void initAbuseManager() {
        // Each call builds a new center and replaces the reference to any earlier one.
        abuseManagerCenter = new AbuseManagerCenter();
        abuseManagerCenter.initManagers();
    }

    /**
     * 获取abuseManagerCenter
     */
    public AbuseManagerCenter getAbuseManagerCenter(){
        return abuseManagerCenter;
    }

    /**
     * 初始化语言客服配置信息相关模块
     */
    public void initCustomerService(Context context) {
        LLog.d(TAG, "initCustomerService: ");

        {
            Class proxyImpl = null;
            // Below API 14 no proxy is loaded, so all customer-service delegates below do nothing.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                proxyImpl = null;
            } else {
                try {
                    //客服实现类
                    proxyImpl = Class.forName("com.galnotra.sdk.base.customerservice.psp.CustomerService");
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
            }
            // An instance is made only if the class loaded and extends CustomerServiceProxy; if
            // construction fails the field keeps its earlier value, and if onCreate throws the new
            // instance is still kept.
            if (proxyImpl != null && CustomerServiceProxy.class.isAssignableFrom(proxyImpl)) {
                try {
                    mCustomerServiceProxy = (CustomerServiceProxy) proxyImpl.newInstance();
                    mCustomerServiceProxy.onCreate(context);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }


        }
    }

    /**
     * 创建jni中间库
     */
    public void createJniBridge() {
        LLog.d(TAG, "createJniBridge: ");
        // Each call registers a fresh bridge as the static instance, replacing any earlier one.
        JniBridge jniBridge = new JniBridge();
        JniBridge.setInstance(jniBridge);
    }

    public void initTikTok() {
        try {
            // The strategy class is loaded by reflection; a missing class or any failure in
            // construction or init is only logged at debug level.
            Class<?> tiktokClass = Class.forName("com.galnotra.sdk.base.strategy.login.tiktok.TikTokManager");
            TikTokBaseStrategy tikTokBaseStrategy = (TikTokBaseStrategy) tiktokClass.newInstance();
            tikTokBaseStrategy.init();
        } catch (Exception e) {
            LLog.d(TAG, "init tiktokManager fail " + e.getMessage());
        }
    }

    /**
     * 初始化Reporters
     */
    public void initReportCenter() {
        LLog.d("initReportCenter", "sdk runtime initReportCenter begin");
        // Passes the stored Context, which is null if onCreate has not run yet.
        mReportCenter.initALiTrack(SDKRuntime.getInstance().getApplicationContext());
        LLog.d("initReportCenter", "init aliyun finish");
        mReportCenter.initReporters();
        LLog.d("initReportCenter", "sdk runtime initReportCenter end");
    }

    /**
     * 初始化ParkWay ConfigInfo
     */
    public void initParkWayConfigInfo(Activity activity, String envId) {
        try {
            LLog.d(TAG, "initParkWayConfigInfo: " + envId);
            // The id is stored before delegating, so getParkWayEnvId returns it even if the
            // InitManager call throws, which is only printed.
            mParkWayEnvId = envId;
            InitManager.INSTANCE.initParkWayConfigInfo(activity, envId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 执行IPV6的请求
     *
     * @param callback
     */
    public void queryIpV6(final CommonResultCallback callback) {
        // getManager is not wrapped here, so calling this before onCreate throws
        // LilithSDKException to the caller; a null manager skips the query.
        IPv6Manager ipv6Manager = (IPv6Manager) SDKRuntime.getInstance().getManager(ManagerCenter.IP_V6_MANAGER);
        if (ipv6Manager != null) {
            ipv6Manager.queryIPv6(callback);
        }
    }

    public ConfigParmsInfo getConfigParmsInfo() {
        return SDKConfig.INSTANCE.getConfigParams();
    }

    public String getAppId() {
        return getConfigParmsInfo().getAppId();
    }

    /**
     * 初始化firebase id
     */
    public void initFirebaseId(CommonResultCallback callback) {
        //需要反射获取firebaseId
        try {
            Class gpClass = null;
            // A missing class or any failure in creating the proxy or in the call is logged as a
            // warning; on those paths this method never invokes the callback itself.
            gpClass = Class.forName("com.galnotra.sdk.abroad.LilithSDKAbroadProxy");
            if (gpClass != null && LilithSDKInterface.class.isAssignableFrom(gpClass)) {
                LilithSDKProxy gpProxy = (LilithSDKProxy) gpClass.newInstance();
                gpProxy.initFirebaseId(getApplicationContext(), callback);
            }
        } catch (Exception e) {
            LLog.w(TAG, "init firebaseId ex:", e);
        }
    }

    public boolean isForeign() {
        return SDKConfig.INSTANCE.isForeign();
    }

    public boolean isPublication() {
        return SDKConfig.INSTANCE.isPublication();
    }


    public boolean isCloudGame() {
        return SDKConfig.INSTANCE.isCloudGame();
    }

    public boolean isDebug(){
        return SDKConfig.INSTANCE.isDebug();
    }

    private void initLocalConfigInfo(Context context) {
        if (context == null) {
            return;
        }
        // Each key's boolean goes into mConfigInfo under the same key.
        for (String key : sConfigBoolKeys) {
            AppUtils.putBoolValueToConfig(context, mConfigInfo, key);
        }
    }

    /**
     * 将Identifier信息添加到Map参数中去
     *
     * @param params
     */
    public void wrapIdentifierInfoToParams(Map<String, String> params) {
        if (params == null) {
            return;
        }

        // Map.put overwrites any entries already stored under these three names; the JSONObject
        // overload below does the same.
        params.put("pack_name", getConfigParmsInfo().getPackName());
        params.put("app_id", getConfigParmsInfo().getAppId());
        params.put("game_id", getConfigParmsInfo().getGameId());
    }

    /**
     * 将Identifier信息添加到JSONObject参数中去
     */
    public void wrapIdentifierInfoToParams(JSONObject params) {
        if (params == null) {
            return;
        }
        try {
            params.put("pack_name", getConfigParmsInfo().getPackName());
            params.put("app_id", getConfigParmsInfo().getAppId());
            params.put("game_id", getConfigParmsInfo().getGameId());
        } catch (JSONException e) {
            // A JSONException stops the remaining puts, so earlier keys may already be in params.
            e.printStackTrace();
        }
    }

    public void setLocale(Locale locale) {
        this.gameLocale = locale;
    }

    public Locale getGameLocale() {
        return this.gameLocale;
    }

    private void doAfterCreate(Context context) {
        // Runs on every non-null onCreate call, including repeats, so managers are initialised
        // again each time; the main activity's declared orientation is passed to BaseActivity when
        // it can be read.
        mManagerCenter.initManagers();
        ActivityInfo activityInfo = AppUtils.getMainActivityInfo(context);
        if (activityInfo != null) {
            BaseActivity.setOrientation(activityInfo.screenOrientation);
        }
    }

    public void showDebugInfo(Context context) {
        LLog.d(TAG, "showDebugInfo: publication " + SDKRuntime.getInstance().isPublication());
        // 不在debug环境，则不显示debug信息
        if (SDKRuntime.getInstance().isPublication()) {
            return;
        }

        if (DependencyManager.getInstance().commonSwitchValid(CommonSwitchType.TYPE_DEBUG)) {
            if (context != null) {
                // The toast is posted to the UI handler because toasts must be shown from the main
                // thread.
                ThreadManager.getUIHandler().post(() -> CommonToast.makeCommonText(context.getApplicationContext(), "Attention!Debug Mode!!DONT PUBLISH THIS!! SDK Version: " +
                        AppUtils.getSDKVersionName(context.getApplicationContext()) +
                        "(" + AppUtils.getSDKVersionCode(context.getApplicationContext()) + ")",
                        0).showAtCenter());
            }
        }

        // WebView content debugging needs API 19 and is enabled only when the app itself is
        // debuggable.
        if (AppUtils.isDebuggable(context) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            ThreadManager.getUIHandler().post(() -> WebView.setWebContentsDebuggingEnabled(true));
        }
    }

    public void onDestroy() {
        // The status is set first, then each center is torn down and every observer removed;
        // optional modules are destroyed only if they were created.
        setState(STATUS_DESTROYED);
        mHttpsEngine.onDestroy();
        mObservable.deleteObservers();
        mHandlerCenter.onDestroy();
        mManagerCenter.onDestroy();
        mDBCenter.onDestroy();
        mReportCenter.onDestroy();
        mThreadManager.onDestroy();
        mActivityRecord.onDestroy();
        if (abuseManagerCenter != null) {
            abuseManagerCenter.onDestroy();
        }
        if (mCustomerServiceProxy != null) {
            mCustomerServiceProxy.onDestroy();
        }
        if (mContext != null) {
            if (mReceiver != null) {
                // An exception from unregisterReceiver is printed and does not stop the shutdown.
                try {
                    mContext.unregisterReceiver(mReceiver);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void sendRefreshVipBroadcast() {
        // The action depends on the stored Context, and sendBroadcast drops the intent when that
        // Context is missing.
        String action = Constants.BroadcastConstants.getRequiredAction(getInstance().getApplicationContext());
        Intent refreshIntent = new Intent(action);
        refreshIntent.putExtra("type", 38);
        getInstance().sendBroadcast(refreshIntent);
    }

    public void initCloudGameObject() {
        Class<?> gc = null;
        try {
            gc = Class.forName("com.galnotra.sdk.cloudgame.nianli.NianLiCloudGameProxy");
            // If construction fails the field keeps its earlier value; if initCloudGame throws the
            // new proxy is still stored.
            nLCloudGameProxy = (CloudGameProxy) gc.newInstance();
            nLCloudGameProxy.initCloudGame();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 判断当前平台是否支持自动登录功能
     */
    public boolean isAutoLoginSupported() {
        User autoLoginUser = getAutoLoginUser();
        // True exactly when getAutoLoginUser yields a user, so it follows the same enable check
        // and fallback.
        return autoLoginUser != null;
    }

    /**
     * 获取自动登录的用户
     */
    public User getAutoLoginUser() {
        try {
            // Returns null while auto login is disabled; otherwise a non-empty last auto-login
            // user is converted into a User with its uid, token, login type and name.
            if (!AutoLoginUtil.INSTANCE.autoLoginEnabled()) {
                return null;
            }
            User lastLoginUser = null;
            AutoLoginUser autoLoginUser = AutoLoginUtil.INSTANCE.getLastAutoLoginUser();
            if (autoLoginUser != null && !autoLoginUser.isEmpty()) {
                lastLoginUser = new User(autoLoginUser.getAppUid(), autoLoginUser.getAppToken(), autoLoginUser.getLoginType());
                lastLoginUser.setName(autoLoginUser.getName());
            }
            // Falls back to the older stored user only when no usable last user exists; any
            // exception along the way gives null.
            if (lastLoginUser == null) {
                lastLoginUser = AutoLoginUtil.INSTANCE.getOldAutoLoginUser();
            }
            return lastLoginUser;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public void getMobileScore() {
        try {
            // getManager throws before onCreate; that exception is caught and printed here, so the
            // call simply does nothing.
            MobileScoreManager mobileScoreManager = (MobileScoreManager) SDKRuntime.getInstance().getManager(ManagerCenter.MOBILE_SCORE_MANAGER);
            if (mobileScoreManager != null) {
                mobileScoreManager.getMobileScore();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 获取移动端分数(设置缓存)
     *
     * @param secondTime 缓存时间
     */
    public void getMobileScoreByDefineCachedTime(int secondTime) {
        try {
            MobileScoreManager mobileScoreManager = (MobileScoreManager) SDKRuntime.getInstance().getManager(ManagerCenter.MOBILE_SCORE_MANAGER);
            if (mobileScoreManager != null) {
                //设置延迟时间（分钟）
                mobileScoreManager.setDelayRequestTime(secondTime / 60);
                //请求移动端分数
                mobileScoreManager.getMobileScore();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 设置语言环境
     *
     * @param language
     * @param country
     */
    public void setLocale(String language, String country) {
        // An empty language returns before anything changes; a null or empty country becomes "",
        // giving a language-only locale.
        if (TextUtils.isEmpty(language)) {
            return;
        }
        //全局更换地区
        Locale curLocale = new Locale(language, TextUtils.isEmpty(country) ? "" : country);
        // The customer-service proxy and BaseActivity receive the locale before the Context
        // checks, so they are updated even when an early return skips the resource update below.
        if (mCustomerServiceProxy != null) {
            mCustomerServiceProxy.setLocale(curLocale);
        }
        BaseActivity.setOverrideLocale(curLocale);

        Context context = SDKRuntime.getInstance().getApplicationContext();
        if (context == null) {
            return;
        }
        Resources resources = context.getResources();
        if (resources == null) {
            return;
        }
        Configuration config = resources.getConfiguration(); // 获得当前的语言设置
        if (config == null) {
            return;
        }
        // API 24 and above set both the primary locale and a one-entry LocaleList; older versions
        // assign the deprecated locale field.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            config.setLocale(curLocale);// 语言
            config.setLocales(new LocaleList(curLocale)); //地区
        } else {
            config.locale = curLocale;// 语言
        }

        // gameLocale is stored only when every resource check passed, so it can lag behind
        // BaseActivity after an early return.
        SDKRuntime.getInstance().setLocale(curLocale);
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }

    public void setOrientation(int orientation) {
        BaseActivity.setOrientation(orientation);
    }

    /**
     * 获取当前的User信息（不一定登录）
     */
    public User queryCurrentUser() {
        try {
            // Any exception, including the uncreated check in getManager, is logged and gives
            // null.
            UserManager userManager = (UserManager) SDKRuntime.getInstance().getManager(ManagerCenter.USER_MANAGER);
            return userManager.getCurrentUser();
        } catch (Exception e) {
            LLog.e(TAG, "queryCurrentUser", e);
        }
        return null;
    }

    /**
     * 获取当前User的用户信息
     */
    public UserInfo queryCurrentUserInfo() {
        try {
            UserManager userManager = (UserManager) SDKRuntime.getInstance().getManager(ManagerCenter.USER_MANAGER);
            User user = userManager.getCurrentUser();
            // 当前时机User 对象可能为null 所以判断一下
            if (user == null) {
                return null;
            }
            // Returns a new UserInfo built from the current user's info with its extras copied in,
            // rather than the user's own object.
            UserInfo userInfo = UserInfo.from(user.userInfo);
            userInfo.putUserExtra(user.userInfo.getUserExtra());
            return userInfo;
        } catch (Exception e) {
            LLog.e(TAG, "queryCurrentUserInfo", e);
        }
        return null;
    }

    /**
     * 获取当前User是否是新用户
     */
    public boolean isCurrentUserNewReg() {
        // Not wrapped in a try, so the uncreated check in getManager throws to the caller.
        UserManager userManager = (UserManager) SDKRuntime.getInstance().getManager(ManagerCenter.USER_MANAGER);
        User user = userManager.getCurrentUser();
        if (user == null) {
            return false;
        }
        return user.userInfo.isNewReg();
    }

    //退出登录(登出游戏)
    public void logout() {
        //清空最后登录账号的数据
        SharedPreferences preferences = SDKRuntime.getInstance().getSharedPreferences(Constants.SPConstants.SP_NAME_LAST_ACCOUNT, Context.MODE_PRIVATE);
        if (preferences != null) {
            // Only the stored last-login id is removed; the rest of that preferences file stays.
            preferences.edit().remove("last_login_ID").apply();
        }
        //退出关闭自动登录开关
        AutoLoginUtil.INSTANCE.disableAutoLogin();
        //删除最后一个自动登录用户
        AutoLoginUtil.INSTANCE.deleteAutoLoginUser(AutoLoginUtil.INSTANCE.getLastAutoLoginUser());
        //清空当前用户
        UserManager userManager = (UserManager) SDKRuntime.getInstance().getManager(ManagerCenter.USER_MANAGER);
        userManager.setCurrentUser(null);
        // The login flag is cleared last, after stored account data, auto-login state and the
        // current user are gone.
        setLogin(false);
    }

    public void reportRoleInfo(int type, Bundle result) {
        // Does nothing unless the Bundle holds "roleInfo"; a null Bundle throws.
        if (result.containsKey("roleInfo")) {
            RoleInfo roleInfo = (RoleInfo) result.getSerializable("roleInfo");
            UserManager userManager = (UserManager) SDKRuntime.getInstance().getManager(ManagerCenter.USER_MANAGER);
            if (userManager != null) {
                userManager.setRoleInfo(roleInfo);
            }
            // Steps run in order: the role goes to the user manager, a refresh broadcast is sent,
            // reporting is queued on the short-task executor so it runs off the calling thread,
            // then the customer-service proxy gets the role.
            SDKRuntime.getInstance().sendRefreshVipBroadcast();
            SDKRuntime.getInstance().getThreadManager().getShortTaskExecutor().execute(() -> SDKRuntime.getInstance().getReporterCenter().reportWithRoleInfo(roleInfo));
            if (mCustomerServiceProxy != null) {
                try {
                    mCustomerServiceProxy.setUseRoleInfo(roleInfo);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 设置当前SDK登录状态
     *
     * @param state
     */
    public void setLogin(boolean state) {
        this.isLogin = state;
    }

    /**
     * 当前SDK登录状态
     */
    public boolean isLogin() {
        return isLogin;
    }

    public void loadCustomData() {
        try {
            // The handler is looked up on each call; a failure, including the uncreated check in
            // getHandler, is printed and swallowed, as in the save and delete methods below.
            GameUserInfoHandler handler = (GameUserInfoHandler) SDKRuntime.getInstance().getHandler(HandlerCenter.GAME_USERINFO_HANDLER);
            handler.loadRecord();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void saveCustomData(Map<String, String> datas) {
        try {
            GameUserInfoHandler handler = (GameUserInfoHandler) SDKRuntime.getInstance().getHandler(HandlerCenter.GAME_USERINFO_HANDLER);
            handler.saveRecord(datas);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void deleteCustomData() {
        try {
            GameUserInfoHandler handler = (GameUserInfoHandler) SDKRuntime.getInstance().getHandler(HandlerCenter.GAME_USERINFO_HANDLER);
            handler.deleteRecord();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 请求AB实验参数
     *
     * @param token
     * @param includeGid
     * @param excludeGid
     */
    public void getLABParams(String token, String includeGid, String excludeGid) {
        try {
            // A new LABHandler serves each request; any exception it throws is printed and
            // swallowed.
            LABHandler labHandler = new LABHandler();
            labHandler.getLABParams(token, includeGid, excludeGid);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setCustomerServiceDebug(boolean isDebug) {
        // Each customer-service call is logged first and then does nothing while no proxy was
        // loaded by initCustomerService.
        LLog.reportTraceLog(TAG, "setCustomerServiceDebug:" + isDebug);
        if (mCustomerServiceProxy != null) {
            mCustomerServiceProxy.setCustomerServiceDebug(isDebug);
        }
    }

    @Override
    public void setUpCustomerService(String ticket, CustomerServiceInterface.CustomerServiceListener listener) {
        LLog.reportTraceLog(TAG, "setUpCustomerService:" + ticket);
        if (mCustomerServiceProxy != null) {
            mCustomerServiceProxy.setUpCustomerService(ticket, listener);
        }
    }

    @Override
    public void showCustomerServicePage(String loginId) {
        LLog.reportTraceLog(TAG, "showCustomerServicePage:" + loginId);
        if (mCustomerServiceProxy != null) {
            mCustomerServiceProxy.showCustomerServicePage(loginId);
        }
    }

    /**
     * 获取客服实现类
     */
    public CustomerServiceProxy getCustomerServiceProxy() {
        LLog.d(TAG, "getCustomerServiceProxy: ");
        // May be null if initCustomerService has not run or the proxy class could not be loaded.
        return mCustomerServiceProxy;
    }
}
