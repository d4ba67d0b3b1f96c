/*
 * Runs the TikTok pre-login step and turns the SDK's authorization reply into login info.
 * doPreLogin copies the caller's extras, registers TikTokAccessTokenReceiver for a package-scoped
 * action, then asks the TikTok Open SDK to authorize with the basic user scope.
 * TikTokEntryActivity answers with a broadcast, which the receiver unpacks: on success the auth
 * code becomes the password under a fixed player id. Results go through notifyPreLoginFinish,
 * which may post an error message on the main thread, forwards to the base class and then
 * unregisters the receiver.
 */
package com.galnotra.sdk.base.strategy.login.tiktok;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.bytedance.sdk.open.tiktok.TikTokOpenApiFactory;
import com.bytedance.sdk.open.tiktok.api.TikTokOpenApi;
import com.bytedance.sdk.open.tiktok.authorize.model.Authorization;
import com.galnotra.sdk.R;
import com.galnotra.sdk.base.strategy.login.BaseLoginStrategy;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.common.util.CommonWidgetUtils;
import com.galnotra.sdk.common.util.LLog;
import com.galnotra.sdk.common.widget.CommonToast;

import java.util.HashMap;
import java.util.Map;

public class TikTokLoginStrategy extends BaseLoginStrategy {
    private static final String TAG = "TikTokLoginStrategy";

    /**
     * It holds the caller's extras plus player_id and pass, and it is the map passed to each
     * notifyPreLoginFinish call here; nothing in this class clears it, so a repeated attempt keeps
     * earlier entries.
     */
    private final Map<String, String> mLocalLoginInfo   = new HashMap<>(); // 存储当前策略的登录信息
    /**
     * Set in doPreLogin from getActivity(); registering and unregistering the receiver both do
     * nothing while it is null.
     */
    private                  Activity              mActivity;
    /**
     * The Activity given to the constructor, used only to build the package-scoped broadcast
     * action.
     */
    private  Context context;

    /**
     * @param context    Activity实例
     * @param type       当前登录策略类型
     * @param listener   预登陆结束回调
     */
    protected TikTokLoginStrategy(final Activity context, final LoginType type, final BaseLoginStrategy.PreLoginListener listener) {
        super(context, type, listener);
        this.context = context;
    }

    @Override
    protected void doPreLogin(final Map<String, String> extraParams) {
        // Extras are optional; a null map leaves the info empty.
        if(extraParams!=null){
            this.mLocalLoginInfo.putAll(extraParams);
        }
        mActivity = getActivity();
        // Without an activity the attempt fails with -1 before any receiver is registered, so the
        // unregister step in notifyPreLoginFinish is a no-op.
        if (mActivity == null) {
            notifyPreLoginFinish(false, -1, this.mLocalLoginInfo);
            return;
        }
        // Registration must happen before authorize is called so the entry activity's broadcast
        // has a listener when it is sent.
        registryBroadcast();
        TikTokOpenApi ttOpenApi = TikTokOpenApiFactory.create(getActivity());

        Authorization.Request request = new Authorization.Request();
        request.scope = "user.info.basic";
        request.state = "1";
        // The component the SDK is told to return the result to, built from the app package name
        // plus a fixed suffix.
        request.callerLocalEntry = getActivity().getPackageName() + ".tiktokapi.TikTokEntryActivity";
        ttOpenApi.authorize(request);

    }

    @Override
    protected void notifyPreLoginFinish(final boolean isSuccess, final int errCode, final Map<String, String> extraParams) {
        // Only failures show a message, and only when the base-class flag mHandlePreLoginErr is
        // set.
        if (!isSuccess && mHandlePreLoginErr) {
            // The message work is posted to the main looper so it runs on the UI thread whatever
            // thread reported the result.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    final Activity activity = getActivity();
                    if (activity == null) {
                        return;
                    }
                    // Code -20 is reported to the listener but shows no message.
                    if (errCode == -20) {
                        return;
                    }
                    switch (errCode) {
                        case 12006:
                        case 114:
                            // 登录帐号已被绑定
                            String loginName = getLoginName();
                            // The login name fills both format arguments of the bound-account
                            // string.
                            CommonToast.makeCommonText(
                                    activity,
                                    activity.getString(R.string.lilith_sdk_abroad_err_login_bound, loginName, loginName),
                                    0)
                                    .showAtCenter();
                            break;
                        default:
                            CommonWidgetUtils.handleCommonError(activity, errCode);
                            break;
                    }
                }
            });
        }
        // The base class is told first; the receiver is removed afterwards on success and failure
        // alike.
        super.notifyPreLoginFinish(isSuccess, errCode, extraParams);
        unRegistryBroadcast();
    }
    /**
     * Created lazily in registryBroadcast and dropped in unRegistryBroadcast, so each attempt gets
     * a fresh instance.
     */
    private TikTokAccessTokenReceiver tikTokAccessTokenReceiver;
    //注册广播接收者，用来接收TikTok的授权码
    private void registryBroadcast() {
        if (mActivity != null) {
            if (tikTokAccessTokenReceiver == null) {
                tikTokAccessTokenReceiver = new TikTokAccessTokenReceiver();
            }
            IntentFilter intentFilter = new IntentFilter();
            // Package name and suffix are joined with no separator; this must match the action
            // TikTokEntryActivity sets, or the broadcast is never received.
            intentFilter.addAction(context.getPackageName() + "tiktok_access_token");
            // API 33 added the flagged form; RECEIVER_NOT_EXPORTED keeps other apps from
            // delivering this action.
            if (Build.VERSION.SDK_INT >= 33) {
                mActivity.registerReceiver(tikTokAccessTokenReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                mActivity.registerReceiver(tikTokAccessTokenReceiver, intentFilter);
            }
        }

    }

    //解除广播接收者
    private void unRegistryBroadcast() {
        // The null checks make a second call harmless, and any exception from unregistering an
        // unregistered receiver is caught.
        if (mActivity != null && tikTokAccessTokenReceiver != null) {
            try {
                mActivity.unregisterReceiver(tikTokAccessTokenReceiver);
                tikTokAccessTokenReceiver = null;
            } catch (Exception e) {
                // The reference is cleared on failure too, so the next registration never reuses a
                // stale receiver.
                tikTokAccessTokenReceiver = null;
                e.printStackTrace();
            }
        }
    }
    public class TikTokAccessTokenReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The action is checked again so only the TikTok result is handled.
            if (action.contentEquals(context.getPackageName() + "tiktok_access_token")) {
                // A missing flag reads as false and takes the error branch.
                boolean success = intent.getBooleanExtra("success",false);
                if(success){
                    String authCode = intent.getStringExtra("authcode");
                    // The player id is the fixed value "tiktok" and the auth code is the password.
                    mLocalLoginInfo.put("player_id", "tiktok");
                    mLocalLoginInfo.put("pass", authCode);

                    // The same pair is copied into the base-class bundle mExtraInfo.
                    mExtraInfo.putString("player_id", "tiktok");
                    mExtraInfo.putString("pass", authCode);
                    notifyPreLoginFinish(true,0,mLocalLoginInfo);
                }else {
                    // The code defaults to 0; a failure carrying 0 sends no callback, so the
                    // attempt stays pending.
                    int errorCode = intent.getIntExtra("errcode",0);
                    if (0 != errorCode) {
                        notifyPreLoginFinish(false, errorCode, mLocalLoginInfo);
                        LLog.reportThirdErrorLog("login_tiktok", String.valueOf(errorCode), "");
                    }
                }
            }

        }
    }
}
