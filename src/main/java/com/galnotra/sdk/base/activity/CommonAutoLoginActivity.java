/*
 * Transparent base screen that starts an automatic login as soon as it is created and passes the
 * outcome to overridable hooks. onCreate reads session_id and calls autoLogin with no user.
 * autoLogin picks abroad or domestic parameters from the SDK's isForeign flag and hands them to
 * the account service, whose callback routes to onLoginSuccess or onLoginFail. Both hooks close
 * the loading dialog, so overrides should call through to keep that. The back key is ignored while
 * the screen is shown.
 */
package com.galnotra.sdk.base.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.galnotra.sdk.LilithSDK;
import com.galnotra.sdk.account.AccountServiceFactory;
import com.galnotra.sdk.account.abroad.bean.AbroadAutoLoginParams;
import com.galnotra.sdk.account.domestic.params.DomesticAutoLoginParams;
import com.galnotra.sdk.account.interfaces.bean.AutoLoginParams;
import com.galnotra.sdk.account.interfaces.bean.ExtraInfo;
import com.galnotra.sdk.base.BaseActivity;
import com.galnotra.sdk.base.SDKRuntime;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.common.constant.Constants;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.common.util.CommonReportUtils;
import com.galnotra.sdk.common.util.LLog;
import com.galnotra.sdk.common.widget.LoadingDialog;
import com.galnotra.sdk.core.async.SimpleResultCallback;

public abstract class CommonAutoLoginActivity extends BaseActivity {
    private final String TAG = "CommonAutoLoginActivity";
    protected LoadingDialog mLoadingDialog;
    protected User mAutoLoginUser;
    /**
     * Stays 0 when the activity has no intent, and becomes -1 when the intent lacks the extra.
     */
    private int session_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the setting is already in place when the base class's
        // onCreate runs.
        setContentWithTransparentView(true);
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null) {
            session_id = intent.getIntExtra("session_id", -1);
        }
        autoLogin(null);
    }

    protected void autoLogin(User user) {
        AutoLoginParams params;
        if (LilithSDK.getInstance().isForeign()) {
            params = new AbroadAutoLoginParams();
        } else {
            params = new DomesticAutoLoginParams();
        }
        params.setSessionId(session_id);
        // A null user leaves the parameters without a user, which is the path onCreate takes.
        if (user != null) {
            params.setUser(user);
        }
        // Success and error callbacks only forward to the hooks, so subclasses see the result
        // through onLoginSuccess and onLoginFail.
        AccountServiceFactory.getInstance().loginOrRegister(CommonAutoLoginActivity.this, params, new SimpleResultCallback<User, ExtraInfo>() {
            @Override
            public void onSuccess(User user) {
                onLoginSuccess(user);
            }

            @Override
            public void onError(int errCode, String message, ExtraInfo extraInfo) {
                onLoginFail(errCode, extraInfo);
            }
        });
    }

    protected void onLoginSuccess(User user) {
        dismissDialog();
    }

    protected void onLoginFail(int errCode, ExtraInfo extraInfo) {
        dismissDialog();
        LLog.re(TAG, "onLoginFail, errCode =" + errCode);
    }

    /**
     * Acts only when the runtime reports auto-login support: it reports the login type, parsed
     * with -1 as the fallback, and broadcasts type 51 on the required action.
     */
    protected void reportUnExpectedQuickLogin(int loginType) {
        if (SDKRuntime.getInstance().isAutoLoginSupported()) {
            CommonReportUtils.sendUnexpectedLoginType(LoginType.parseValue(loginType, -1));
            Intent intent = new Intent(Constants.BroadcastConstants.getRequiredAction(this));
            intent.putExtra("type", 51);
            sendBroadcast(intent);
        }
    }

    public void dismissDialog() {
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
    }

    @Override
    public void onBackPressed() {
        // 屏蔽返回键
    }

    /**
     * Any dialog already showing is closed first, so this method keeps one visible loading dialog;
     * the message is set only when non-empty.
     */
    protected void showLoadingDialog(String message) {
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }

        mLoadingDialog = new LoadingDialog(this);
        if (!TextUtils.isEmpty(message)) {
            mLoadingDialog.setText(message);
        }
        mLoadingDialog.show();

        // 5秒后自动关闭加载框
        try {
            // The delayed task checks whatever mLoadingDialog refers to after 5000 ms, so a dialog
            // opened by a later call can close sooner than 5 s after it appears. Building a
            // Handler on a thread without a Looper throws, and the catch absorbs that.
            new Handler().postDelayed(() -> {
                if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                    mLoadingDialog.dismiss();
                }
            }, 5000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
