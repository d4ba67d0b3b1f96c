/*
 * Runs the no-UI bind screen. It checks a typed email address and then either warns that the
 * account is taken or opens registration, binds a chosen third-party login, or switches account
 * through auto-login. The ACTION_TYPE extra, read once into mActionType, picks the outcome
 * everywhere: 7 sends the login-success broadcast and calls finishAll, while any other value sends
 * the bind-success broadcast and opens the user info page. Third-party binding is a chain:
 * thirdLogin stores the LoginType in the type field, authorize runs, and then bind reports to the
 * shared bindCallback, which reads type again. The session_id extra is passed on to registration,
 * the user info page and auto-login.
 */
package com.galnotra.sdk.special.uiless;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.galnotra.sdk.R;
import com.galnotra.sdk.account.AccountServiceFactory;
import com.galnotra.sdk.account.abroad.bean.AbroadAutoLoginParams;
import com.galnotra.sdk.account.abroad.bean.CheckAccountResult;
import com.galnotra.sdk.account.abroad.bean.ThirdAbroadParams;
import com.galnotra.sdk.account.interfaces.bean.AuthorizationParams;
import com.galnotra.sdk.account.interfaces.bean.AutoLoginParams;
import com.galnotra.sdk.account.interfaces.bean.ExtraInfo;
import com.galnotra.sdk.base.NotifyLifeCycle;
import com.galnotra.sdk.base.autologin.AutoLoginUtil;
import com.galnotra.sdk.base.model.AutoLoginUser;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.common.util.CommonWidgetUtils;
import com.galnotra.sdk.common.util.LLog;
import com.galnotra.sdk.common.widget.CommonToast;
import com.galnotra.sdk.common.widget.ParkDialog;
import com.galnotra.sdk.core.async.SimpleResultCallback;
import com.galnotra.sdk.special.uiless.base.CommSendBroadcast;
import com.galnotra.sdk.special.uiless.base.CommonResultHandler;

import kotlin.Unit;

/**
 * 无UI
 * 所有绑定入口触发入口
 */
@NotifyLifeCycle
public class UILessBindActivity extends UILessLoginBaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private static final String TAG = "UILessBindActivity";
    /**
     * type 0表示检测email
     */
    private int mLoginType = 0;
    /**
     * Holds the ACTION_TYPE extra, or 0 when there is no intent or no extra. It is set only in
     * onCreate and read by every branch that picks between the login-account and bind flows.
     */
    private int mActionType = 0;
    /**
     * Set by thirdLogin before authorize starts and read later by the authorize and bind
     * callbacks. A second item click while a request is pending would overwrite it.
     */
    private LoginType type;

    /**
     * Holds the session_id extra, or -1 when it is absent. It is passed unchanged to auto-login
     * params, registration and the user info page.
     */
    private int session_id;

    /**
     * Shared by every third-party bind started from thirdLogin. It relies on the type field still
     * holding the LoginType chosen for that bind.
     */
    private final SimpleResultCallback<Unit, Unit> bindCallback = new SimpleResultCallback<Unit, Unit>() {
        @Override
        public void onSuccess(Unit unit) {
            dismissLoadingDialog();
            // In action type 7 a successful bind counts as a login, so every SDK activity is
            // closed instead of moving to the user center.
            if (mActionType == 7) {
                CommSendBroadcast.getInstance().sendLoginAccountSuccessBroadcast(UILessBindActivity.this);
                finishAll();
            } else {
                CommSendBroadcast.getInstance().sendBindSuccessBroadcast(UILessBindActivity.this, type, false);
                gotoUserInfoPage();
            }
        }

        @Override
        public void onError(int code, String msg, Unit unit) {
            dismissLoadingDialog();
            // 账号已绑定 弹窗提示
            if (code == 114 || code == 12006) {
                // Codes 114 and 12006 get a dialog that the user must dismiss with its default
                // button, because it is not cancelable. Every other code goes to the common error
                // handler.
                new ParkDialog(UILessBindActivity.this).setMessage(getString(R.string.lilith_sdk_new_bind_account_dialog_content_has_bind_tips)).setDefault().setCancelable(false).show();
            }

            else {
                CommonWidgetUtils.handleCommonError(UILessBindActivity.this, code);
            }
        }
    };

    protected User mAutoLoginUser;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null) {
            mActionType = intent.getIntExtra("ACTION_TYPE", 0);
            session_id = intent.getIntExtra("session_id", -1);
        }
        iv_left_btn.setVisibility(View.GONE);
        // In action type 7 the close button is hidden, so rightBtnFunc cannot be reached from that
        // button in this flow.
        iv_right_btn.setVisibility(mActionType == 7 ? View.GONE : View.VISIBLE);
        tv_title.setText(R.string.lilith_sdk_new_bind_account);
        btn_switch.setVisibility(View.VISIBLE);

        // A missing or zero action type falls back to layout mode 2. For example, no extra gives 0
        // and initView(2), while extra 7 gives initView(7).
        initView(mActionType != 0 ? mActionType : 2);
    }

    @Override
    public void rightBtnFunc() {
        // Closes only this screen. No broadcast is sent.
        finish();
    }

    @Override
    public void skipFunc() {
        // 游客跳过弹窗
        new ParkDialog(UILessBindActivity.this).setMessage(getString(R.string.lilith_sdk_new_bind_account_dialog_content_tourist_skip_tips)).setCancelable(true).
                setPositiveBtn(getString(R.string.lilith_sdk_new_confirm), (dialog) -> {
                    if(dialog!=null) {
                        dialog.dismiss();
                    }
                    // Confirming the skip goes to the user center, and gotoUserInfoPage also
                    // finishes this screen.
                    gotoUserInfoPage();
                }
        ).setNegativeBtn(getString(R.string.lilith_sdk_hint_cancel), (dialog) -> {
            if(dialog!=null) {
                dialog.dismiss();
            }
        }).show();
    }

    @Override
    public void loginFunc() {
        String email = et_account.getText().toString().trim();
        // This is a minimal email check: any non-empty trimmed text containing '@' passes. "a@"
        // passes, and "abc" shows the input error toast.
        if (TextUtils.isEmpty(email) || !email.contains("@")) {
            showToast(R.string.lilith_sdk_input_email_number_error);
            return;
        }
        sendCheckAccountRequest();
    }

    @Override
    public void switchFunc() {
        ParkDialog parkDialog = new ParkDialog(UILessBindActivity.this);
        parkDialog.setMessage(getString(R.string.lilith_sdk_new_bind_account_dialog_content_tourist_tips)).setCancelable(true).
                setPositiveBtn(getString(R.string.lilith_sdk_new_confirm), (dialog) -> {
                    if(dialog!=null) {
                        dialog.dismiss();
                    }
                    LLog.reportTraceLog(TAG,"switch account clicked in bind");
                    // The final true argument and the title string come from this screen. The
                    // result listener decides the outcome: a stored auto-login user is logged in
                    // here, and both other results open the switch page.
                    AutoLoginUtil.INSTANCE.showAutoLoginDialog(UILessBindActivity.this, getString(R.string.lilith_sdk_new_login), true, new AutoLoginUtil.onAutoLoginResultListener() {
                        @Override
                        public void onSuccess(AutoLoginUser autoLoginUser) {
                            showLoadingDialog(getString(R.string.lilith_sdk_abroad_connecting));
                            // A new User is built from the stored auto-login user's uid, token and
                            // login type. The name is copied separately and the whole object is
                            // kept in mAutoLoginUser.
                            mAutoLoginUser = new User(autoLoginUser.getAppUid(), autoLoginUser.getAppToken(), autoLoginUser.getLoginType());
                            mAutoLoginUser.setName(autoLoginUser.getName());
                            autoLogin(mAutoLoginUser);
                        }

                        @Override
                        public void shouldLogin() {
                            gotoSwitchPage();
                        }

                        @Override
                        public void onFail() {
                            gotoSwitchPage();
                        }
                    });
                }).setNegativeBtn(getString(R.string.lilith_sdk_hint_cancel), (dialog) -> {
            if(dialog!=null) {
                dialog.dismiss();
            }
        }).show();
    }

    /**
     * Opens the switch page without finishing this one. Action type 7 becomes 10 and every other
     * value becomes 3, so the switch page knows which flow it came from.
     */
    final void gotoSwitchPage() {
        Intent intent = new Intent(UILessBindActivity.this, UILessSwitchActivity.class);
        if (mActionType == 7) {
            intent.putExtra("ACTION_TYPE", 10);
        } else {
            intent.putExtra("ACTION_TYPE", 3);
        }
        startActivity(intent);
    }

    protected void autoLogin(User user) {
        AutoLoginParams params = new AbroadAutoLoginParams();
        params.setSessionId(session_id);
        // With a null user the params carry only the session id.
        if (user != null) {
            params.setUser(user);
        }
        AccountServiceFactory.getInstance().loginOrRegister(this, params, new SimpleResultCallback<User, ExtraInfo>() {

            @Override
            public void onSuccess(User user) {
                // The loading dialog is not dismissed here, because finishAll closes the
                // activities.
                CommSendBroadcast.getInstance().sendLoginAccountSuccessBroadcast(UILessBindActivity.this);
                finishAll();
            }

            @Override
            public void onError(int code, String msg, ExtraInfo extraInfo) {
                dismissLoadingDialog();
                // CommonResultHandler handles the error first. When it does not, codes -2, 113 and
                // 11025 are ignored and only the loading dialog closes. Any other code shows the
                // common error.
                if (!CommonResultHandler.handleAutoAndQuickLoginFail(UILessBindActivity.this, code, false)) {
                    if (code != -2
                            && code != 113
                            && code != 11025) {
                        CommonWidgetUtils.handleCommonError(UILessBindActivity.this, code);
                    }
                }

            }
        });

    }

    /**
     * 跳转用户中心
     */
    private void gotoUserInfoPage() {
        Intent gotoUserInfo = new Intent(UILessBindActivity.this, UILessUserInfoActivity.class);
        gotoUserInfo.putExtra("session_id", session_id);
        startActivity(gotoUserInfo);
        // This screen finishes so that going back from the user center does not return to the bind
        // page.
        finish();
    }

    private void sendCheckAccountRequest() {
        String email = et_account.getText().toString().trim();
        if (TextUtils.isEmpty(email) || !email.contains("@")) {
            showToast(R.string.lilith_sdk_input_email_number_error);
            return;
        }
        // Marks the check as an email check. The value is passed to the register page as the
        // "type" extra.
        mLoginType = 0;//0表示邮箱
        showLoadingDialog(getString(R.string.lilith_sdk_abroad_connecting));
        // The loading dialog stays up until checkAccountSuccess or checkAccountFail dismisses it.
        AccountServiceFactory.getInstance().checkAccount(email, new SimpleResultCallback<CheckAccountResult, Unit>() {
            @Override
            public void onSuccess(CheckAccountResult result) {
                checkAccountSuccess(result.getHasUid());
            }

            @Override
            public void onError(int code, String msg, Unit unit) {
                checkAccountFail(code);
            }
        });
    }

    private void checkAccountFail(int code) {
        dismissLoadingDialog();
        try {
            // Code 903 is sent to registration, just like a successful check that returns no uid.
            // Any exception while handling the code falls back to a connection error message.
            if (code == 903){
                goToRegister();
            }else {
                CommonWidgetUtils.handleCommonError(this, code);
            }
        } catch (Exception e) {
            CommonWidgetUtils.handleCommonError(this,code, this.getResources().getString(R.string.lilith_sdk_err_connection), null);
            e.printStackTrace();
        }
    }

    private void checkAccountSuccess(boolean hasUid) {
        dismissLoadingDialog();
        try {
            // A true hasUid only shows a centered toast and stays on this screen. A false value
            // opens registration.
            if (hasUid) {
                CommonToast.makeCommonText(this,
                        this.getString(R.string.lilith_sdk_new_bind_account_dialog_content_has_bind_tips), Toast.LENGTH_LONG).showAtCenter();
            } else {
                goToRegister();
            }
        } catch (Exception e) {
            showToast(this.getResources().getString(R.string.lilith_sdk_err_connection, String.valueOf(10021013)));
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Closes any loading dialog left open after returning from the register or switch page,
        // which were started without finishing this screen.
        dismissLoadingDialog();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // 游客跳过
        int type = parent.getAdapter().getItemViewType(position);
        if (type == -2) {
            skipFunc();
        }

        else {
            try {
                Object object = view.getTag();
                // The row view's tag must be a boxed int key. A missing or non-Integer tag throws
                // in thirdLogin, and the catch here only prints the stack trace.
                thirdLogin(object);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void thirdLogin(Object keyObj) {
        // Unboxing cast: a null tag throws NullPointerException and any other type throws
        // ClassCastException. Both reach onItemClick's catch.
        int key = (int)keyObj;
        switch (key) {
            case 2: //FB
                type = LoginType.TYPE_FACEBOOK_LOGIN;
                break;
            case 9://GOOGLE
                type = LoginType.TYPE_GOOGLE_LOGIN;
                break;
            case 10://LINE
                type = LoginType.TYPE_LINE_LOGIN;
                break;
            case 15://TIKTOK
                type = LoginType.TYPE_TIKTOK_LOGIN;
                break;
            case 11://TWITTER
                type = LoginType.TYPE_TWITTER_LOGIN;
                break;
            case 16://STEAM
                type = LoginType.TYPE_STEAM_LOGIN;
                break;
            // Unknown keys return before the loading dialog is shown, so nothing is started. For
            // example, key 9 sets TYPE_GOOGLE_LOGIN and continues to authorize.
            default:
                LLog.d("UILessUserInfoActivity", "type wrong");
                return;
        }
        showLoadingDialog(getString(R.string.lilith_sdk_abroad_connecting));
        AccountServiceFactory.getInstance().authorize(UILessBindActivity.this, type, new SimpleResultCallback<AuthorizationParams, Unit>() {
            @Override
            public void onSuccess(AuthorizationParams authorizationParams) {
                // The authorization result is wrapped with the chosen type and passed to bind,
                // whose result goes to bindCallback.
                ThirdAbroadParams params = new ThirdAbroadParams(type, authorizationParams);
                AccountServiceFactory.getInstance().bind(UILessBindActivity.this, params, bindCallback);
            }

            @Override
            public void onError(int code, String msg, Unit unit) {
                // An authorization error only closes the loading dialog. No message is shown.
                dismissLoadingDialog();
            }
        });
    }

    private void goToRegister() {
        // Registration opens on top without finishing this screen. onResume later clears any
        // loading dialog when the user comes back.
        LLog.reportTraceLog(TAG,"bind new account " + mActionType);
        Intent intent = new Intent(UILessBindActivity.this, UILessRegisterActivity.class);
        intent.putExtra("type", mLoginType);
        if (mActionType == 7) {
            // Action type 7 is passed on as-is, and every other value becomes 2 for the register
            // page.
            intent.putExtra("ACTION_TYPE", 7);
        } else {
            intent.putExtra("ACTION_TYPE", 2);
        }
        // The "phone" extra carries the field's text without trimming, unlike the trimmed value
        // used for the check.
        intent.putExtra("phone", et_account.getText().toString());
        intent.putExtra("need_show_receive_news", true);
        intent.putExtra("session_id", session_id);
        startActivity(intent);
    }

    @Override
    public boolean getIsFullScreen() {
        return true;
    }

    @Override
    public boolean getIsHiddenTitleView() {
        return true;
    }

}
