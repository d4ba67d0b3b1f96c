/*
 * Screen for resetting a forgotten email password and then logging straight in. It reads
 * ACTION_TYPE, session_id and the trimmed "phone" extra, and requests an email code on open. A
 * resend countdown is kept in AttrHolder, and countDown redraws it every second on the UI handler.
 * Confirm checks the new password's format and calls forgetPwd with account, code and password. On
 * success it calls loginOrRegister with the same password and session id, then broadcasts the
 * result and logs the session end.
 */
package com.galnotra.sdk.special.uiless;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galnotra.sdk.R;
import com.galnotra.sdk.account.AccountServiceFactory;
import com.galnotra.sdk.account.abroad.bean.EmailLoginParams;
import com.galnotra.sdk.account.abroad.bean.PassParams;
import com.galnotra.sdk.account.abroad.bean.PassResult;
import com.galnotra.sdk.account.interfaces.bean.ExtraInfo;
import com.galnotra.sdk.base.NotifyLifeCycle;
import com.galnotra.sdk.base.activity.BaseDialogActivity;
import com.galnotra.sdk.base.listener.SingleClickListener;
import com.galnotra.sdk.base.manager.ThreadManager;
import com.galnotra.sdk.base.model.AttrHolder;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.common.error.SendCodeError;
import com.galnotra.sdk.common.util.CommonReportUtils;
import com.galnotra.sdk.common.util.CommonWidgetUtils;
import com.galnotra.sdk.common.util.ParamsUtils;
import com.galnotra.sdk.common.widget.ParkDialog;
import com.galnotra.sdk.core.async.SimpleResultCallback;
import com.galnotra.sdk.special.uiless.base.CommSendBroadcast;
import com.galnotra.sdk.special.uiless.base.CommonResultHandler;

import kotlin.Unit;

/**
 * Forgotten password of an email account (opened from the login screens with the email as
 * "phone"): sends a code, sets the new password with it, then logs in with the email and the new
 * password and reports the login as the opening screen would (ACTION_TYPE 3 a switch, else a login).
 */
@NotifyLifeCycle
public class UILessForgetPassActivity extends BaseDialogActivity implements TextWatcher, View.OnClickListener {

    private EditText et_pwd;
    private EditText et_code;
    private TextView icon_see;
    private TextView tv_get_code;
    private Button btn_confirm;
    /**
     * Tracks whether the password shows in clear text; it starts false to match the masked input
     * type set in onCreate.
     */
    private boolean isVisible = false;

    private String mAccount;
    /**
     * Defaults to 0 when the extra is missing, and only the value 3 changes which broadcast
     * follows a login.
     */
    private int mActionType;
    /**
     * Defaults to -1 without the extra, and is passed both to the login params and to both
     * session-end logs.
     */
    private int session_id;
    /**
     * One fixed Runnable instance, so onDestroy can remove exactly the callback that countDown
     * posts.
     */
    private final Runnable countDownRunnable = this::countDown;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isLandScape()) {
            setContentView(R.layout.lilith_park_sdk_uiless_set_and_forget_pwd_landscape);
            doNotchHandler(Configuration.ORIENTATION_LANDSCAPE);
        } else {
            setContentView(R.layout.lilith_park_sdk_uiless_set_and_forget_pwd_portrait);
            doNotchHandler(Configuration.ORIENTATION_PORTRAIT);
        }
        Intent intent = getIntent();
        if (intent != null) {
            mActionType = intent.getIntExtra("ACTION_TYPE", 0);
            session_id = intent.getIntExtra("session_id", -1);
            // An empty or missing "phone" extra leaves mAccount null. The sendCode call at the end
            // of onCreate then shows the email error instead of sending.
            if (!TextUtils.isEmpty(intent.getStringExtra("phone"))) {
                mAccount = intent.getStringExtra("phone").trim();
            }
        }

        TextView tvTitle = findViewById(R.id.tv_common_title_context);
        ImageView ivBack = findViewById(R.id.iv_common_title_left_btn);
        tvTitle.setText(getString(R.string.lilith_sdk_uiless_forget_title));
        ivBack.setVisibility(View.VISIBLE);
        ivBack.setOnClickListener(new SingleClickListener(this));

        TextView tvCannotReceive = findViewById(R.id.tv_code_cannot_receive);
        TextView tvSendTo = findViewById(R.id.tv_lilith_park_abroad_setpwd_title);
        et_code = findViewById(R.id.et_lilith_park_abroad_setpwd_email);
        tv_get_code = findViewById(R.id.tv_lilith_park_abroad_setpwd_count_down);
        et_pwd = findViewById(R.id.et_lilith_park_abroad_common_login_pwd);
        RelativeLayout rlSee = findViewById(R.id.rl_lilith_park_abroad_common_login_see);
        icon_see = findViewById(R.id.icon_see);
        btn_confirm = findViewById(R.id.btn_lilith_park_abroad_setpwd_next);

        findViewById(R.id.ll_lilith_park_abroad_common_login_pwd).setVisibility(View.VISIBLE);
        // The password field starts masked. setPasswordVisible switches between this variation and
        // the visible one.
        et_pwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        tvSendTo.setText(getString(R.string.lilith_sdk_new_verification_code_send, mAccount));

        tvCannotReceive.setOnClickListener(new SingleClickListener(this));
        tv_get_code.setOnClickListener(new SingleClickListener(this));
        rlSee.setOnClickListener(new SingleClickListener(this));
        btn_confirm.setOnClickListener(new SingleClickListener(this));
        et_code.addTextChangedListener(this);
        et_pwd.addTextChangedListener(this);

        // The code is requested as soon as the screen opens, and sendCode disables the resend
        // label before anything else.
        sendCode();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_lilith_park_abroad_setpwd_next) {
            resetPass();
        } else if (id == R.id.rl_lilith_park_abroad_common_login_see) {
            setPasswordVisible(!isVisible);
        } else if (id == R.id.iv_common_title_left_btn) {
            finish();
        } else if (id == R.id.tv_lilith_park_abroad_setpwd_count_down) {
            sendCode();
        } else if (id == R.id.tv_code_cannot_receive) {
            // Joins five help lines, each followed by a newline, into one dialog message.
            String desc = getString(R.string.lilith_park_sdk_email_not_receive_step_0) + "\n"
                    + getString(R.string.lilith_park_sdk_email_not_receive_step_1) + "\n"
                    + getString(R.string.lilith_park_sdk_email_not_receive_step_2) + "\n"
                    + getString(R.string.lilith_park_sdk_email_not_receive_step_3) + "\n"
                    + getString(R.string.lilith_park_sdk_email_not_receive_step_4) + "\n";
            new ParkDialog(this).setMessage(desc).setDefault().show();
        }
    }

    private void setPasswordVisible(boolean visible) {
        // The text is read before the input type changes and written back afterwards with the
        // cursor at its end; for example, "abc12" is restored with the selection at 5.
        String pass = et_pwd.getText().toString();
        if (visible) {
            icon_see.setBackground(getResources().getDrawable(R.drawable.lilith_sdk_sp_uiless_new_visible_passwords));
            et_pwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        } else {
            icon_see.setBackground(getResources().getDrawable(R.drawable.lilith_sdk_sp_uiless_new_invisible_passwords));
            et_pwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
        isVisible = visible;
        if (!pass.isEmpty()) {
            et_pwd.setText(pass);
            et_pwd.setSelection(pass.length());
        }
    }

    private void sendCode() {
        // On the invalid-email path below countDown is not called, so the label stays disabled
        // there.
        tv_get_code.setEnabled(false);
        // Resets the shared AttrHolder countdown before the request. Success then starts a full
        // countdown and failure a short one.
        AttrHolder.getInstance().reset();
        // Only the presence of "@" is checked locally; for example, "a@b" passes and the rest is
        // left to the server.
        if (TextUtils.isEmpty(mAccount) || !mAccount.contains("@")) {
            showToast(R.string.lilith_sdk_input_email_number_error);
            return;
        }
        showLoadingDialog(getString(R.string.lilith_sdk_abroad_connecting));
        AccountServiceFactory.getInstance().sendEmailCode(mAccount, new SimpleResultCallback<Unit, Unit>() {
            @Override
            public void onSuccess(Unit unit) {
                dismissLoadingDialog();
                // Starting the countdown in AttrHolder and then calling countDown once begins the
                // redraw loop that repeats every second.
                AttrHolder.getInstance().startCountDown();
                countDown();
            }

            @Override
            public void onError(int code, String message, Unit unit) {
                dismissLoadingDialog();
                CommonWidgetUtils.handleCommonError(UILessForgetPassActivity.this, code, getResources().getString(R.string.lilith_sdk_send_captcha_fail), SendCodeError.INSTANCE);
                // Even a failed send starts a short countdown, so the resend label enables itself
                // again once it runs out.
                AttrHolder.getInstance().startCountDownShort();
                countDown();
            }
        });
    }

    private void resetPass() {
        final String password = et_pwd.getText().toString().trim();
        final String code = et_code.getText().toString().trim();
        // Only the password format is checked locally; the code is sent trimmed, as entered.
        if (!ParamsUtils.isValidPassword(password)) {
            showToast(R.string.lilith_sdk_password_format_error);
            return;
        }
        showLoadingDialog(getString(R.string.lilith_sdk_abroad_connecting));
        AccountServiceFactory.getInstance().forgetPwd(this, new PassParams(mAccount, code, password), new SimpleResultCallback<PassResult, Unit>() {
            @Override
            public void onSuccess(PassResult passResult) {
                dismissLoadingDialog();
                // The password captured before the request is reused for the login, so edits made
                // in the meantime do not count.
                login(password);
            }

            @Override
            public void onError(int errorCode, String errorDesc, Unit extraInfo) {
                dismissLoadingDialog();
                CommonWidgetUtils.handleCommonError(UILessForgetPassActivity.this, errorCode, getResources().getString(R.string.lilith_sdk_verify_fail), null);
            }
        });
    }

    private void login(String password) {
        showLoadingDialog(getString(R.string.lilith_sdk_abroad_connecting));
        EmailLoginParams params = new EmailLoginParams();
        params.setAccount(mAccount);
        params.setPassword(password);
        // The intent's session id (-1 when absent) goes into the login params, and the same value
        // is given to sendSessionEndLog.
        params.setSessionId(session_id);
        AccountServiceFactory.getInstance().loginOrRegister(this, params, new SimpleResultCallback<User, ExtraInfo>() {
            @Override
            public void onSuccess(User user) {
                dismissLoadingDialog();
                // Each success sends exactly one of the two broadcasts and then logs the session
                // end with code 0; this callback does not call finish.
                if (mActionType == 3) {
                    CommSendBroadcast.getInstance().sendSwitchAccountSuccessBroadcast(UILessForgetPassActivity.this);
                } else {
                    CommSendBroadcast.getInstance().sendLoginAccountSuccessBroadcast(UILessForgetPassActivity.this);
                }
                CommonReportUtils.sendSessionEndLog(session_id, 0);
            }

            @Override
            public void onError(int errorCode, String errorDesc, ExtraInfo extraInfo) {
                dismissLoadingDialog();
                // When the shared login-fail handler returns true, no session-end log is sent;
                // otherwise the session end is logged with the error code.
                if (!CommonResultHandler.handleCommonLoginFail(UILessForgetPassActivity.this, errorCode)) {
                    CommonReportUtils.sendSessionEndLog(session_id, errorCode);
                }
            }
        });
    }

    private void countDown() {
        // Whole seconds left, truncated: 2999 ms gives 2, and anything under 1000 ms gives 0 or
        // less and enables the label again.
        long seconds = AttrHolder.getInstance().getCountDownInMillis() / 1000;
        if (seconds <= 0) {
            tv_get_code.setEnabled(true);
            tv_get_code.setText(R.string.lilith_sdk_new_resend_verification_code);
        } else {
            tv_get_code.setEnabled(false);
            // Shows the seconds followed by a double quote, as in 59", then posts itself again one
            // second later until the count reaches 0.
            tv_get_code.setText(seconds + "\"");
            ThreadManager.getUIHandler().postDelayed(countDownRunnable, 1000);
        }
    }

    @Override
    protected void onDestroy() {
        // Removing the pending countDown keeps the loop from touching this activity's views after
        // it is destroyed.
        ThreadManager.getUIHandler().removeCallbacks(countDownRunnable);
        super.onDestroy();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Enabled only while both the code and the new password hold text, checked after edits to
        // either field.
        btn_confirm.setEnabled(!TextUtils.isEmpty(et_code.getText().toString()) && !TextUtils.isEmpty(et_pwd.getText().toString()));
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
