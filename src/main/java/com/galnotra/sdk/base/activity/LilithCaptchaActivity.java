/*
 * Transparent screen that runs a captcha challenge and reports the outcome as a type 49 broadcast
 * on the required action. onCreate registers an observer with SDKRuntime and then starts the
 * challenge through CaptchaManager. A successful challenge hands sig and token to the captcha
 * verify handler, whose result comes back through the observer. Each listener and observer outcome
 * sends one result broadcast and finishes, and onDestroy removes the observer.
 */
package com.galnotra.sdk.base.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.galnotra.sdk.base.BaseActivity;
import com.galnotra.sdk.base.NotifyLifeCycle;
import com.galnotra.sdk.base.SDKRuntime;
import com.galnotra.sdk.base.handler.HandlerCenter;
import com.galnotra.sdk.base.handler.VerifyCaptchaHandler;
import com.galnotra.sdk.base.manager.CaptchaManager;
import com.galnotra.sdk.base.observer.BaseObserver;
import com.galnotra.sdk.base.observer.VerifyCaptchaObserver;
import com.galnotra.sdk.common.constant.Constants;
import com.galnotra.sdk.common.util.LLog;
import com.galnotra.sdk.common.widget.LoadingDialog;

@NotifyLifeCycle
public class LilithCaptchaActivity extends BaseActivity {
    private static final String TAG = "LilithCaptchaActivity";
    private LoadingDialog mLoadingDialog;

    /**
     * Receives the verify handler's result: success carries a uuid with error code 0, and failure
     * carries an error code with an empty uuid.
     */
    private final VerifyCaptchaObserver observer = new VerifyCaptchaObserver() {
        @Override
        public void onSuccess(String uuid) {
            sendCaptchaResult(true, 0, uuid);
            finish();
        }

        @Override
        public void onFail(int errorCode) {
            sendCaptchaResult(false, errorCode, "");
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentWithTransparentView(true);
        super.onCreate(savedInstanceState);

        try {
            // Registered before the challenge starts because the verify result can only arrive
            // after the listener below calls the handler.
            SDKRuntime.getInstance().addObserver(observer, BaseObserver.TYPE_MAIN_THREAD_ASYNC);
            CaptchaManager.getInstance().captchaForGame(this,
                    "qq", "", "", "", false, tCaptchaManagerListener);
        } catch (Exception e) {
            // If registering or starting the challenge throws, the screen closes without sending a
            // result broadcast.
            LLog.re(TAG, "show captcha failed " + e);
            e.printStackTrace();
            finish();
        }
    }

    private void sendCaptchaResult(boolean success, int error_code, String uuid) {
        // Broadcasts and then finishes the activity itself, so the callers' own finish calls come
        // after it.
        Intent intent = new Intent(Constants.BroadcastConstants.getRequiredAction(this));
        intent.putExtra("type", 49);
        intent.putExtra("success", success);
        intent.putExtra("", error_code);
        intent.putExtra("uuid", uuid);
        sendBroadcast(intent);
        finish();
    }

    private final CaptchaManager.TCaptchaManagerListener tCaptchaManagerListener = new CaptchaManager.TCaptchaManagerListener() {
        @Override
        public void onSucc(String s, String sig, String token) {
            Log.d(TAG, "onSucc: TCaptchaManagerListener");
            String host = SDKRuntime.getInstance().getConfigParmsInfo().getCaptchaUrl();
            // A missing sig, token or configured captcha URL counts as failure with the fixed code
            // 10990104, and the verify handler is not called.
            if (TextUtils.isEmpty(sig) || TextUtils.isEmpty(token) || TextUtils.isEmpty(host)) {
                sendCaptchaResult(false, 10990104, "");
                LLog.re(TAG, "captcha return error, ticket = " + sig + ", randStr = " + token +
                        ", host = " + host);
                finish();
                return;
            }
            ((VerifyCaptchaHandler) SDKRuntime.getInstance().getHandler(HandlerCenter.CAPTCHA_VERIFY_HANDLER))
                    .verifyCaptcha(sig, token);
        }

        @Override
        public void onFail(String s, int i) {
            // The listener's error code is forwarded unchanged as the broadcast's error code.
            LLog.re(TAG, "captcha failed, errorCode = " + i);
            sendCaptchaResult(false, i, "");
            finish();
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the registration made in onCreate.
        SDKRuntime.getInstance().deleteObserver(observer);
    }
}
