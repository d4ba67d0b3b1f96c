/*
 * Base screen for a verification service step that reports its outcome by broadcast. onCreate
 * copies the launching intent's extras into public fields and keeps each default when an extra is
 * absent. When the step ends, sendVerifyServiceBroadcast sends the outward broadcast on the
 * outside action, then the internal result on the required action. It then calls
 * finishAndModifyWorkState, which broadcasts the work state and closes both the given activity and
 * this one. Observer registration is forwarded to the SDKRuntime singleton.
 */
package com.galnotra.sdk.base.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.galnotra.sdk.base.BaseActivity;
import com.galnotra.sdk.base.SDKRuntime;
import com.galnotra.sdk.base.observer.BaseObserver;
import com.galnotra.sdk.common.constant.Constants;

public abstract class BaseVerifyServiceActivity extends BaseActivity {
    private static final String TAG = "BaseVerifyServiceActivity";

    /**
     * Defaults apply when the launch intent lacks the matching extra: empty strings, false for
     * canHandlerServer and true for isFromLogin.
     */
    public String mServiceType = "";
    public String mNotifyUrl = "";
    public String mExt = "";
    public String mFlag = "";
    public boolean canHandlerServer = false;
    public boolean isFromLogin = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = this.getIntent();
        if (intent.hasExtra("serviceType")) {
            mServiceType = intent.getStringExtra("serviceType");
        }
        if (intent.hasExtra("notifyUrl")) {
            mNotifyUrl = intent.getStringExtra("notifyUrl");
        }
        if (intent.hasExtra("context")) {
            mExt = intent.getStringExtra("context");
        }
        if (intent.hasExtra("outside")) {
            canHandlerServer = intent.getBooleanExtra("outside", false);
        }
        if (intent.hasExtra("isLogin")) {
            isFromLogin = intent.getBooleanExtra("isLogin", true);
        }
        // 透传业务方的flag
        if (intent.hasExtra("flag")) {
            // The flag is only stored here; sendVerifyServiceBroadcastToOutSide later adds it to
            // the outward broadcast when it is non-empty.
            mFlag = intent.getStringExtra("flag");
        }
    }

    @Override
    protected void addObserver(BaseObserver observer) {
        SDKRuntime.getInstance().addObserver(observer);
    }

    @Override
    protected void addObserver(BaseObserver observer, int type) {
        SDKRuntime.getInstance().addObserver(observer, type);
    }

    @Override
    protected void deleteObserver(BaseObserver observer) {
        SDKRuntime.getInstance().deleteObserver(observer);
    }

    /**
     * 发送特性服务工作状态
     */
    public void sendVerifyServiceWorkState(boolean success) {
        // The action is resolved from the runtime's application context rather than from this
        // activity.
        Context context = SDKRuntime.getInstance().getApplicationContext();
        Intent intent = new Intent(Constants.BroadcastConstants.getRequiredAction(context));
        // Receivers on the required action tell this work-state message apart from the type 31
        // result by this value.
        intent.putExtra("type", 35);
        intent.putExtra("success", success);
        sendBroadcast(intent);
    }

    /**
     * 特性服务逻辑完成，进行广播发送
     */
    public void sendVerifyServiceBroadcast(Activity activity, boolean success, String token, String notify_result, int error_code) {
        Intent intent = new Intent(Constants.BroadcastConstants.getRequiredAction(this.getApplicationContext()));
        intent.putExtra("type", 31);
        intent.putExtra("success", success);
        // Token and notify_result are added only when non-empty, so receivers find them absent
        // rather than empty.
        if (!TextUtils.isEmpty(token)) {
            intent.putExtra("token", token);
        }
        if (!TextUtils.isEmpty(notify_result)) {
            intent.putExtra("notify_result", notify_result);
        }
        // The outward broadcast goes first, then the internal result, and then the work state is
        // always sent with false whatever the outcome.
        sendVerifyServiceBroadcastToOutSide(success, token, notify_result, error_code);
        sendBroadcast(intent);
        finishAndModifyWorkState(activity, false);
    }

    /**
     * Builds the type 1005 broadcast on the outside action. error_code is added only on failure,
     * and the flag only when it is non-empty. Example: success false, error_code 7 and an empty
     * token give extras type, success=false and error_code=7, with no token.
     */
    public void sendVerifyServiceBroadcastToOutSide(boolean success, String token, String notify_result, int error_code) {
        Intent intent = new Intent(Constants.BroadcastConstants.getRequiredOutsideAction(this.getApplicationContext()));
        intent.putExtra("type", 1005);
        intent.putExtra("success", success);
        if (!success) {
            intent.putExtra("error_code", error_code);
        }
        if (!TextUtils.isEmpty(token)) {
            intent.putExtra("token", token);
        }
        if (!TextUtils.isEmpty(notify_result)) {
            intent.putExtra("notify_result", notify_result);
        }
        // 透传业务方的flag
        if (!TextUtils.isEmpty(mFlag)) {
            intent.putExtra("flag", mFlag);
        }
        this.sendBroadcast(intent);
    }

    /**
     * The work state goes out before anything closes; the given activity is finished first, then
     * this one.
     */
    protected void finishAndModifyWorkState(Activity activity, boolean success) {
        sendVerifyServiceWorkState(success);
        activity.finish();
        this.finish();
    }

}
