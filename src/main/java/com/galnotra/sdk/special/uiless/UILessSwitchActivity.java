/*
 * Runs an email-first login or account-switch screen whose behaviour is set by the FROM_TYPE,
 * ACTION_TYPE and session_id extras of the launching intent. The main button first asks the
 * account service whether the typed email exists. Depending on the answer, it then reveals a
 * password form, forwards to the code-login or register screen, or does nothing. Email-password
 * login and third-party authorization both end in the shared loginCallback, which broadcasts
 * success and closes the session log. Leaving through the right button or back sends a failure
 * broadcast chosen by FROM_TYPE.
 */
package com.galnotra.sdk.special.uiless;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.galnotra.sdk.R;
import com.galnotra.sdk.account.AccountServiceFactory;
import com.galnotra.sdk.account.abroad.bean.CheckAccountResult;
import com.galnotra.sdk.account.abroad.bean.EmailLoginParams;
import com.galnotra.sdk.account.abroad.bean.ThirdAbroadParams;
import com.galnotra.sdk.account.interfaces.bean.AuthorizationParams;
import com.galnotra.sdk.account.interfaces.bean.ExtraInfo;
import com.galnotra.sdk.base.NotifyLifeCycle;
import com.galnotra.sdk.base.SDKRuntime;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.common.util.CommonReportUtils;
import com.galnotra.sdk.common.util.CommonWidgetUtils;
import com.galnotra.sdk.common.util.LLog;
import com.galnotra.sdk.common.util.ParamsUtils;
import com.galnotra.sdk.core.async.SimpleResultCallback;
import com.galnotra.sdk.special.uiless.base.CommSendBroadcast;
import com.galnotra.sdk.special.uiless.base.CommonResultHandler;

import kotlin.Unit;

/**
 * 无UI登录(切换账号)
 */
@NotifyLifeCycle
public class UILessSwitchActivity extends UILessLoginBaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private static final String TAG = "UILessSwitchActivity";
    /**
     * Reset to 0 before each check or login request and forwarded as the "type" extra to the
     * forget-password and register screens.
     */
    private int mLoginType = 0;
    /**
     * Controls several branches: 1 selects the login title, and only 1, 3 or 10 allow the flow to
     * continue after an account check or third-party pick. On success, 3 sends the switch
     * broadcast and every other value sends the login broadcast.
     */
    private int mActionType = 0;
    /**
     * Only 2 and 4 produce a failure broadcast when the user leaves; any other value leaves
     * silently.
     */
    private int mFromType = 0;
    /**
     * Defaults to -1 when the extra is absent, and is passed on to every forwarded screen, login
     * request and session-end log.
     */
    private int session_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        if (intent != null) {
            mFromType = intent.getIntExtra("FROM_TYPE", 0);
            mActionType = intent.getIntExtra("ACTION_TYPE", 0);
            session_id = intent.getIntExtra("session_id",-1);
        }


        // The right button is the visible exit; it runs rightBtnFunc.
        iv_left_btn.setVisibility(View.GONE);
        iv_right_btn.setVisibility(View.VISIBLE);

        if (mActionType == 1) {
            tv_title.setText(R.string.lilith_sdk_new_login_account);
        } else {
            tv_title.setText(R.string.lilith_sdk_new_switch_account);
        }

        // The prompt depends on whether the runtime config forbids login or register.
        if (SDKRuntime.getInstance().getConfigParmsInfo().isForbiddenLoginOrRegister()) {
            tv_content.setText(R.string.lilith_sdk_new_login_account_content_forbidden);
        } else {
            tv_content.setText(R.string.lilith_sdk_new_login_account_content);
        }
        et_pwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        btn_switch.setVisibility(View.GONE);
        // The "next" tag makes loginFunc run the account check first; showLoginPage later changes
        // it to "login".
        btn_login.setTag("next");
        initView(mActionType);
    }


    /**
     * 清空账号输入框
     */
    @Override
    public void clearAccountFunc() {
        // Restores the default prompt even when the config forbids login or register, unlike the
        // choice made in onCreate.
        tv_content.setText(R.string.lilith_sdk_new_login_account_content);
    }



    /**
     * rightBtnFunc:右按钮 <br/>
     */
    @Override
    public void rightBtnFunc() {
        // Mirrors onBackPressed: 2 sends switch-fail code 10020014, 4 sends login-fail code
        // 10020015, then the activity finishes.
        if (mFromType == 2) {
            CommSendBroadcast.getInstance().sendSwitchAccountFailBroadcast(UILessSwitchActivity.this,
                    LoginType.TYPE_NONE, 10020014);
        } else if (mFromType == 4) {
            CommSendBroadcast.getInstance().sendLoginAccountFailBroadcast(UILessSwitchActivity.this,
                    LoginType.TYPE_NONE, 10020015);
        }

        finish();
    }

    private void sendCheckAccountRequest() {
        String account = et_account.getText().toString().trim();
        // Only requires a non-empty value containing "@", so "a@" passes; the server check decides
        // the rest.
        if (TextUtils.isEmpty(account) || !account.contains("@")) {
            showToast(R.string.lilith_sdk_input_email_number_error);
            return;
        }
        mLoginType = 0;
        showLoadingDialog(getString(R.string.lilith_sdk_abroad_connecting));
        // Both callbacks dismiss the loading dialog shown just above before acting on the result.
        AccountServiceFactory.getInstance().checkAccount(
                account,
                new SimpleResultCallback<CheckAccountResult, Unit>() {
                    @Override
                    public void onSuccess(CheckAccountResult successParams) {
                        checkAccountSuccess(successParams.getHasUid(), successParams.getHasPass());
                    }

                    @Override
                    public void onError(int errorCode, String message, Unit data) {
                        checkAccountFail(errorCode);
                    }
                }
        );
    }


    private void checkAccountFail(int code) {
        dismissLoadingDialog();
        try {
            switch (code) {
                // Code 903 is routed to registration with has_pass false; every other code goes to
                // the common error handler.
                case 903:
                    goToRegister(false);
                    break;
                default:
                    CommonWidgetUtils.handleCommonError(UILessSwitchActivity.this, code);
                    break;
            }

        } catch (Exception e) {
            // If handling the error throws, the connection-error text is shown instead, still
            // carrying the original code.
            CommonWidgetUtils.handleCommonError(
                    UILessSwitchActivity.this, code,
                    getResources().getString(R.string.lilith_sdk_err_connection),
                    null
            );
            e.printStackTrace();
        }
    }

    private void checkAccountSuccess(boolean has_uid, boolean has_pass) {
        dismissLoadingDialog();
        try {
            // If the uid exists and the action type is 1, 3 or 10, the password page opens when
            // has_pass is true and code login runs otherwise. If the uid exists with any other
            // action type, only the dialog is dismissed. With no uid, registration opens and
            // receives has_pass.
            if (has_uid) {
                if (mActionType == 3 ||
                        mActionType == 10 ||
                        mActionType == 1) {
                    if (has_pass) {//有密码
                        //进入登陆页面
                        showLoginPage();
                    } else {//没有密码
                        //发送验证码登录
                        codeLogin();
                    }
                }
            } else {
                goToRegister(has_pass);
            }
        } catch (Exception e) {
            showToast(getResources().getString(R.string.lilith_sdk_err_connection, String.valueOf(10021013)));
            e.printStackTrace();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clears a loading dialog left up when returning from a forwarded screen or an
        // authorization flow.
        dismissLoadingDialog();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        LLog.d(TAG, "onNewIntent: ");
        if (intent != null) {
            // The old mActionType must be compared before it is overwritten below, or a changed
            // action type would never refresh the screen.
            if (mActionType != intent.getIntExtra("ACTION_TYPE", 0)) {
                //刷新界面状态
                refreshAccountChangeStatus();
            }
            mFromType = intent.getIntExtra("FROM_TYPE", 0);
            mActionType = intent.getIntExtra("ACTION_TYPE", 0);
            session_id = intent.getIntExtra("session_id",-1);

            // Action type 1 keeps the current prompt; other types reset it to the default login
            // text.
            if (mActionType == 1) {
                tv_title.setText(R.string.lilith_sdk_new_login_account);
            }  else {
                tv_title.setText(R.string.lilith_sdk_new_switch_account);
                tv_content.setText(R.string.lilith_sdk_new_login_account_content);
            }
        }
    }

    @Override
    public void forgetPass() {
        // The typed email travels under the "phone" key, together with the current action type and
        // session.
        Intent intent = new Intent(UILessSwitchActivity.this, UILessForgetPassActivity.class);
        intent.putExtra("ACTION_TYPE", mActionType);
        intent.putExtra("type", mLoginType);
        intent.putExtra("phone", et_account.getText().toString().trim());
        intent.putExtra("session_id", session_id);
        startActivity(intent);
    }

    /**
     * 通过验证码登陆，跳转注册界面
     */
    @Override
    public void codeLogin() {
        LLog.reportTraceLog(TAG, "switch account by code login");
        // Unlike goToRegister, this keeps the current ACTION_TYPE and sets no FROM_TYPE or
        // has_pass extras.
        Intent intent = new Intent(UILessSwitchActivity.this, UILessRegisterActivity.class);
        intent.putExtra("ACTION_TYPE", mActionType);
        intent.putExtra("type", mLoginType);
        intent.putExtra("phone", et_account.getText().toString().trim());
        intent.putExtra("session_id", session_id);
        startActivity(intent);
    }

    @Override
    public void loginFunc() {

        String account = et_account.getText().toString().trim();
        if (TextUtils.isEmpty(account) || !account.contains("@")) {
            showToast(R.string.lilith_sdk_input_email_number_error);
            return;
        }

        //按钮标记为login时直接登录，否则先检测账号
        if ("login".equals( btn_login.getTag().toString())) {
            // 登录
            sendLoginRequest();
        } else {
            sendCheckAccountRequest();
        }
    }

    private void sendLoginRequest() {

        String account = et_account.getText().toString().trim();
        // Repeats the email check because this is also the direct path once the tag is "login".
        if (TextUtils.isEmpty(account) || !account.contains("@")) {
            showToast(R.string.lilith_sdk_input_email_number_error);
            return;
        }
        mLoginType = 0;
        String password = et_pwd.getText().toString().trim();

        // The password is trimmed before validation, so surrounding spaces never reach the
        // request.
        if (!ParamsUtils.isValidPassword(password)) {
            showToast(R.string.lilith_sdk_password_format_error);
            return;
        }
        showLoadingDialog(getString(R.string.lilith_sdk_abroad_connecting));
        EmailLoginParams params = new EmailLoginParams();
        params.setAccount(account);
        params.setPassword(password);
        params.setSessionId(session_id);
        // Uses the same callback as third-party login, so both flows finish identically.
        AccountServiceFactory.getInstance().loginOrRegister(this, params, loginCallback);
    }

    /**
     * On success it dismisses the dialog, broadcasts, then logs session end with code 0. On error
     * the session-end log carries the error code only when handleCommonLoginFail returns false.
     */
    private final SimpleResultCallback<User, ExtraInfo> loginCallback = new SimpleResultCallback<User, ExtraInfo>() {

        @Override
        public void onSuccess(User successParams) {

            dismissLoadingDialog();
            //登录成功，发送广播
            sendSwitchAccountSuccessBroadcast();
            CommonReportUtils.sendSessionEndLog(session_id, 0);
        }

        @Override
        public void onError(int errorCode, String message, ExtraInfo data) {

            dismissLoadingDialog();
            if (!CommonResultHandler.handleCommonLoginFail(UILessSwitchActivity.this, errorCode)) {
                CommonReportUtils.sendSessionEndLog(session_id, errorCode);
            }
        }
    };

    @Override
    public boolean getIsFullScreen() {
        return true;
    }


    @Override
    public boolean getIsHiddenTitleView() {
        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // The clicked item's tag carries the platform id that thirdLogin casts to int.
        thirdLogin(view.getTag());
    }

    private void thirdLogin(Object tag) {
        LoginType type = LoginType.TYPE_NONE;
        // The cast unboxes, so the tag must be an Integer. For example, 9 maps to Google and 15 to
        // TikTok; unknown ids only log and keep TYPE_NONE, which is still sent to authorize.
        switch ((int) tag) {
            case 2:
                type = LoginType.TYPE_FACEBOOK_LOGIN;
                break;
            case 11:
                type = LoginType.TYPE_TWITTER_LOGIN;
                break;
            case 9:
                type = LoginType.TYPE_GOOGLE_LOGIN;
                break;
            case 10:
                type = LoginType.TYPE_LINE_LOGIN;
                break;
            case 15:
                type = LoginType.TYPE_TIKTOK_LOGIN;
                break;
            case 16:
                type = LoginType.TYPE_STEAM_LOGIN;
                break;
            default:
                LLog.d(TAG, "type wrong");
                break;
        }

        // Other action types do nothing: no dialog and no authorization.
        if (mActionType == 3 ||
                mActionType == 10 ||
                mActionType == 1) {

            showLoadingDialog(getString(R.string.lilith_sdk_abroad_connecting));
            // A separate variable is needed because type is reassigned in the switch, so it cannot
            // be captured by the anonymous callback.
            LoginType finalLoginType = type;
            AccountServiceFactory
                    .getInstance()
                    .authorize(this,
                            type,
                            new SimpleResultCallback<AuthorizationParams, Unit>() {

                                @Override
                                public void onSuccess(AuthorizationParams successParams) {

                                    LLog.d(TAG, "AuthorizationImpl onSuccess: start login");
                                    // The loading dialog stays up through this second request and
                                    // is dismissed by loginCallback.
                                    ThirdAbroadParams params = new ThirdAbroadParams(finalLoginType, successParams);
                                    params.setSessionId(session_id);
                                    AccountServiceFactory.getInstance()
                                            .loginOrRegister(UILessSwitchActivity.this, params, loginCallback);
                                }

                                @Override
                                public void onError(int errorCode, String message, Unit data) {
                                    LLog.d(TAG, "AuthorizationImpl onError: start login unit");
                                    dismissLoadingDialog();
                                }
                            });
        }
    }

    /**
     * showLoginPage:显示登陆界面 <br/>
     */
    private void showLoginPage() {
        // Reveals the password row and the code and forget links, and retags the button so the
        // next click logs in directly.
        ll_code_forget.setVisibility(View.VISIBLE);
        rl_pwd.setVisibility(View.VISIBLE);
        tv_content.setText(getString(R.string.lilith_park_sdk_uiless_email_login_has_register_context));
        btn_login.setText(R.string.lilith_sdk_new_login);
        btn_login.setTag("login");
    }


    /**
     * 返回时按来源发送失败广播
     */
    @Override
    public void onBackPressed() {
        // Sends the same broadcasts as rightBtnFunc, but then falls through to the default back
        // handling instead of calling finish.
        if (mFromType == 2) {
            CommSendBroadcast.getInstance().sendSwitchAccountFailBroadcast(UILessSwitchActivity.this,
                    LoginType.TYPE_NONE, 10020014);
        } else if (mFromType == 4) {
            CommSendBroadcast.getInstance().sendLoginAccountFailBroadcast(UILessSwitchActivity.this,
                    LoginType.TYPE_NONE, 10020015);
        }
        super.onBackPressed();
    }

    private void sendSwitchAccountSuccessBroadcast() {
        // The 10 branch and the final branch are identical; only 3 produces the switch broadcast.
        if (mActionType == 3) {
            LLog.reportTraceLog(TAG, "login", "switch");
            CommSendBroadcast.getInstance().sendSwitchAccountSuccessBroadcast(UILessSwitchActivity.this);
        } else if (mActionType == 10) {
            LLog.reportTraceLog(TAG, "login", "login");
            CommSendBroadcast.getInstance().sendLoginAccountSuccessBroadcast(UILessSwitchActivity.this);
        } else {
            LLog.reportTraceLog(TAG, "login", "login");
            CommSendBroadcast.getInstance().sendLoginAccountSuccessBroadcast(UILessSwitchActivity.this);
        }
    }
    
    private void goToRegister(boolean pass){
        LLog.reportTraceLog(TAG, "register new account");
        Intent intent = new Intent(UILessSwitchActivity.this, UILessRegisterActivity.class);
        intent.putExtra("type", mLoginType);
        // Action type 10 maps to FROM_TYPE 6 and 1 maps to 7; other types put no FROM_TYPE, so the
        // register screen uses its own default.
        if (mActionType == 10) {
            intent.putExtra("FROM_TYPE", 6);
        } else if (mActionType == 1) {
            intent.putExtra("FROM_TYPE", 7);
        }
        // ACTION_TYPE is always replaced by 9 here, whatever this screen received.
        intent.putExtra("ACTION_TYPE", 9);
        intent.putExtra("phone", et_account.getText().toString().trim());
        intent.putExtra("has_pass", pass);
        intent.putExtra("need_show_receive_news", true);
        intent.putExtra("session_id", session_id);
        startActivity(intent);
    }
}
