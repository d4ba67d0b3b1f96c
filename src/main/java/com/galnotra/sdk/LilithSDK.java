/*
 * Serves as the process-wide entry point of the SDK. getInstance creates it reflectively as a
 * singleton, and the host app initializes it from its Application. After that the app feeds it
 * activity lifecycle events, login and custom reports, purchase queries, and browser and share
 * requests. Most public methods log, then forward to SDKRuntime, SDKConfig, the owned
 * ReporterCenter or a manager fetched by key, and many catch exceptions and return a default. init
 * installs the crash handler, registers both broadcast receivers and creates the JNI bridge
 * through onSDKCreate; unInit and quitMainProcess undo the receivers and report center.
 * mObservable is shared with SDKBroadCastReceiver.
 */
package com.galnotra.sdk;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.galnotra.sdk.base.SDKRuntime;
import com.galnotra.sdk.base.activity.SDKBrowserActivity;
import com.galnotra.sdk.base.activity.SDKFullScreenBrowserActivity;
import com.galnotra.sdk.base.config.SDKConfig;
import com.galnotra.sdk.base.jni.JniBridge;
import com.galnotra.sdk.base.manager.BaseManager;
import com.galnotra.sdk.base.manager.CaptchaManager;
import com.galnotra.sdk.base.manager.ManagerCenter;
import com.galnotra.sdk.base.manager.ThreadManager;
import com.galnotra.sdk.base.manager.UserManager;
import com.galnotra.sdk.base.model.ExportApplicationInfo;
import com.galnotra.sdk.base.model.LLHConfiguration;
import com.galnotra.sdk.base.model.RoleInfo;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.base.model.UserInfo;
import com.galnotra.sdk.base.model.VipInfo;
import com.galnotra.sdk.base.observer.BaseObservable;
import com.galnotra.sdk.base.receiver.OutSideBroadCaseReceiver;
import com.galnotra.sdk.base.receiver.SDKBroadCastReceiver;
import com.galnotra.sdk.base.report.ReportStrategy;
import com.galnotra.sdk.base.report.ReporterCenter;
import com.galnotra.sdk.base.scanlogin.ScanLoginManager;
import com.galnotra.sdk.base.spi.ModuleBootstrap;
import com.galnotra.sdk.base.strategy.douyin.DouYinManager;
import com.galnotra.sdk.common.callback.ParkInitCallback;
import com.galnotra.sdk.common.constant.AreaCodeType;
import com.galnotra.sdk.common.constant.Constants;
import com.galnotra.sdk.common.constant.PublisherType;
import com.galnotra.sdk.common.util.LLog;
import com.galnotra.sdk.common.util.QRCodeHelper;
import com.galnotra.sdk.common.util.ReportUtil;
import com.galnotra.sdk.compliance.abuse.AbuseManagerCenter;
import com.galnotra.sdk.provider.LilithShareProvider;

import java.io.File;
import java.lang.ref.SoftReference;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Each lifecycle report calls the AbstractLilithSDK version first and then adds its own reporting
 * and observer notifications.
 */
public class LilithSDK extends AbstractLilithSDK implements CustomerServiceInterface {
    private static final String TAG = "LilithSDK";
	
    /**
     * Set in onSDKCreate and nulled in onMainProcessDestroy; whether it is non-null is what
     * decides if teardown runs.
     */
    private SDKBroadCastReceiver mReceiver;
    private OutSideBroadCaseReceiver mOutSideReceiver;
    /**
     * Last activity passed to reportOnCreate; nothing here clears it, so it keeps a strong
     * reference to that activity.
     */
    private Activity activity = null;
    /**
     * When true, startVerifyService skips the captcha and notifies observers at once.
     */
    private boolean captchaState = false;
    /**
     * Default handler that was in place before onSDKCreate replaced it; mExceptionHandler passes
     * every uncaught throwable on to it.
     */
    private Thread.UncaughtExceptionHandler mDefaultUncaughtExceptionHandler;

	/**
	 * Written by setParkInitCallback and by initSDKConfig, whichever runs last wins; read back
	 * only through getParkInitCallback.
	 */
	private ParkInitCallback parkInitCallback;

	public void setParkInitCallback(ParkInitCallback parkInitCallback) {
		LLog.d(TAG,"setParkInitCallback: ");
		this.parkInitCallback = parkInitCallback;
	}

	public ParkInitCallback getParkInitCallback() {
		LLog.d(TAG,"getParkInitCallback: ");
		return parkInitCallback;
	}

    /**
     * Observer registry also handed to SDKBroadCastReceiver in onSDKCreate, and fired directly by
     * notifySDKObservers and startVerifyService.
     */
    protected final BaseObservable<SDKObserver> mObservable = new BaseObservable<>();
    /**
     * Soft reference to the most recently resumed activity; null before the first reportResume,
     * and its referent can be cleared by the garbage collector under memory pressure.
     */
    private SoftReference<Activity> mActivityReference;
    /**
     * Created in the constructor, so it exists before init; report, reportWithRevenue and the
     * lifecycle methods use it, while login, JSON and debug reports go through SDKRuntime's
     * reporter center instead.
     */
    private ReporterCenter mReportCenter;

    /**
     * onSDKCreate installs this as the process default handler: it logs the throwable, then hands
     * it to the saved previous handler so the normal crash path still runs.
     */
    private final Thread.UncaughtExceptionHandler mExceptionHandler = new Thread.UncaughtExceptionHandler() {

        @Override
        public void uncaughtException(Thread t, Throwable e) {
            LLog.re(TAG, "", e);
            if(mDefaultUncaughtExceptionHandler != null){
                mDefaultUncaughtExceptionHandler.uncaughtException(t, e);
            }

        }
    };

    /**
     * Holds whichever class getInstance last built, which may be a subclass.
     */
    private static LilithSDK INSTANCE;

    /**
     * Called reflectively by getInstance; builds the report center so reporting calls work before
     * init.
     */
    protected LilithSDK() {
        mReportCenter = new ReporterCenter();
    }

    /**
     * Any subclass instance passes the assignability check for LilithSDK, so this returns the
     * current instance whatever its concrete type.
     */
    public static LilithSDK getInstance() {
        return getInstance(LilithSDK.class);
    }

    @SuppressWarnings("unchecked")
    public static <T extends LilithSDK> T getInstance(Class<T> klass) {
        if (klass == null) {
            return null;
        }
        if (INSTANCE == null || !klass.isAssignableFrom(INSTANCE.getClass())) {
            synchronized (klass) {
                if (INSTANCE == null || !klass.isAssignableFrom(INSTANCE.getClass())) {
                    try {
                        Constructor<T> ctor = klass.getDeclaredConstructor();
                        // Needed because the no-argument constructor is protected.
                        ctor.setAccessible(true);
                        INSTANCE = ctor.newInstance();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return (T) INSTANCE;
    }

    /**
     * Same as passing isWithoutUI = false, the variant with UI.
     */
    public final void init(Application application) {
        init(application, false);
    }

    /**
     * A null application only logs and returns. The order matters: SDKConfig first so later steps
     * can read it, then the inherited onCreate, SPI modules, SDKRuntime, and finally onSDKCreate,
     * which relies on the runtime for customer service, the JNI bridge and the short-video setup.
     * The abuse manager is set up only with UI, and cloud-game objects only when the runtime
     * reports a cloud game.
     */
    public final void init(Application application, boolean isWithoutUI) {
        LLog.d(TAG, "init: isWithoutUI = " + isWithoutUI);
        if (application == null) {
            LLog.d(TAG, "application is null");
            return;
        }

        // Only the process whose name equals the package name goes on; a secondary process such as
        // one named with a ':' suffix returns here. Any exception during the lookup, including
        // when no running-process entry matches this pid and processName stays null, is caught and
        // init carries on.
        try {
            String processName = null;
            int pid = android.os.Process.myPid();
            ActivityManager am = (ActivityManager) application.getSystemService(Context.ACTIVITY_SERVICE);
            for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
                if (info.pid == pid) {
                    processName = info.processName;
                    break;
                }
            }
            if (!processName.equals(application.getPackageName())) {
                LLog.d(TAG, "init return, because park sdk init only in main process");
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 先init 配置类
        SDKConfig.INSTANCE.init(application, isWithoutUI);

        // Runs after SDKConfig is initialized and before module bootstrap.
        onCreate(application);

        // 进行各SPI启动
        ModuleBootstrap.INSTANCE.bootstrap(application);

        // 进行 SDKRuntime 的初始化
        SDKRuntime.getInstance().onCreate(application);

        // 完成上诉启动后，进行SDK的初始化
        onSDKCreate(application);

        // Headless builds (isWithoutUI true) skip the abuse manager.
        if(!isWithoutUI){
	        SDKRuntime.getInstance().initAbuseManager();
        }

	    if (SDKRuntime.getInstance().isCloudGame()) {
		    SDKRuntime.getInstance().initCloudGameObject();
	    }
    }

	/**
	 * Protected hook used by onSDKCreate; a subclass can override it to change how the native
	 * bridge is created.
	 */
	protected void createJniBridge() {
		SDKRuntime.getInstance().createJniBridge();
	}

    /**
     * Stores the callback and configuration before asking the runtime for the environment's
     * config, so getParkInitCallback already returns this callback while that request runs. A null
     * configuration fails at once through initFail with a fixed code; that path calls
     * parkInitCallback directly, so callers must pass a non-null callback.
     */
    public final void initSDKConfig(Activity activity,LLHConfiguration configuration, ParkInitCallback parkInitCallback){
	    if (configuration == null){
		    LLog.e(TAG,"initSDKConfig, configuration is null");
		    parkInitCallback.initFail(String.valueOf(30990004));
		    return;
	    }

	    LLog.d(TAG,"initSDKConfig: AreaCodeType = " + configuration.getAreaCodeType());
	    LLog.d(TAG,"initSDKConfig: PublisherType = " + configuration.getPublisherType());
	    LLog.d(TAG,"initSDKConfig: EnvID = " + configuration.getEnvId());
	    LLog.d(TAG,"initSDKConfig: Local = " + configuration.getLocale());

		this.parkInitCallback = parkInitCallback;
	    SDKConfig.INSTANCE.initConfiguration(configuration);

	    // A configured locale goes through setLocale, so SDKConfig and SDKRuntime both receive it
	    // just as with a direct call.
	    if (configuration.getLocale() != null){
		    setLocale(configuration.getLocale());
	    }

	    SDKRuntime.getInstance().initParkWayConfigInfo(activity,configuration.getEnvId());
    }

    /**
     * Runs the inherited onDestroy, then SDKRuntime's, then receiver and report-center teardown.
     * Unlike quitMainProcess, it keeps the process alive and leaves SDK activities open.
     */
    public final void unInit() {
        onDestroy();
	    SDKRuntime.getInstance().onDestroy();
        onMainProcessDestroy();
    }

	/**
	 * Builds ExportApplicationInfo on a background executor, so the callback runs off the calling
	 * thread; callers that update UI must post back themselves.
	 */
	public void getExportApplicationInfo(Context context, ExportApplicationInfo.Callback extraInfo) {
		LLog.d(TAG,"getExportApplicationInfo");
		ThreadManager.getExecutor().execute(()->{
			ExportApplicationInfo exportApplicationInfo = new ExportApplicationInfo(context);
			extraInfo.onResponse(exportApplicationInfo);
		});
	}

	public void getMobileScore() {
		LLog.reportTraceLog(TAG,"getMobileScore: ");
		SDKRuntime.getInstance().getMobileScore();
	}

	/**
	 * The cache lifetime in seconds goes unchanged to the runtime.
	 */
	public void getMobileScoreByDefineCachedTime(int cachedTimeSeconds){
		LLog.reportTraceLog(TAG,"getMobileScoreByDefineCachedTime:  " + cachedTimeSeconds);
		SDKRuntime.getInstance().getMobileScoreByDefineCachedTime(cachedTimeSeconds);
	}

	public void addSDKObserver(SDKObserver observer) {
        LLog.d(TAG, "addSDKObserver: ");
        mObservable.addObserver(observer);
    }

    public void addSDKObserver(SDKObserver observer, Handler handler) {
        LLog.d(TAG, "addSDKObserver2: ");
        mObservable.addObserver(observer, handler);
    }

    public void removeSDKObserver(SDKObserver observer) {
        LLog.d(TAG, "removeSDKObserver: ");
        mObservable.deleteObserver(observer);
    }

    public void initSDKReportCenter() {
        LLog.d(TAG, "initSDKReportCenter");
        SDKRuntime.getInstance().initReportCenter();
    }

    /**
     * Runs once per init, after SDKRuntime.onCreate. Installs the crash handler, registers both
     * receivers for actions that Constants derives from context, starts the report-center
     * integrations and customer service, then creates the JNI bridge and the short-video
     * integrations.
     */
    protected void onSDKCreate(Context context) {
        LLog.d(TAG, "onMainProcessCreate: ");
        // Must be read before the next line; if read afterwards, the saved handler would be
        // mExceptionHandler itself and it would call itself.
        mDefaultUncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(mExceptionHandler);

        // Both receivers are kept in fields so that onMainProcessDestroy can unregister them.
        mReceiver = new SDKBroadCastReceiver(mObservable);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Constants.BroadcastConstants.getRequiredAction(context));
        context.registerReceiver(mReceiver, intentFilter);

        mOutSideReceiver = new OutSideBroadCaseReceiver();
        IntentFilter intentFilter2 = new IntentFilter();
        intentFilter2.addAction(Constants.BroadcastConstants.getRequiredOutsideAction(context));
        context.registerReceiver(mOutSideReceiver, intentFilter2);
        // mReportCenter.onDestroy in onMainProcessDestroy is the counterpart of these two starts.
        mReportCenter.initBaidu(context);
        mReportCenter.initAppsFlyer(context);
        SDKRuntime.getInstance().initCustomerService(getContext());

        // Goes through the overridable hook; JniBridge.onActivityCreated in reportOnCreate runs
        // against this bridge later.
        createJniBridge();

        SDKRuntime.getInstance().initTikTok();

	    DouYinManager.INSTANCE.douYinOnCreate();

    }

    /**
     * Called by unInit and quitMainProcess. It uses the superclass getContext(), so when that
     * returns null no receiver is unregistered.
     */
    protected void onMainProcessDestroy() {
        LLog.d(TAG, "onMainProcessDestroy: ");
        Context context = getContext();
        // mReceiver is non-null only after onSDKCreate has run and until the first destroy, so
        // before init, and on a second destroy, this does nothing, including skipping
        // mReportCenter.onDestroy().
        if (context != null && mReceiver != null) {
            context.unregisterReceiver(mReceiver);
            mReceiver = null;
            if (mOutSideReceiver != null) {
                context.unregisterReceiver(mOutSideReceiver);
                mOutSideReceiver = null;
            }
            mReportCenter.onDestroy();
        }
    }

    /**
     * Delegates to quitMainProcess; only the current process is ended here.
     */
    public void quitGameAllProcess() {
        quitMainProcess();
    }

    /**
     * Unregisters receivers, finishes every SDK activity, then calls System.exit(0) 300 ms later
     * on the UI handler, which gives the queued finishes a chance to run first. Work scheduled
     * after this call may never run.
     */
    public void quitMainProcess() {
        onMainProcessDestroy();

        closeSDKUI();

        ThreadManager.getUIHandler().postDelayed(()-> System.exit(0), 300);
    }

    /**
     * Applies the locale to the superclass, then to SDKConfig and SDKRuntime. SDKRuntime gets only
     * the language and country codes, for example "zh" and "TW" from Locale.TRADITIONAL_CHINESE. A
     * null locale reaches only super.
     */
    @Override
    public void setLocale(Locale locale) {
        LLog.reportTraceLog(TAG, "setLocale: " + locale);
        super.setLocale(locale);
        if (locale != null) {
            LLog.d("acme", locale.getLanguage() + "--" + locale.getCountry());
            SDKConfig.INSTANCE.setLocale(locale);
            SDKRuntime.getInstance().setLocale(locale.getLanguage(), locale.getCountry());
        }
    }

    public void setOrientation(int orientation) {
        LLog.reportTraceLog(TAG, "setOrientation: " + orientation);
        SDKRuntime.getInstance().setOrientation(orientation);
    }

    @Override
    public void setCustomerServiceDebug(boolean isDebug) {
        SDKRuntime.getInstance().setCustomerServiceDebug(isDebug);
    }

    @Override
    public void setUpCustomerService(String appId, CustomerServiceInterface.CustomerServiceListener listener) {
        SDKRuntime.getInstance().setUpCustomerService(appId,listener);
    }

    @Override
    public void showCustomerServicePage(String url) {
        SDKRuntime.getInstance().showCustomerServicePage(url);
    }

    @Override
    public User queryCurrentUser() {
        LLog.d(TAG, "queryCurrentUser: ");
        return SDKRuntime.getInstance().queryCurrentUser();
    }

    /**
     * Returns "" rather than null when no user is logged in; otherwise returns the id from
     * userInfo as it is.
     */
    public String queryLilithId() {
        String result = "";
        User user = queryCurrentUser();
        if (user != null) {
            result = user.userInfo.getLilithId();
        }
        LLog.d(TAG, "queryLilithId: " + result);
        return result;
    }

    /**
     * Same lookup as queryLilithId; only whether a token exists is logged, never its value.
     */
    public String queryLilithToken() {
        String result = "";
        User user = queryCurrentUser();
        if (user != null) {
            result = user.userInfo.getLilithToken();
        }
        LLog.d(TAG, "queryLilithToken: hasToken = " + !TextUtils.isEmpty(result));
        return result;
    }

    @Override
    public UserInfo queryCurrentUserInfo() {
        LLog.d(TAG, "queryCurrentUserInfo: ");
        return SDKRuntime.getInstance().queryCurrentUserInfo();
    }

    /**
     * Any exception from the runtime is reported as false.
     */
    @Override
    public boolean isAutoLoginSupported() {
        try {
            boolean ret = SDKRuntime.getInstance().isAutoLoginSupported();
            LLog.reportTraceLog(TAG, "isAutoLoginSupported" + ret);
            return ret;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * As with isAutoLoginSupported, an exception from the runtime yields false.
     */
    @Override
    public boolean isCurrentUserNewReg() {
        try {
            boolean ret = SDKRuntime.getInstance().isCurrentUserNewReg();
            LLog.reportTraceLog(TAG, "isCurrentUserNewReg:" + ret);
            return ret;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public void setAudit(boolean isAudit) {
        LLog.reportTraceLog(TAG, "setAudit:" + isAudit);
        SDKConfig.INSTANCE.setAudit(isAudit);
    }

    /**
     * true only when the runtime logout returned without throwing; false means an exception was
     * caught.
     */
    @Override
    public boolean logout() {
        LLog.reportTraceLog(TAG, "clearAutoLogin");
        try {
            SDKRuntime.getInstance().logout();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Packs the activity's launch intent under "intent" and the role under "roleInfo"; either key
     * is absent when its argument is null, so the runtime must check both.
     */
    @Override
    public void reportRoleInfo(Activity activity, int flags, RoleInfo info) {
        LLog.reportTraceLog(TAG, "reportRoleInfo: " + info);
        Bundle bundle = new Bundle();
        if (activity != null) {
            bundle.putParcelable("intent", activity.getIntent());
        }
        if (info != null) {
            bundle.putSerializable("roleInfo", info);
        }
        try {
            SDKRuntime.getInstance().reportRoleInfo(flags, bundle);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends to this class's own report center; true only means the call did not throw, not that
     * the event was delivered.
     */
    @Override
    public boolean report(String eventName, String app, String... other) {
        LLog.reportTraceLog(TAG, "custom call report: name = " + eventName);
        try {
            mReportCenter.report(eventName, app, other);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Like report(String, ...) but with an explicit platform code; reportToLilithImmediate uses
     * this form with 9.
     */
    @Override
    public boolean report(int platform, String eventName, String app, String... other) {
        LLog.d(TAG, "custom call report: type " + platform + ", name = " + eventName);
        try {
            mReportCenter.report(platform, eventName, app, other);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * report beginLogin event
     */
    public boolean reportBeginLogin(int loginType, String mode) {
        // Queues the report on the runtime's short-task executor with fixed code 8, so true only
        // means the task was accepted; failures inside the task never reach this return value.
        LLog.d(TAG, "reportBeginLogin: loginType = " + loginType + ", loginId = " + mode);
        try {
            SDKRuntime.getInstance().getThreadManager().getShortTaskExecutor().execute(() -> {
                SDKRuntime.getInstance().getReporterCenter().reportBeginLogin(8, loginType, mode);
            });
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * report endLogin event
     */
    public void reportEndLogin(int loginType, String status, String loginId, boolean isNewRegCs) {
        // Queued like reportBeginLogin with code 8; nothing tells the caller whether it succeeded.
        LLog.d(TAG, "reportEndLogin: loginType = " + loginType + ", loginId = " + status + ", isFirstLogin = " + isNewRegCs);
        try {
            SDKRuntime.getInstance().getThreadManager().getShortTaskExecutor().execute(() -> {
                SDKRuntime.getInstance().getReporterCenter().reportEndLogin(8, loginType, status, loginId, isNewRegCs);
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Revenue variant of report; currency and revenue are forwarded untouched, and true only means
     * no exception.
     */
    @Override
    public boolean reportWithRevenue(String eventName, String app, String currency, double revenue, String... other) {
        LLog.reportTraceLog(TAG, "reportWithRevenue: name = " + eventName + ", currency = " + currency + ", revenue = " + revenue);
        try {
            mReportCenter.reportWithRevenue(eventName, app, currency, revenue, other);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public boolean reportWithRevenue(int platform, String eventName, String app, String currency, double revenue, String... other) {
        LLog.d(TAG, "reportWithRevenue: name = " + eventName + ", currency = " + currency + ", revenue = " + revenue + ", type = " + platform);
        try {
            mReportCenter.reportWithRevenue(platform, eventName, app, currency, revenue, other);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public boolean reportJsonToLilithImmediate(String eventName, String jsonStr) {
        LLog.d(TAG, "reportJsonToLilithImmediate: eventName = " + eventName);
        try {
            SDKRuntime.getInstance().getThreadManager().getShortTaskExecutor().execute(() -> {
                SDKRuntime.getInstance().getReporterCenter().report(9, eventName, jsonStr);
            });
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public boolean reportGameDebugEvent(String gameDebugId, String message, int errCode) {
        LLog.d(TAG, "reportGameDebugEvent: tag = " + gameDebugId);
        try {
            SDKRuntime.getInstance().getThreadManager().getShortTaskExecutor().execute(
                    () -> SDKRuntime.getInstance().getReporterCenter().reportGameDebugLog(gameDebugId, message, errCode));
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public boolean reportToLilithImmediate(String eventName, String... app) {
        LLog.d(TAG, "reportToLilithImmediate: eventName = " + eventName);
        return report(9, eventName, "immediate", app);
    }

    @Override
    public void reportResume(Activity activity) {
        super.reportResume(activity);
        try {
            mActivityReference = new SoftReference<>(activity);
            mReportCenter.reportResume(activity);
            final Handler handler = new Handler(Looper.getMainLooper());
            handler.post(() -> {
                SDKRuntime.getInstance().notifyObservers(101, 2);
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void reportPause(Activity activity) {
        super.reportPause(activity);
        try {
            mReportCenter.reportPause(activity);
            final Handler handler = new Handler(Looper.getMainLooper());
            handler.post(() -> {
                SDKRuntime.getInstance().notifyObservers(101, 3);
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void reportOnCreate(Activity activity) {
        // Delegates with cache = true.
        LLog.d(TAG, "reportOnCreate: ");
        reportOnCreate(activity, true);
    }

    @Override
    public void reportOnCreate(Activity activity, boolean cache) {
        LLog.d(TAG,"reportOnCreate:");
        try {
            super.reportOnCreate(activity);
            this.activity = activity;
		    DouYinManager.INSTANCE.douYinSetGameActivity(activity);
	        ReportStrategy.INSTANCE.startAppsFlyer(activity);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            JniBridge.onActivityCreated(activity);
        } catch (NullPointerException e) {
            e.getStackTrace();
        }

        try {
            SDKRuntime.getInstance().getThreadManager().getShortTaskExecutor().execute(() -> {
                mReportCenter.onMainActivityCreated(activity);
                SDKRuntime.getInstance().notifyObservers(101, 0);
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void reportOnNewIntent(Activity activity, Intent intent) {
        LLog.d(TAG, "reportOnNewIntent: ");
        super.reportOnNewIntent(activity, intent);
        mReportCenter.onMainActivityNewIntent(activity, intent);
    }

    /**
     * Null until the first reportResume; the referent may also have been cleared.
     */
    public SoftReference<Activity> getActivityReference() {
        return mActivityReference;
    }

	public String getParkEnvId() {
		return SDKConfig.INSTANCE.getEnvId();
	}

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        LLog.d(TAG, "onActivityResult: requestCode = " + requestCode + ", resultCode = " + resultCode);
        SDKRuntime.getInstance().notifyObservers(100, activity.getClass().getName(), 7, new Object[]{requestCode, resultCode, data});
    }

    @Override
    public void reportStart(Activity activity) {
        super.reportStart(activity);
        try {
            SDKRuntime.getInstance().notifyObservers(101, 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The activity from the last reportOnCreate, or null if none has run.
     */
    public Activity getActivity() {
        return activity != null ? activity : null;
    }

    @Override
    public void reportStop(Activity activity) {
        super.reportStop(activity);
        Bundle bundle = new Bundle();
        if (activity != null) {
            bundle.putParcelable("intent", activity.getIntent());
        }
        try {
            SDKRuntime.getInstance().notifyObservers(101, 4);
            LLog.reportTraceDebugLog("reportStop", "..onStop..");
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void reportKeyUpEvent(Activity activity, int keyCode, KeyEvent event) {
        super.reportKeyUpEvent(activity, keyCode, event);
    }

    /**
     * Merges the results of each pay manager's reflective getUnHandledTransactions call and skips
     * null managers or non-List results. Returns an empty list when there is nothing, but null
     * when anything throws, so callers must handle both.
     */
    public List<String> getUnHandledTransactions() {
        LLog.d(TAG, "getUnHandledTransactions: ");
        try {
            List<String> ret = new ArrayList<>();
            List<BaseManager> stackPayManagers = SDKRuntime.getInstance().getManagerCenter().getPayManagers();
            for (BaseManager stackPayManager : stackPayManagers) {
                if (stackPayManager != null) {
                    Object object = stackPayManager.invoke("getUnHandledTransactions");
                    if (object instanceof List) {
                        ret.addAll((List<String>) object);
                    }
                }
            }

            return ret;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Only the manager under GOOGLE_PAY_MANAGER is told to reset its worker; when it is absent
     * this does nothing.
     */
    public void refreshUnHandledPurchase() {
        LLog.reportTraceLog(TAG, "refreshUnHandledPurchase");
        try {
            BaseManager stackPayManager = SDKRuntime.getInstance().getManager(ManagerCenter.GOOGLE_PAY_MANAGER);
            if (stackPayManager != null) {
                stackPayManager.invoke("resetWorker");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public CustomerServiceProxy getCustomerServiceProxy() {
        LLog.d(TAG, "getCustomerServiceProxy: ");
        return SDKRuntime.getInstance().getCustomerServiceProxy();
    }

    /**
     * Finishes every activity in the runtime's activity record; quitMainProcess calls it before
     * exiting.
     */
    public void closeSDKUI() {
        LLog.d(TAG, "closeSDKUI: ");
        try {
            SDKRuntime.getInstance().getActivityRecord().finishAll();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * -1 means no orientation extra is added by startUrlBySDK.
     */
    public void startBrowserActivity(Activity activity, String url, String title) {
        LLog.reportTraceLog(TAG, "startBrowserActivity: url = " + url + ", title = " + title);
        startBrowserActivity(activity, url, title, -1);
    }

    /**
     * Shortcut with the header shown and an empty title.
     */
    public void startFullScreenBrowserActivity(
            Activity activity,
            String url,
            int orientation) {
        LLog.reportTraceLog(TAG, "startFullScreenBrowserActivity: url = " + url);
        startFullScreenBrowserActivity(activity, url, orientation, false, "");
    }

    /**
     * Starts SDKFullScreenBrowserActivity with all four extras, the orientation even when -1;
     * there is no check, so activity and url must be valid.
     */
    public void startFullScreenBrowserActivity(
            Activity activity,
            String url,
            int orientation,
            boolean isHideHeader,
            String title) {
        LLog.reportTraceLog(TAG, "startFullScreenBrowserActivity: url = " + url);
        Intent intent = new Intent(activity, SDKFullScreenBrowserActivity.class);
        intent.putExtra("extra_url", url);
        intent.putExtra("extra_orientation", orientation);
        intent.putExtra("is_hide_header", isHideHeader);
        intent.putExtra("extra_title", title);
        activity.startActivity(intent);
    }


    /**
     * An empty url or null activity returns at once. With the HPE feature, ACTION_VIEW goes to an
     * external handler when one resolves and falls back to the SDK browser otherwise. Without the
     * feature the SDK browser is always used, so on most devices any non-empty url opens in
     * SDKBrowserActivity.
     */
    public void startBrowserActivity(Activity activity, String url, String title, int orientation) {
        LLog.reportTraceLog(TAG, "startBrowserActivity: url = " + url + ",title=" + title + ",ori=" + orientation);
        if (TextUtils.isEmpty(url) || activity == null) {
            LLog.e("startBrowserActivity", "url=null");
            return;
        }
        String HPE_EXPERIENCE = "com.google.android.play.feature.HPE_EXPERIENCE";
        PackageManager pm = activity.getPackageManager();
        // On devices with this feature, open the url in an external viewer when one is available
        if (pm.hasSystemFeature(HPE_EXPERIENCE)) {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            if (intent.resolveActivity(activity.getPackageManager()) == null) {
                startUrlBySDK(activity, url, title, orientation);
                LLog.e("startBrowserActivity", "activity.getPackageManager == null");
            } else {
                activity.startActivity(intent);
            }
        } else {
            startUrlBySDK(activity, url, title, orientation);
        }
    }

    /**
     * Title and orientation extras are added only when set (non-empty title, orientation other
     * than -1), so the browser activity keeps its defaults otherwise. NEW_TASK with CLEAR_TOP
     * clears activities above an existing browser instance instead of stacking a second one.
     */
    private void startUrlBySDK(Activity activity, String url, String title, int orientation) {
        LLog.reportTraceLog(TAG, "startUrlBySDK: url = " + url + "=title=" + title + "=orientation=" + orientation);
        Intent intent = new Intent(activity, SDKBrowserActivity.class);
        intent.putExtra("extra_url", url);
        if (!TextUtils.isEmpty(title)) {
            intent.putExtra("extra_title", title);
        }
        if (orientation != -1) {
            intent.putExtra("extra_orientation", orientation);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
    }

    /**
     * Returns the launch URI held by the report center as a string, or null when there is none.
     */
    public String getLaunchUrl() {
        LLog.d(TAG, "getLaunchUrl: ");
        Uri uri = mReportCenter.getLaunchUri();
        if (uri != null) {
            return uri.toString();
        }
        return null;
    }

    @Override
    public String getAppId() {
        LLog.d(TAG, "getAppId: ");
        return SDKRuntime.getInstance().getConfigParmsInfo().getAppId();
    }

    @Override
    public String getGameId() {
        LLog.d(TAG, "getGameId: ");
        return SDKRuntime.getInstance().getConfigParmsInfo().getGameId();
    }

    @Override
    public void openVipMode(boolean isOpen) {
        LLog.d(TAG, "openVipMode: open = " + isOpen);
        try {
            UserManager manager = (UserManager) SDKRuntime.getInstance().getManager(ManagerCenter.USER_MANAGER);
            VipInfo vipInfo = manager.getVipInfo();
            if (vipInfo != null) {
                vipInfo.setClientEnableVip(isOpen);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Deprecated
    public void getDeviceScore() {
    }

    /**
     * Notifies observers directly on the caller's thread with object as the payload.
     */
    public void notifySDKObservers(Object object) {
        LLog.d(TAG, "notifySDKObservers: ");
        mObservable.notifyObservers(object);
    }

    /**
     * Does nothing when either array is null or empty; otherwise both go unchanged to
     * consumePurchased, and their lengths are not compared here.
     */
    public void consumeGoods(final String[] skus, final String[] purchaseTokens) {
        LLog.d(TAG, "consumeGoods: skus " + Arrays.toString(skus));
        if (skus == null || skus.length <= 0 || purchaseTokens == null || purchaseTokens.length <= 0) {
            return;
        }
        try {
            BaseManager manager = SDKRuntime.getInstance().getManager(ManagerCenter.GOOGLE_PAY_MANAGER);
            if (manager != null) {
                manager.invoke("consumePurchased", skus, purchaseTokens);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void generateQRCode(int width, int height) {
        LLog.reportTraceLog(TAG, "generateQRCode: width = " + width + ", height = " + height);
        try {
            QRCodeHelper.generateQRCode(SDKRuntime.getInstance().getApplicationContext(), width, height, true, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds and initializes a new ManagerCenter on every call instead of using the runtime's,
     * then invokes appReviewer on component 14 when it exists.
     */
    public void appReviewerGooglePlay(Activity activity) {
        LLog.reportTraceLog(TAG, "appReviewerGooglePlay:");
        ManagerCenter managerCenter = new ManagerCenter();
        managerCenter.initManagers();
        BaseManager baseManager = managerCenter.getComponent(14);
        if (baseManager != null) {
            baseManager.invoke("appReviewer", activity);
        }
    }

    @Override
    public void startVerifyService(Activity activity, String url, String serviceId, String reason, String contextName) {
        LLog.d(TAG, "startVerifyService: serviceType = " + url + ", notifyUrl = " + reason + ", flag = " + contextName);
        if (captchaState) {
            mObservable.notifyObservers(new Object[]{1005, false, "", contextName, 100, ""});
        } else {
            CaptchaManager.getInstance().captcha(activity, url, serviceId, reason, contextName, true, null);
        }
    }

    /**
     * Read by startVerifyService to choose between the captcha and the immediate notification.
     */
    public boolean getCaptchaState() {
        LLog.d(TAG,"getCaptchaState: ");
	    return captchaState;
    }

    public void setCaptchaState(boolean captchaState) {
        LLog.d(TAG,"setCaptchaState: " + captchaState);
        this.captchaState = captchaState;
    }

    public ReporterCenter getReportCenter() {
        return mReportCenter;
    }

    public AbuseManagerCenter getMainManagerCenter() {
        LLog.d(TAG, "getMainManagerCenter: ");
        return SDKRuntime.getInstance().getAbuseManagerCenter();
    }

    /**
     * Returns "" when the report center is null or throws.
     */
    public String getLogSessionId() {
	    LLog.d(TAG, "getLogSessionId: ");
	    String sessionId = "";
	    try {
		    sessionId = (getReportCenter() != null) ? getReportCenter().getAliLogSessionId() : "";
	    } catch (Exception e) {
		    e.printStackTrace();
	    }
	    return sessionId;
    }

    @Override
    public void share(Activity activity, int shareType, String filePath, String url){
        if(activity == null){
            LLog.re(TAG, "activity is null");
            return;
        }
        // A null path counts as no file.
        File file = new File(url == null ? "" : url);
        if(TextUtils.isEmpty(filePath) && !file.exists()){
            LLog.re(TAG,"text and filePath all null");
            return;
        }

        LLog.reportTraceLog(TAG, "share type = " + shareType + ",text = "+ filePath + ", path = " + url );

        try {
            Intent intent = new Intent(Intent.ACTION_SEND);
            // 12: text, 10: image, 13: video
            if (shareType == 12) {
                intent.setType("text/plain");
            } else if (shareType == 10) {
                intent.setType("image/*");
            } else if (shareType == 13) {
                intent.setType("video/*");
            }

            // The provider authority is the package name plus ".lilith_file_provider", for example
            // com.example.game.lilith_file_provider. Only an existing file gets a URI, so a text
            // share without a file still reaches the chooser.
            String fileName = activity.getPackageName()+".lilith_file_provider";
            Uri uri = file.exists() ? LilithShareProvider.getUriForFile(activity, fileName, file) : null;

            // For image and video: file only adds the stream; text with a file adds both; text
            // without a file is only logged, and the chooser still opens without a stream. The
            // case with neither cannot arrive here because of the early return.
            if(shareType == 10 ||
                shareType == 13){
                if(TextUtils.isEmpty(filePath) && file.exists()){
                    intent.putExtra(Intent.EXTRA_STREAM, uri);
                }else if(!TextUtils.isEmpty(filePath) && !file.exists()){
                    LLog.e(TAG,"share: url empty");
                }else if(!TextUtils.isEmpty(filePath) && file.exists()){
                    intent.putExtra(Intent.EXTRA_STREAM, uri);
                    intent.putExtra(Intent.EXTRA_TEXT, filePath);
                }else{
                    return;
                }
            } else if(shareType == 12){
                if(TextUtils.isEmpty(filePath)){
                    LLog.e(TAG,"share: text empty");
                    return;
                }
                intent.putExtra(Intent.EXTRA_TEXT, filePath);
            }


            Intent chooserIntent = Intent.createChooser(intent, "Share to");
            List<ResolveInfo> resInfoList = activity.getPackageManager().queryIntentActivities(chooserIntent, PackageManager.MATCH_DEFAULT_ONLY);
            // Every app that can take the chooser intent is granted read and write access to the
            // shared URI, when there is one, before the chooser starts.
            for (ResolveInfo resolveInfo : resInfoList) {
                if (uri == null) {
                    break;
                }
                String packageName = resolveInfo.activityInfo.packageName;
                activity.grantUriPermission(packageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

            }
            // Starts the chooser from the given activity, so the caller's task hosts it.
            activity.startActivity(chooserIntent);

        }catch(Exception e) {
            e.printStackTrace();
        }
    }

	@Override
	public void loadCustomData() {
		LLog.d(TAG,"loadRecord: ");
		SDKRuntime.getInstance().loadCustomData();
	}

	@Override
	public void saveCustomData(Map<String, String> json) {
		LLog.d(TAG,"saveRecord: ");
		SDKRuntime.getInstance().saveCustomData(json);
	}

	@Override
	public void deleteCustomData() {
		LLog.d(TAG,"saveRecord: ");
		SDKRuntime.getInstance().deleteCustomData();
	}

	@Override
	public boolean isForeign() {
		return SDKRuntime.getInstance().isForeign();
	}

	@Override
	public boolean isDebugMode() {
		return SDKRuntime.getInstance().isDebug();
	}

	@Override
	public void setPayNotifyUrl(String pay_notify_url) {
		if (TextUtils.isEmpty(pay_notify_url)) {
			return;
		}
		((UserManager) SDKRuntime.getInstance().getManager(ManagerCenter.USER_MANAGER)).putExtra("notify_url",pay_notify_url);
	}


	@Override
	public void getLABParams(String callback, String selflabel,String strParms) {
		LLog.d(TAG,"getLABParams: ");
		SDKRuntime.getInstance().getLABParams(callback,selflabel,strParms);
	}

	@Override
	public void startScanLogin(Activity activity) {
		if(activity == null) return;
		ScanLoginManager.INSTANCE.scanLogin(activity);
	}

	public boolean isLogin() {
		return SDKRuntime.getInstance().isLogin();
	}

	/**
	 * Backed by the field declared below, which only this getter and setter touch.
	 */
	public boolean isShowCustomDialog() {
		return isShowCustomDialog;
	}

	public void setShowCustomDialog(boolean showCustomDialog) {
		isShowCustomDialog = showCustomDialog;
	}

	/**
	 * Reads the flag that init stored in SDKConfig.
	 */
	public boolean isWithoutUIVersion(){
    	return SDKConfig.INSTANCE.isWithoutUI();
	}

	/**
	 * Reads the area that initSDKConfig stored in SDKConfig.
	 */
	public AreaCodeType getAreaCodeType(){
    	return SDKConfig.INSTANCE.getArea();
	}

	public PublisherType getPublisherType(){
    	return SDKConfig.INSTANCE.getPublisher();
	}
	
    /**
     * Defaults to false until setShowCustomDialog changes it.
     */
    private boolean isShowCustomDialog = false;

	/**
	 * Delegates to ReportUtil with url unchanged.
	 */
	public String getForceUpdateUrl(String url) {
		return ReportUtil.getForceUpdateUrl(url);
	}

}
