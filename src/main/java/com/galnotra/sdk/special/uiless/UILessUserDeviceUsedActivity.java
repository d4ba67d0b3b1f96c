/*
 * Runs an email-first login screen that can also start third-party login. While the login button's
 * tag is "next", loginFunc checks whether the typed email has an account and routes on the result:
 * show the password step, go to code login, or go to registration. checkAccount then switches the
 * tag to "login", so the next loginFunc submits email and password through loginOrRegister. Email
 * login, and third-party login when the action type is 5, both finish in the shared loginCallback.
 * The session_id read from the intent is passed to every follow-up screen and to the session-end
 * logs.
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
import com.galnotra.sdk.base.strategy.login.BaseLoginStrategy;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.common.util.CommonReportUtils;
import com.galnotra.sdk.common.util.CommonWidgetUtils;
import com.galnotra.sdk.common.util.LLog;
import com.galnotra.sdk.common.util.ParamsUtils;
import com.galnotra.sdk.core.async.SimpleResultCallback;
import com.galnotra.sdk.special.uiless.base.CommSendBroadcast;
import com.galnotra.sdk.special.uiless.base.CommonResultHandler;

import java.util.Map;

import kotlin.Unit;

@NotifyLifeCycle
public class UILessUserDeviceUsedActivity extends UILessLoginBaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, BaseLoginStrategy.PreLoginListener {

    /**
     * Sent as the "type" extra to the forgot-password, code-login and register screens; this class
     * only ever assigns 0 to it, including the reset in sendCheckAccountRequest.
     */
    private int mLoginType = 0;
    /**
     * Comes from the ACTION_TYPE extra; thirdLogin continues to a real login only when it is 5,
     * and forgetPass passes it on unchanged.
     */
    private int mActionType = 0;
    /**
     * Defaults to -1 when the extra is absent, but stays 0 if there is no intent at all; sent to
     * every follow-up screen and to the session-end logs.
     */
    private int session_id;
    private final static String TAG = "UILessUserDeviceUsedActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null) {
            mActionType = intent.getIntExtra("ACTION_TYPE", 0);
            session_id = intent.getIntExtra("session_id", -1);
        }
        iv_left_btn.setVisibility(View.GONE);
        iv_right_btn.setVisibility(View.GONE);
        tv_title.setText(R.string.lilith_sdk_new_login_account);
        // The forbidden-login-or-register flag from the runtime config picks which explanatory
        // text is shown; clearAccountFunc applies the same choice again.
        String content = SDKRuntime.getInstance().getConfigParmsInfo().isForbiddenLoginOrRegister()?
                getString(R.string.lilith_sdk_new_login_account_content_forbidden):getString(R.string.lilith_sdk_new_login_account_content);
        tv_content.setText(content);
        // Masks the password field; it only becomes visible once checkAccount shows the password
        // row.
        et_pwd.setInputType(InputType.TYPE_CLASS_TEXT
                | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        btn_switch.setVisibility(View.GONE);
        // The tag drives loginFunc: "next" makes it check the account first, and only checkAccount
        // changes it to "login".
        btn_login.setTag("next");
        initView(mActionType);
    }

    @Override
    public boolean getIsFullScreen() {
        return true;
    }

    @Override
    public boolean getIsHiddenTitleView() {
        return true;
    }

    /**
     * Left empty and does not call super, so the back key cannot close this screen.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    public void loginFunc() {
        String username = et_account.getText().toString().trim();
        // Validation only requires a non-empty string containing "@"; for example "a@" passes, and
        // the server check decides the rest.
        if (TextUtils.isEmpty(username) || !username.contains("@")) {
            showToast(R.string.lilith_sdk_input_email_number_error);
            return;
        }
        // The tag is never null here, because onCreate sets it before any click can reach this
        // method.
        if ("login".equals(btn_login.getTag().toString())) {
            sendLoginRequest();
        } else {
            sendCheckAccountRequest();
        }
    }

    @Override
    public void clearAccountFunc() {
        tv_content.setText(SDKRuntime.getInstance().getConfigParmsInfo().isForbiddenLoginOrRegister()?
                R.string.lilith_sdk_new_login_account_content_forbidden:R.string.lilith_sdk_new_login_account_content);
    }

    @Override
    public void forgetPass() {
        // Hands over the current mode, typed email and session so the reset flow stays in the same
        // login session.
        Intent intent = new Intent(this, UILessForgetPassActivity.class);
        intent.putExtra("ACTION_TYPE", mActionType);
        intent.putExtra("type", mLoginType);
        intent.putExtra("phone", et_account.getText().toString().trim());
        intent.putExtra("session_id", session_id);
        startActivity(intent);
    }

    @Override
    public void codeLogin() {
        // Always opens the code screen with ACTION_TYPE 1, whatever mActionType holds; this is
        // also the route for a registered email without a password.
        Intent intent = new Intent(this, UILessRegisterActivity.class);
        intent.putExtra("ACTION_TYPE", 1);
        intent.putExtra("type", mLoginType);
        intent.putExtra("phone", et_account.getText().toString().trim());
        intent.putExtra("session_id", session_id);
        startActivity(intent);
    }

    /**
     * Login with email account and password.
     */
    private void sendLoginRequest() {
        // Repeats the email check from loginFunc, so this method is safe to call on its own.
        String email = et_account.getText().toString().trim();
        if (TextUtils.isEmpty(email) || !email.contains("@")) {
            showToast(R.string.lilith_sdk_input_email_number_error);
            return;
        }
        String password = et_pwd.getText().toString().trim();
        // The password is trimmed before the format check, so leading or trailing spaces are
        // neither checked nor sent.
        if (!ParamsUtils.isValidPassword(password)) {
            showToast(R.string.lilith_sdk_password_format_error);
            return;
        }

        // The dialog stays up until loginCallback dismisses it on success or error.
        showLoadingDialog(getString(R.string.lilith_sdk_abroad_connecting));
        EmailLoginParams params = new EmailLoginParams();
        params.setAccount(email);
        params.setPassword(password);
        params.setSessionId(session_id);
        AccountServiceFactory.getInstance().loginOrRegister(UILessUserDeviceUsedActivity.this,  params, loginCallback );
    }

    /**
     * Shared by email login and by third-party login in action type 5, so both paths use the same
     * dismissal, broadcast and session-end logging.
     */
    private final SimpleResultCallback<User, ExtraInfo> loginCallback = new SimpleResultCallback<User, ExtraInfo>() {
        @Override
        public void onSuccess(User user) {
            dismissLoadingDialog();
            sendLoginSuccessBroadcast();
            // Code 0 marks the session as ending in success.
            CommonReportUtils.sendSessionEndLog(session_id, 0);
        }

        @Override
        public void onError(int error, String message, ExtraInfo extraInfo) {
            dismissLoadingDialog();
            // The session-end log is sent only when the common handler did not take over the
            // error; otherwise the session is treated as still open.
            boolean handled = CommonResultHandler.handleCommonLoginFail(UILessUserDeviceUsedActivity.this, error);
            if(!handled){
                CommonReportUtils.sendSessionEndLog(session_id, error);
            }
        }
    };


    private void sendCheckAccountRequest() {
        String email = et_account.getText().toString().trim();
        if (TextUtils.isEmpty(email) || !email.contains("@")) {
            showToast(R.string.lilith_sdk_input_email_number_error);
            return;
        }
        // Resets the login mode before routing, so follow-up screens receive type 0.
        mLoginType = 0;
        showLoadingDialog(getString(R.string.lilith_sdk_abroad_connecting));
        AccountServiceFactory.getInstance().checkAccount(email,  new SimpleResultCallback<CheckAccountResult, Unit>() {
            @Override
            public void onSuccess(CheckAccountResult checkAccountResult) {
                dismissLoadingDialog();
                try {
                    // Routing: a UID with a password shows the password step, a UID without one
                    // goes to code login, and no UID goes to registration.
                    if (checkAccountResult.getHasUid()) { // 邮箱已注册
                        if (checkAccountResult.getHasPass()) {
                            checkAccount();
                        } else {
                            codeLogin();
                        }
                    } else {
                        goToRegister();
                    }
                } catch (Exception e) {
                    // Any exception while reading the result becomes a connection-error toast with
                    // a fixed code, not a crash.
                    showToast(getResources().getString(R.string.lilith_sdk_err_connection,String.valueOf(10021013)));
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(int error, String message, Unit extra) {
                dismissLoadingDialog();
                try {
                    // This error is routed the same way as a successful result that has no UID.
                    if (error == 903) { // 未注册，新账号
                        goToRegister();
                    } else {
                        CommonWidgetUtils.handleCommonError(UILessUserDeviceUsedActivity.this, error);
                    }
                } catch (Exception e) {
                    // If the common handler itself throws, it is called again with an explicit
                    // connection-error message.
                    CommonWidgetUtils.handleCommonError(UILessUserDeviceUsedActivity.this, error, getResources().getString(R.string.lilith_sdk_err_connection), null);
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row's tag is expected to hold an Integer login-type code; thirdLogin unboxes it
        // directly.
        Object object = view.getTag();
        thirdLogin(object);
    }

    /**
     * Third Login with authorization.
     */
    private void thirdLogin(Object tag) {
        // Maps row codes to login types, for example 9 becomes Google and 16 becomes Steam; an
        // unknown code is logged but still authorized as TYPE_NONE.
        LoginType loginType = LoginType.TYPE_NONE;
        int type = (int) tag;
        switch (type) {
            case 2:
                loginType = LoginType.TYPE_FACEBOOK_LOGIN;
                break;
            case 9:
                loginType = LoginType.TYPE_GOOGLE_LOGIN;
                break;
            case 10:
                loginType = LoginType.TYPE_LINE_LOGIN;
                break;
            case 16:
                loginType = LoginType.TYPE_STEAM_LOGIN;
                break;
            case 15:
                loginType = LoginType.TYPE_TIKTOK_LOGIN;
                break;
            case 11:
                loginType = LoginType.TYPE_TWITTER_LOGIN;
                break;
            default:
                LLog.d(TAG, "type wrong");
                break;
        }
        // On success in action type 5 this dialog stays up until loginCallback closes it; every
        // other outcome closes it in the callbacks below.
        showLoadingDialog(getString(R.string.lilith_sdk_abroad_connecting));
        final LoginType finalLoginType = loginType;
        AccountServiceFactory.getInstance().authorize(this, finalLoginType, new SimpleResultCallback<AuthorizationParams, Unit>() {
            @Override
            public void onSuccess(AuthorizationParams authorizationParams) {
                // Only action type 5 turns the authorization into a login; in any other mode the
                // result is dropped after the dialog closes.
                if (mActionType == 5) {
                    ThirdAbroadParams thirdAbroadParams = new ThirdAbroadParams(finalLoginType, authorizationParams);
                    thirdAbroadParams.setSessionId(session_id);
                    AccountServiceFactory.getInstance().loginOrRegister(UILessUserDeviceUsedActivity.this,  thirdAbroadParams, loginCallback);
                } else {
                    dismissLoadingDialog();
                }
            }

            @Override
            public void onError(int error, String message, Unit extra) {
                dismissLoadingDialog();
            }
        });
    }

    /**
     * Switches to the password step: reveals the code and forgot-password row and the password
     * row, relabels the button, and makes the next loginFunc submit credentials.
     */
    private void checkAccount() {
        ll_code_forget.setVisibility(View.VISIBLE);
        rl_pwd.setVisibility(View.VISIBLE);
        btn_login.setText(R.string.lilith_sdk_new_login);
        tv_content.setText(getString(R.string.lilith_park_sdk_uiless_email_login_has_register_context));

        btn_login.setTag("login");
    }

    private void sendLoginSuccessBroadcast() {
        LLog.reportTraceLog(TAG ,"login", "login");
        CommSendBroadcast.getInstance().sendLoginAccountSuccessBroadcast(UILessUserDeviceUsedActivity.this);
    }

    private void goToRegister() {
        LLog.reportTraceLog(TAG ,"register new account");
        // Opens registration with ACTION_TYPE 9, FROM_TYPE 8 and has_pass false, passing on the
        // typed email, the news opt-in flag and the session.
        Intent intent = new Intent(UILessUserDeviceUsedActivity.this, UILessRegisterActivity.class);
        intent.putExtra("type", mLoginType);
        intent.putExtra("ACTION_TYPE", 9);
        intent.putExtra("FROM_TYPE", 8);
        intent.putExtra("phone", et_account.getText().toString().trim());
        intent.putExtra("has_pass", false);
        intent.putExtra("need_show_receive_news", true);
        intent.putExtra("session_id", session_id);
        startActivity(intent);
    }

    @Override
    public void onSuccess(int code, Map<String, String> infoMap, BaseLoginStrategy strategy) {
        // Stores the pre-login strategy and its info in inherited fields; nothing in this class
        // reads them.
        this.mStrategy = strategy;
        this.mInfo = infoMap;
    }

    @Override
    public void onFail(int errCode, Map<String, String> infoMap, BaseLoginStrategy strategy) {
        // A pre-login failure is only logged, with the strategy type or an empty string when there
        // is none.
        LLog.w(TAG,"errCode==" + errCode + "==" + (strategy!=null?strategy.getType():""));
    }
}
