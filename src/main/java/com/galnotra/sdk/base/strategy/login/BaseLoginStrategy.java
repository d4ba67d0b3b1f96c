/*
 * Builds request parameters for login, bind and re-authorisation, runs a subclass pre-login step,
 * then routes the result to the login handler, the bind handler or a re-auth hook. Callers obtain
 * an instance through the reflective createStrategy methods, optionally configure it, then call
 * one start method. Each start method clears mExtraInfo, records mStrategyType and builds a fresh
 * map, which passes through preLogin to doPreLogin. Routing happens only when a subclass calls
 * notifyPreLoginFinish. Because mExtraInfo and mStrategyType are shared, a second start call
 * before the first finishes overwrites the first call's state.
 */
package com.galnotra.sdk.base.strategy.login;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import com.galnotra.sdk.account.base.handler.BindHandler;
import com.galnotra.sdk.account.base.handler.LoginHandler;
import com.galnotra.sdk.base.ActivityLifeCycleObserver;
import com.galnotra.sdk.base.SDKRuntime;
import com.galnotra.sdk.base.handler.HandlerCenter;
import com.galnotra.sdk.base.manager.ManagerCenter;
import com.galnotra.sdk.base.manager.UserManager;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.base.observer.BaseObserver;
import com.galnotra.sdk.base.strategy.BaseStrategy;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.common.exception.LilithSDKException;
import com.galnotra.sdk.common.util.ExtendParmsEncode;
import com.galnotra.sdk.common.util.LLog;
import com.galnotra.sdk.common.widget.LoadingDialog;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

public abstract class BaseLoginStrategy extends BaseStrategy<BaseLoginStrategy.PreLoginListener, LoginType> {

    private static final String TAG = "BaseLoginStrategy";

    public interface OnClickListener {
        /**
         * 点击回调
         *
         * @param v        点击的view
         * @param strategy 触发的策略
         */
        boolean onClick(View v, BaseLoginStrategy strategy);
    }

    protected static final int TYPE_LOGIN = 1;// 登录动作
    protected static final int TYPE_BIND = 2; // 绑定动作
    protected static final int TYPE_ACTION_REAUTH = 3; // 重新授权操作
    /**
     * Set by each start method before preLogin and read by notifyPreLoginFinish. It is 0 until the
     * first start call, and for 0 only the listener callback happens.
     */
    public int mStrategyType = 0;

    protected OnClickListener mExternalClickListener; // 外部监听器

    private LoadingDialog mLoadingDialog;

    protected ActivityLifeCycleObserver mActivityLifeCycleObserver = null;

    /**
     * Base parameters copied into every request map; the start methods copy them and never change
     * this map.
     */
    protected Map<String, String> mLoginInfo;

    // 是否自行处理预登录错误信息，默认处理
    protected boolean mHandlePreLoginErr = true;

    /**
     * Reused across calls and cleared at every start. It carries per-call extras to the handlers
     * and to onActionReAuth.
     */
    protected final Bundle mExtraInfo = new Bundle();

    protected BaseLoginStrategy(Activity context, LoginType type, PreLoginListener listener) {
        super(context, type, listener);
    }

    /**
     * 创建对应的登录策略；支持外部自定义
     *
     * @param context
     *            创建登录策略对应的Activity
     * @param type
     *            登录类型
     * @param className
     *            具体策略className
     * @param listener
     *            登录监听者
     *
     * @return 创建的登录策略，如果失败返回null
     */
    public static BaseLoginStrategy createStrategy(Activity context, LoginType type, String className,
            PreLoginListener listener) {
        // A null or empty name returns null without logging.
        if (TextUtils.isEmpty(className)) {
            return null;
        }
        try {
            Class<?> strategyClass = Class.forName(className);
            if (strategyClass != null && BaseLoginStrategy.class.isAssignableFrom(strategyClass)) {
                return createStrategy(context, type, (Class<? extends BaseLoginStrategy>) strategyClass, listener);
            } else {
                // The catch below logs this and returns null, so callers get null for a missing
                // class, a wrong type or a failing constructor alike.
                throw new LilithSDKException(className + " is not a subclass of BaseLoginStrategy..");
            }
        } catch (Exception e) {
            LLog.w(TAG, "createStrategy:", e);
        }
        return null;
    }

    public static BaseLoginStrategy createStrategy(Activity context, LoginType type,
            Class<? extends BaseLoginStrategy> strategyClass,
            PreLoginListener listener) {
        if (strategyClass == null) {
            return null;
        }
        try {
            // The constructor with exactly (Activity, LoginType, PreLoginListener) must be
            // declared on the class itself. setAccessible lets protected constructors like the one
            // above be used.
            Constructor<? extends BaseLoginStrategy> constructor = strategyClass.getDeclaredConstructor(Activity.class,
                    LoginType.class, PreLoginListener.class);
            constructor.setAccessible(true);
            return constructor.newInstance(context, type, listener);
        } catch (Exception e) {
            LLog.w(TAG, "createStrategy:", e);
        }
        return null;
    }

    protected final int getStrategyType() {
        return mStrategyType;
    }

    public BaseLoginStrategy setLoginInfo(Map<String, String> info) {
        mLoginInfo = info;
        return this;
    }

    /**
     * 设置扩展监听器
     */
    public BaseLoginStrategy setExternalClickListener(OnClickListener externalClickListener) {
        mExternalClickListener = externalClickListener;
        return this;
    }

    /**
     * 设置是否处理预登录时的错误, 默认处理。
     */
    public BaseLoginStrategy setHandlePreLoginError(boolean handle) {
        mHandlePreLoginErr = handle;
        return this;
    }

    public OnClickListener getExternalClickListener() {
        return mExternalClickListener;
    }

    public final void startLogin() {
        startLogin((Bundle) null);
    }

    public final void startThirdLogin(int sessionId) {
        Bundle userExtra = new Bundle();
        // Stored as a string so that startLogin(Bundle) can copy it into the request map.
        userExtra.putString("session_id", String.valueOf(sessionId));
        startLogin(userExtra);
    }

    public final void startLogin(Bundle userExtra, Map<String, String> extraInfo) {
        mExtraInfo.clear();
        if (userExtra != null) {
            mExtraInfo.putAll(userExtra);
        }

        mStrategyType = TYPE_LOGIN;

        // Order matters: mLoginInfo comes first, then type and auth_type, then extraInfo last. So
        // an extraInfo of {"type":"9"} overrides the strategy's own type, unlike in
        // startLogin(Bundle).
        Map<String, String> loginInfo = new HashMap<>();
        if (mLoginInfo != null) {
            loginInfo.putAll(mLoginInfo);
        }
        if (mType != null) {
            // A value of -1 means the key is left out of the map.
            if (mType.getLoginType() != -1) {
                loginInfo.put("type", "" + mType.getLoginType());
            }
            if (mType.getAuthType() != -1) {
                loginInfo.put("auth_type", "" + mType.getAuthType());
            }
        }

        if (extraInfo != null) {
            loginInfo.putAll(extraInfo);
        }
        preLogin(loginInfo);
    }

    public final void startLogin(Bundle userExtra) {
        mExtraInfo.clear();
        if (userExtra != null) {
            mExtraInfo.putAll(userExtra);
        }

        mStrategyType = TYPE_LOGIN;

        Map<String, String> info = new HashMap<>();
        if (userExtra != null) {
            // Without a session_id this maps the key to null. Because mLoginInfo is applied
            // afterwards, it can replace the value.
            String token = userExtra.getString("session_id");
            info.put("session_id", token);
        }
        if (mLoginInfo != null) {
            info.putAll(mLoginInfo);
        }
        // 去掉从外部取过来的type 和auth_type对 LoginMode 的改变
        if (mType != null) {
            if (mType.getLoginType() != -1) {
                info.put("type", "" + mType.getLoginType());
            }
            if (mType.getAuthType() != -1) {
                info.put("auth_type", "" + mType.getAuthType());
            }
        }

        preLogin(info);
    }

    public final void startBind() {
        LLog.reportTraceLog("bind_s","bind","");
        mExtraInfo.clear();
        // Bind starts with empty extras; no user bundle is accepted.
        mStrategyType = TYPE_BIND;

        Map<String, String> info = new HashMap<>();
        if (mLoginInfo != null) {
            info.putAll(mLoginInfo);
        }
        // Written after mLoginInfo, so it overrides any is_reg value from there.
        info.put("is_reg", "0");
        if (mType != null) {
            // The bind type is sent only when the login type is not -1.
            if (mType.getLoginType() != -1) {
                info.put("type", "" + mType.getBindType());
            }
            if (mType.getAuthType() != -1) {
                info.put("auth_type", "" + mType.getAuthType());
            }
        }

        UserManager userManager = (UserManager) SDKRuntime.getInstance().getManager(ManagerCenter.USER_MANAGER);
        User user = userManager.getCurrentUser();
        // Binding needs a signed-in user, whose uid and token are appended. Without one, the flow
        // fails with code -3 before doPreLogin runs and before device_info is added.
        if (user != null) {
            info.put("app_uid", user.getAppUid() + "");
            info.put("app_token", user.getAppToken());
            preLogin(info);
        } else {
            notifyPreLoginFinish(false, -3, info);
        }

    }

    public final void startActionReAuth(int actionId, Bundle bundle) {
        mExtraInfo.clear();
        mStrategyType = TYPE_ACTION_REAUTH;
        // Kept so that notifyPreLoginFinish can hand the action back to onActionReAuth.
        mExtraInfo.putInt("action_id", actionId);
        if (bundle != null) {
            mExtraInfo.putBundle("action_bundle", bundle);
        }
        Map<String, String> info = new HashMap<>();
        if (mLoginInfo != null) {
            info.putAll(mLoginInfo);
        }
        if (mType != null) {
            if (mType.getLoginType() != -1) {
                info.put("type", "" + mType.getLoginType());
            }
            if (mType.getAuthType() != -1) {
                info.put("auth_type", "" + mType.getAuthType());
            }
        }
        preLogin(info);
    }

    private void preLogin(Map<String, String> info) {
        // Added last, so it overrides any device_info from mLoginInfo or extraInfo.
        info.put("device_info",
                ExtendParmsEncode.getDeviceInfo(SDKRuntime.getInstance().getApplicationContext()));

        // The observer is registered for synchronous delivery on the current thread before
        // doPreLogin runs; nothing here removes it.
        if (mActivityLifeCycleObserver != null) {
            SDKRuntime.getInstance()
                    .addObserver(mActivityLifeCycleObserver, BaseObserver.TYPE_CURRENT_THREAD_SYNC);
        }
        doPreLogin(info);
        // This runs after doPreLogin returns, possibly after notifyPreLoginFinish has already run
        // synchronously. A numeric "type" entry is required, or parseInt throws.
        LLog.reportTraceLog("begin_login","login",
                "playerId=" + info.get("player_id") + ",type=" + Integer
                        .parseInt(info.get("type")));

    }

    /**
     * Implementations gather credentials into info and report through notifyPreLoginFinish.
     */
    protected abstract void doPreLogin(Map<String, String> info);

    protected void notifyPreLoginFinish(boolean success, int errorCode, final Map<String, String> loginInfo) {

        // Listener callbacks are posted to the main looper, while the routing below runs at once
        // on the calling thread. Even on the main thread, the handler call starts before onSuccess
        // runs.
        Handler handler = new Handler(Looper.getMainLooper());

        if (success) {
            if (mListener != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // errorCode is passed through as given, so a success can still carry a
                        // code.
                        mListener.onSuccess(errorCode, loginInfo, BaseLoginStrategy.this);
                    }
                });
            }

            switch (mStrategyType) {
            case TYPE_ACTION_REAUTH:
                // If action_id is absent, getInt gives 0; if no bundle was given, the bundle is
                // null.
                onActionReAuth(true, 0, mExtraInfo.getInt("action_id"), mExtraInfo.getBundle("action_bundle"));
                break;
            case TYPE_LOGIN:
                LoginHandler loginHandler = (LoginHandler) SDKRuntime.getInstance()
                        .getHandler(HandlerCenter.LOGIN_HANDLER);
                loginHandler.login(loginInfo, mExtraInfo, this);
                break;
            case TYPE_BIND:
                BindHandler bindHandler = (BindHandler) SDKRuntime.getInstance().getHandler(HandlerCenter.BIND_HANDLER);
                // A foreign runtime binds through bindThird; otherwise accountBind is used.
                if(SDKRuntime.getInstance().isForeign()){
                    bindHandler.bindThird(loginInfo, mExtraInfo);
                }else {
                    bindHandler.accountBind(loginInfo, mExtraInfo);
                }
                break;
            default:
                break;
            }

        } else {
            // The failure trace is logged only when a type is set.
            if(mType!= null)
                LLog.reportTraceDebugLog(mType.name(),"pre login failed, strategy type = "+mStrategyType + ", errcode = " + errorCode);

            if (mListener != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        mListener.onFail(errorCode, loginInfo, BaseLoginStrategy.this);
                    }
                });
            }
            // On failure, only re-auth has a follow-up; login and bind rely on onFail alone.
            switch (mStrategyType) {
            case TYPE_ACTION_REAUTH:
                onActionReAuth(false, errorCode, mExtraInfo.getInt("action_id"), mExtraInfo.getBundle("action_bundle"));
                break;
            case TYPE_LOGIN:
            case TYPE_BIND:
                break;
            }

        }
    }

    /**
     * Does nothing by default; subclasses override it to resume the action after re-authorisation.
     */
    protected void onActionReAuth(boolean success, int errCode, int actionId, Bundle bundle) {
    }

    protected Bundle getUserExtra() {
        // Lazily creates the nested bundle inside mExtraInfo. The next start call clears it, so
        // values put before a start call are lost.
        if (mExtraInfo.containsKey("user_extra")) {
            return mExtraInfo.getBundle("user_extra");
        }
        Bundle bundle = new Bundle();
        mExtraInfo.putBundle("user_extra", bundle);
        return bundle;
    }

    protected void putUserExtra(String key, String value) {
        // An empty key is ignored; a null value is still stored.
        if (TextUtils.isEmpty(key)) {
            return;
        }
        getUserExtra().putString(key, value);
    }

    /**
     * 获取登录信息
     *
     * @return 登录信息
     */
    public Map<String, String> getLoginInfo() {
        // Returns the reference passed to setLoginInfo, not a copy.
        return mLoginInfo;
    }

    /**
     * 获取额外信息
     *
     * @return 额外信息
     */
    public Bundle getExtraInfo() {
        // This is the live bundle, so changes here reach the handlers.
        return mExtraInfo;
    }

    public String getLoginName() {
        return null;
    }

    /**
     * Any visible dialog is dismissed and replaced by a new one bound to the given activity. An
     * empty msg leaves the dialog's default text.
     */
    protected void showLoadingDialog(Activity activity, String msg) {
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
        mLoadingDialog = new LoadingDialog(activity);
        if (!TextUtils.isEmpty(msg)) {
            mLoadingDialog.setText(msg);
        }
        mLoadingDialog.show();
    }

    protected void dismissLoadingDialog() {
        // The reference is kept after dismissal; the next show call creates a new dialog.
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
    }

    /**
     * 操作结果回调
     */
    public interface ActionListener {
        void onResult(boolean success, int code, Bundle userExtra);
    }

    /**
     * 执行指定操作，默认不做处理，由子类实现
     */
    public void doAction(int actionId, Bundle bundle, ActionListener listener) {

    }

    public interface PostExecuteListener {
        void onResult(boolean success, User user, Bundle extraInfo);
    }

    /**
     * notifyPreLoginFinish delivers both callbacks on the main thread.
     */
    public interface PreLoginListener {

        void onSuccess(int errorCode, Map<String, String> loginInfo, BaseLoginStrategy strategy);

        void onFail(int errorCode, Map<String, String> loginInfo, BaseLoginStrategy strategy);

    }

}
