/*
 * Runs a dialog-style screen that sends a verification code to the email account passed in the
 * launching intent, takes that code and a new password, submits them, and then logs in with the
 * new password. onCreate picks a layout by orientation, wires the views to this class's click and
 * text listeners, and sends the first code right away. sendCode and countDown share the countdown
 * held by the AttrHolder singleton, and countDown reposts itself every second until that countdown
 * runs out or onDestroy removes it. Confirming calls setPass, whose success leads to refreshLogin,
 * which on success broadcasts the login and finishes all activities.
 */
package com.galnotra.sdk.special.uiless;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galnotra.sdk.R;
import com.galnotra.sdk.account.AccountServiceFactory;
import com.galnotra.sdk.account.abroad.bean.EmailLoginParams;
import com.galnotra.sdk.account.abroad.bean.PassParams;
import com.galnotra.sdk.account.abroad.bean.PassResult;
import com.galnotra.sdk.account.interfaces.bean.ExtraInfo;
import com.galnotra.sdk.base.BaseActivity;
import com.galnotra.sdk.base.NotifyLifeCycle;
import com.galnotra.sdk.base.activity.BaseDialogActivity;
import com.galnotra.sdk.base.listener.SingleClickListener;
import com.galnotra.sdk.base.manager.ThreadManager;
import com.galnotra.sdk.base.model.AttrHolder;
import com.galnotra.sdk.base.model.SpanDialogText;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.common.error.SendCodeError;
import com.galnotra.sdk.common.util.CommonWidgetUtils;
import com.galnotra.sdk.common.util.ParamsUtils;
import com.galnotra.sdk.common.widget.ParkDialog;
import com.galnotra.sdk.core.async.SimpleResultCallback;
import com.galnotra.sdk.special.uiless.base.CommSendBroadcast;
import com.galnotra.sdk.special.uiless.base.CommonResultHandler;

import kotlin.Unit;

/**
 * The activity is its own TextWatcher for both input fields and its own click handler, with clicks
 * passed through SingleClickListener into onClick.
 */
@NotifyLifeCycle
public class UILessSetPasswordsActivity extends BaseDialogActivity implements TextWatcher, View.OnClickListener {

    private static final String TAG = "UILessSetPasswords";
    private EditText et_pwd;
    private Button btn_confirm;
    private EditText et_code;
    private TextView icon_see;
    /**
     * Whether the password is shown in plain text; it starts false to match the masked input type
     * set in onCreate and is flipped only by setPasswordVisible.
     */
    private boolean isVisible = false;
    private TextView tv_get_code;
    private LinearLayout ll_pwd;
    /**
     * Trimmed "account" extra from the intent; sendCode asks for a code only when this is
     * non-empty and contains "@".
     */
    private String mAccount;
    private String mToken;
    /**
     * One Runnable instance is kept so the reference posted in countDown is the same one onDestroy
     * removes; a fresh method reference each time could not be matched for removal.
     */
    private final Runnable mCountDownRunnable = this::countDown;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(isLandScape()){
            setContentView(R.layout.lilith_park_sdk_uiless_set_and_forget_pwd_landscape);
            doNotchHandler(Configuration.ORIENTATION_LANDSCAPE);
        }else{
            setContentView(R.layout.lilith_park_sdk_uiless_set_and_forget_pwd_portrait);
            doNotchHandler(Configuration.ORIENTATION_PORTRAIT);
        }
        try {
            Intent intent = getIntent();
            if (intent != null) {
                // If the extra is missing, getStringExtra returns null and trim throws; the catch
                // below swallows it, mAccount stays null, and sendCode then shows the
                // invalid-email toast.
                mAccount = intent.getStringExtra("account").trim();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        final TextView tvTitleContext = (TextView) findViewById(R.id.tv_common_title_context);
        final ImageView ivTitleBackBtn = (ImageView) findViewById(R.id.iv_common_title_left_btn);

        tvTitleContext.setText(getString(R.string.lilith_sdk_new_set_pass));
        ivTitleBackBtn.setVisibility(View.VISIBLE);
        ivTitleBackBtn.setOnClickListener(this);

        TextView tv_code_cannot_receive = findViewById(R.id.tv_code_cannot_receive);
        TextView tv_lilith_park_abroad_setpwd_title = findViewById(R.id.tv_lilith_park_abroad_setpwd_title);
        TextView forgetSpecialAlert = findViewById(R.id.tv_lilith_park_abroad_setpwd_special_alert);
        et_code = findViewById(R.id.et_lilith_park_abroad_setpwd_email);

        tv_get_code = findViewById(R.id.tv_lilith_park_abroad_setpwd_count_down);
        et_pwd = findViewById(R.id.et_lilith_park_abroad_common_login_pwd);
        ll_pwd = findViewById(R.id.ll_lilith_park_abroad_common_login_pwd);

        RelativeLayout ll_see = findViewById(R.id.rl_lilith_park_abroad_common_login_see);
        icon_see = findViewById(R.id.icon_see);
        btn_confirm = findViewById(R.id.btn_lilith_park_abroad_setpwd_next);

        ll_pwd.setVisibility(View.VISIBLE);
        et_pwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        tv_code_cannot_receive.setOnClickListener(new SingleClickListener(this));
        tv_get_code.setOnClickListener(new SingleClickListener(this));
        ll_see.setOnClickListener(new SingleClickListener(this));
        btn_confirm.setOnClickListener(new SingleClickListener(this));
        et_code.addTextChangedListener(this);
        et_pwd.addTextChangedListener(this);
        // The heading names the address the code is sent to.
        tv_lilith_park_abroad_setpwd_title.setText(getString(R.string.lilith_sdk_new_verification_code_send, mAccount));

        String TC = getResources().getString(R.string.lilith_sdk_abroad_special_characters);
        forgetSpecialAlert.append(new SpanDialogText(TC,TC, getString(R.string.lilith_sdk_abroad_special_characters_list))
                .setOnClickText(this));
        // Without LinkMovementMethod, taps on the clickable span appended above would not reach
        // it.
        forgetSpecialAlert.setMovementMethod(LinkMovementMethod.getInstance());
        // The first code is requested as soon as the screen opens, so the user does not have to
        // tap resend.
        sendCode();
    }

    private void setPasswordVisible(boolean value) {
        // The text is saved before the input type changes and then written back with the cursor
        // moved to the end. Because the trimmed value is written back, toggling also removes
        // leading and trailing spaces, so "  ab " becomes "ab".
        String pass = et_pwd.getText().toString().trim();
        if (value) {
            icon_see.setBackground(getResources().getDrawable(R.drawable.lilith_sdk_sp_uiless_new_visible_passwords));
            et_pwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        } else {
            icon_see.setBackground(getResources().getDrawable(R.drawable.lilith_sdk_sp_uiless_new_invisible_passwords));
            et_pwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
        isVisible = value;
        if (!TextUtils.isEmpty(pass)) {
            et_pwd.setText(pass);
            et_pwd.setSelection(pass.length());
        }

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_lilith_park_abroad_setpwd_next) {
            setPass();
        } else if (id == R.id.rl_lilith_park_abroad_common_login_see) {
            setPasswordVisible(!isVisible);
        } else if (id == R.id.iv_common_title_left_btn) {
            finish();
        } else if (id == R.id.tv_lilith_park_abroad_setpwd_count_down) {
            sendCode();
        } else if (id == R.id.tv_code_cannot_receive) {
            // Builds five newline-separated help steps for a user who got no email and shows them
            // in a ParkDialog.
            String desc = getString(R.string.lilith_park_sdk_email_not_receive_step_0)
                    + "\n"
                    + getString(R.string.lilith_park_sdk_email_not_receive_step_1)
                    + "\n"
                    + getString(R.string.lilith_park_sdk_email_not_receive_step_2)
                    + "\n"
                    + getString(R.string.lilith_park_sdk_email_not_receive_step_3)
                    + "\n"
                    + getString(R.string.lilith_park_sdk_email_not_receive_step_4)
                    + "\n";
            new ParkDialog(this).setMessage(desc).setDefault().show();
        }
    }


    private void sendCode() {
        // The resend control is disabled before the request so it cannot be tapped again while the
        // request is pending; countDown enables it once the countdown reaches zero.
        tv_get_code.setEnabled(false);
        // Resets the shared countdown so any earlier countdown does not carry over into this
        // request.
        AttrHolder.getInstance().reset();
        if (!TextUtils.isEmpty(mAccount) && mAccount.contains("@")) {
            showLoadingDialog(getString(R.string.lilith_sdk_abroad_connecting));
            AccountServiceFactory.getInstance().sendEmailCode(mAccount, new SimpleResultCallback<Unit, Unit>() {
                @Override
                public void onSuccess(Unit unit) {
                    try {
                        dismissLoadingDialog();
                        // A successful send starts the full countdown, and countDown then starts
                        // the per-second display loop.
                        AttrHolder.getInstance().startCountDown();
                        countDown();
                    } catch (Exception e) {
                        // If anything in the success path throws, the user sees the generic
                        // send-failure message.
                        CommonWidgetUtils.handleCommonError(
                                UILessSetPasswordsActivity.this,
                                0, getResources().getString(R.string.lilith_sdk_send_captcha_fail),
                                null);
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(int Code, String message, Unit unit) {
                    dismissLoadingDialog();
                    CommonWidgetUtils.handleCommonError(UILessSetPasswordsActivity.this, Code, getResources().getString(R.string.lilith_sdk_send_captcha_fail), SendCodeError.INSTANCE);
                    // A failed send still starts a countdown, the short variant, so the resend
                    // control becomes usable again after it ends.
                    AttrHolder.getInstance().startCountDownShort();
                    countDown();
                }
            });
        } else {
            showToast(R.string.lilith_sdk_input_email_number_error);
        }
    }


    private void setPass() {
        // Only the password is checked locally. The code is trimmed, so a code field holding only
        // spaces passes the button check in afterTextChanged and is sent as an empty string.
        final String password = et_pwd.getText().toString().trim();
        final String code = et_code.getText().toString().trim();

        if (!ParamsUtils.isValidPassword(password)) {
            showToast(R.string.lilith_sdk_password_format_error);
            return;
        }
        showLoadingDialog(getString(R.string.lilith_sdk_abroad_connecting));
        // The account, the code and the new password go to the service together; nothing changes
        // locally until a callback runs.
        AccountServiceFactory.getInstance().setPwd(this, new PassParams(mAccount, code, password), new SimpleResultCallback<PassResult, Unit>() {
            @Override
            public void onSuccess(PassResult passResult) {
                dismissLoadingDialog();
                // After the password is set, the same account is logged in with it straight away.
                refreshLogin();
            }

            @Override
            public void onError(int errorCode, String errorDesc, Unit extraInfo) {
                dismissLoadingDialog();
                CommonWidgetUtils.handleCommonError(
                        UILessSetPasswordsActivity.this,
                        errorCode, getResources().getString(R.string.lilith_sdk_verify_fail),
                        null);

            }
        });

    }

    private void refreshLogin() {
        // The password is read again from the field instead of being passed in from setPass.
        final String pass = et_pwd.getText().toString().trim();
        final String emailName = mAccount;
        showLoadingDialog(getString(R.string.lilith_sdk_abroad_connecting));
        EmailLoginParams params = new EmailLoginParams();
        params.setAccount(emailName);
        params.setPassword(pass);
        AccountServiceFactory.getInstance().loginOrRegister(this, params, new SimpleResultCallback<User, ExtraInfo>() {
            @Override
            public void onSuccess(User user) {
                dismissLoadingDialog();
                CommSendBroadcast.getInstance().sendLoginAccountSuccessBroadcast(UILessSetPasswordsActivity.this);
                // On login success the screen and every other BaseActivity are closed, after the
                // success broadcast has been sent.
                BaseActivity.finishAll();
            }

            @Override
            public void onError(int errorCode, String errorDesc, ExtraInfo userExtraInfo) {
                dismissLoadingDialog();
                // Login failure goes to the shared handler and this screen stays open.
                CommonResultHandler.handleCommonLoginFail(UILessSetPasswordsActivity.this, errorCode);
            }
        });

    }

    private void countDown() {
        // Integer division truncates: 4500 ms remaining shows as 4, and 900 ms gives 0, which
        // enables resend even though some time is left.
        long countDownSecond = AttrHolder.getInstance().getCountDownInMillis() / 1000;
        if (countDownSecond <= 0) {
            tv_get_code.setEnabled(true);
            tv_get_code.setText(R.string.lilith_sdk_new_resend_verification_code);
            return;
        } else {
            tv_get_code.setEnabled(false);
            // Shows the whole seconds followed by a double-quote mark, for example 59".
            tv_get_code.setText(countDownSecond + "\"");
        }
        // Reschedules itself one second later; the loop ends only when the return above is reached
        // or onDestroy removes the callback.
        ThreadManager.getUIHandler().postDelayed(mCountDownRunnable, 1000);
    }

    @Override
    protected void onDestroy() {
        // Removing the pending callback first stops countDown from updating views after the
        // activity is destroyed.
        ThreadManager.getUIHandler().removeCallbacks(mCountDownRunnable);
        super.onDestroy();
    }


    @Override
    public boolean getIsFullScreen() {
        return true;
    }

    @Override
    public boolean getIsHiddenTitleView() {
        return true;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {


    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable edit) {
        // Confirm is enabled only when both fields hold text, checked untrimmed, so a single space
        // counts as input.
        btn_confirm.setEnabled(!TextUtils.isEmpty(et_code.getText().toString()) && !TextUtils.isEmpty(et_pwd.getText().toString()));
    }

}
