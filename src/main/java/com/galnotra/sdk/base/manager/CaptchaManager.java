/*
 * Starts a verification activity for the "qq" service type and hands its result back through a
 * listener. A single lazily created instance registers an activity-result observer once, in its
 * constructor. Each captcha call stores its listener in a shared field, packs the non-empty
 * arguments into the intent and launches the activity with request code 5050. The observer routes
 * results to handleActivityResult, which reads the extras and calls onSucc or onFail on whichever
 * listener was stored last. The CaptchaCallback variant keeps relaunching until a non-empty ticket
 * and random string come back.
 */
package com.galnotra.sdk.base.manager;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.galnotra.sdk.base.ActivityLifeCycleObserver;
import com.galnotra.sdk.base.SDKRuntime;
import com.galnotra.sdk.base.activity.VerifyServiceActivity;
import com.galnotra.sdk.base.observer.BaseObserver;
import com.galnotra.sdk.common.util.LLog;

/**
 * 验证码管理类
 */

public class CaptchaManager {
    public static final int ERROR_CAPTCHA_ING = 100;
    private static final int REQUEST_CODE = 5050;
    /**
     * Holds only the latest call's listener. A second call before the first result arrives
     * replaces it, so the first caller is never notified.
     */
    private TCaptchaManagerListener mCaptchaManagerListener;
    private static volatile CaptchaManager mInstance;

    /**
     * Private, so the only instance comes from getInstance. The observer is registered here and
     * never removed in this class, so activity results reported to the runtime reach
     * handleActivityResult.
     */
    private CaptchaManager() {
        ActivityLifeCycleObserver lifeCycleObserver = new ActivityLifeCycleObserver("") {
            @Override
            protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
                handleActivityResult(requestCode, resultCode, intent);
            }
        };
        SDKRuntime.getInstance().addObserver(lifeCycleObserver, BaseObserver.TYPE_CURRENT_THREAD_SYNC);
    }


    /**
     * Double-checked locking: the volatile field publishes the fully built instance to other
     * threads. The second null check stops two threads that both passed the first check from
     * building two instances.
     */
    public static CaptchaManager getInstance() {
        if (mInstance == null) {
            synchronized (CaptchaManager.class) {
                if (mInstance == null) {
                    mInstance = new CaptchaManager();
                }
            }
        }
        return mInstance;
    }

    /**
     *
     * @param activity
     * @param serverType
     * @param context
     * @param notifyUrl
     * @param TCaptchaManagerListener
     */
    public void captchaInternal(Activity activity, String serverType, String context, String notifyUrl, TCaptchaManagerListener TCaptchaManagerListener) {
        // Internal path: no flag, not an outside call, and isLogin true.
        captcha(activity, new Intent(), false, serverType, context, notifyUrl, "", false, true, TCaptchaManagerListener);
    }

    /**
     * captcha  sdk 接口
     *
     * @param activity
     * @param serverType
     * @param notifyUrl
     * @param flag
     * @param outside
     * @param TCaptchaManagerListener
     */
    public void captcha(Activity activity, String serverType, String context, String notifyUrl, String flag, boolean outside, TCaptchaManagerListener TCaptchaManagerListener) {
        captcha(activity, new Intent(), false, serverType,context, notifyUrl, flag, outside, true, TCaptchaManagerListener);
    }

    /**
     * captcha  sdk 接口 给游戏调用的接口
     *
     * @param activity
     * @param serverType
     * @param notifyUrl
     * @param flag
     * @param outside
     * @param TCaptchaManagerListener
     */
    public void captchaForGame(Activity activity, String serverType, String context, String notifyUrl, String flag, boolean outside, TCaptchaManagerListener TCaptchaManagerListener) {
        // Differs from the other seven-argument captcha only in passing isLogin false.
        captcha(activity, new Intent(), false, serverType, context, notifyUrl, flag, outside, false, TCaptchaManagerListener);
    }

    /**
     * @param activity
     * @param requestIntent 请求Intent
     * @param separateUId
     * @param serverType
     * @param notifyUrl
     * @param flag       标识并回审入参参数
     * @param outside    是否是接入方外部调用（通常由游戏发起）
     * @param isLogin    是否是登录验证
     * @param captchaManagerListener
     */
    public void captcha(Activity activity, Intent requestIntent, boolean separateUId, String serverType, String context, String notifyUrl, String flag, boolean outside, boolean isLogin, TCaptchaManagerListener captchaManagerListener) {
        // Stored before any check, so it replaces the previous listener even when no activity is
        // launched.
        this.mCaptchaManagerListener = captchaManagerListener;
        // Null or empty strings are left out of the intent rather than stored as empty extras. The
        // outside and isLogin extras are always written.
        if (!TextUtils.isEmpty(serverType)) {
            requestIntent.putExtra("serviceType", serverType);

        }
        if (!TextUtils.isEmpty(notifyUrl)) {
            requestIntent.putExtra("notifyUrl", notifyUrl);
        }
        if (!TextUtils.isEmpty(context)) {
            requestIntent.putExtra("context", context);
        }
        if (!TextUtils.isEmpty(flag)) {
            requestIntent.putExtra("flag", flag);
        }
        requestIntent.putExtra("outside", outside);
        requestIntent.putExtra("isLogin", isLogin);   //是否是sdk登录
        // Only "qq" launches the verification activity. For any other type the intent is filled
        // but nothing starts, and the listener is never called.
        if (serverType.equals("qq")) {
            requestIntent.setClass(activity, VerifyServiceActivity.class);
            activity.startActivityForResult(requestIntent, REQUEST_CODE);
        }
    }


    private void handleActivityResult(int requestCode, int resultCode, Intent intent) {
        // Returns only when the request code is not 5050 and the result code is also not 10001.
        // Either one alone lets the result through: request 5050 with result 0 is handled, and so
        // is request 7 with result 10001.
        if (REQUEST_CODE != requestCode && resultCode != 10001) {
            return;
        }
        if (intent != null) {
            boolean verifyState = false;
            if (intent.hasExtra("verify_state")) {
                verifyState = intent.getBooleanExtra("verify_state", false);
            }
            String serverType = "";
            if (intent.hasExtra("server_type")) {
                serverType = intent.getStringExtra("server_type");
            }
            // Fallback code used when the result carries no error_code extra.
            int errCode = 10990100;
            if (intent.hasExtra("error_code")) {
                errCode = intent.getIntExtra("error_code", 10990100);
            }
            // A result without a server_type reaches neither callback.
            if (!TextUtils.isEmpty(serverType)) {

                if (verifyState) {
                    // Success is reported only for "qq"; a successful result for any other type is
                    // dropped. Failures are reported for any non-empty type and also logged as a
                    // third-party error.
                    if (mCaptchaManagerListener != null && "qq".equals(serverType)) {
                        String ticket = intent.getStringExtra("ticket");
                        String randStr = intent.getStringExtra("randstr");
                        mCaptchaManagerListener.onSucc("qq", ticket, randStr);
                    }
                } else {
                    if (mCaptchaManagerListener != null && !TextUtils.isEmpty(serverType)) {
                        mCaptchaManagerListener.onFail(serverType, errCode);
                        LLog.reportThirdErrorLog("captcha_tencent", String.valueOf(errCode), "");
                    }
                }
            }
        }
    }


    public interface TCaptchaManagerListener {
        void onFail(String serverType, int retCode);

        void onSucc(String serverType, String param1, String param2);
    }

    public interface TCaptchaManagerOutListener {
        void onFail(int retCode);

        void onSucc(String serverType, String param1, String param2);
    }

    /**
     * 回调接口类
     */
    public interface CaptchaCallback {
        void onResult(String ticket, String randStr);
    }

    /**
     * Chains verification until both ticket and random string are non-empty. An empty pair or any
     * failure relaunches the activity with the same anonymous listener (this). The callback
     * therefore fires only after a round returns both values, and never on failure.
     */
    public void captcha(final Activity activity, final CaptchaCallback callback) {
        getInstance().captchaInternal(activity, "qq", "", "", new TCaptchaManagerListener() {
            @Override
            public void onSucc(String serverType, String ticket, String randStr) {
                if (TextUtils.isEmpty(ticket) || TextUtils.isEmpty(randStr)) {
                    getInstance().captchaInternal(activity, "qq", "", "", this);
                } else {
                    callback.onResult(ticket, randStr);
                }
            }

            @Override
            public void onFail(String serverType, int retCode) {
                getInstance().captchaInternal(activity, "qq", "", "", this);
            }
        });
    }

}
