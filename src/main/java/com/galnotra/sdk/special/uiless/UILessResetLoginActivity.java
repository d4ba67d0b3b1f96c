/*
 * Resets the login for the current user's bound email. It sends a code to the address shown, takes
 * the typed code, asks for confirmation and then calls resetLogin. onCreate needs a current user
 * and puts the bound email into tv_account, which both the code request and the reset request read
 * back as the account. The resend countdown uses the shared AttrHolder and ticks through one
 * Runnable on the ThreadManager UI handler, removed in onDestroy. A successful reset sends the
 * switch-account broadcast and calls BaseActivity.finishAll.
 */
package com.galnotra.sdk.special.uiless;

import android.app.AlertDialog;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnotra.sdk.R;
import com.galnotra.sdk.account.AccountServiceFactory;
import com.galnotra.sdk.account.abroad.bean.AbroadResetAccountParams;
import com.galnotra.sdk.account.interfaces.bean.ExtraInfo;
import com.galnotra.sdk.base.BaseActivity;
import com.galnotra.sdk.base.NotifyLifeCycle;
import com.galnotra.sdk.base.SDKRuntime;
import com.galnotra.sdk.base.activity.BaseDialogActivity;
import com.galnotra.sdk.base.listener.SingleClickListener;
import com.galnotra.sdk.base.manager.ManagerCenter;
import com.galnotra.sdk.base.manager.ThreadManager;
import com.galnotra.sdk.base.manager.UserManager;
import com.galnotra.sdk.base.model.AttrHolder;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.common.callback.CommonDialogCallback;
import com.galnotra.sdk.common.error.ResetLoginError;
import com.galnotra.sdk.common.error.SendCodeError;
import com.galnotra.sdk.common.util.CommonWidgetUtils;
import com.galnotra.sdk.common.util.LLog;
import com.galnotra.sdk.common.widget.ParkDialog;
import com.galnotra.sdk.core.async.SimpleResultCallback;
import com.galnotra.sdk.special.uiless.base.CommSendBroadcast;

import kotlin.Unit;

/**
 * 重置登录账号页面
 */
@NotifyLifeCycle
public class UILessResetLoginActivity extends BaseDialogActivity implements  View.OnClickListener, TextWatcher{

    private static final String TAG = "UILessResetLoginActivity";

    /**
     * Holds the account that both requests read. It stays empty when the user has no bound email,
     * and then each request stops at its email check.
     */
    private TextView tv_account;
    private TextView tv_acquire;
    private EditText et_code;
    private Button btn_next;

    /**
     * A single Runnable instance, so removeCallbacks in onDestroy can remove exactly this
     * activity's ticks from the shared UI handler.
     */
    private final Runnable countDownTask = () -> countDown();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (isLandScape()) {
            setContentView(R.layout.lilith_park_sdk_uiless_reset_landscape);
            doNotchHandler(Configuration.ORIENTATION_LANDSCAPE);
        } else {
            setContentView(R.layout.lilith_park_sdk_uiless_reset_portrait);
            doNotchHandler(Configuration.ORIENTATION_PORTRAIT);
        }

        UserManager mUserManager = (UserManager) SDKRuntime.getInstance().getManager(ManagerCenter.USER_MANAGER);
        User user = mUserManager.getCurrentUser();

        // Returning here, after the layout is set, leaves every view field null and sends no code.
        if(user == null) {
            return;
        }

        TextView tv_title = findViewById(R.id.tv_common_title_context);
        ImageView img_left = findViewById(R.id.iv_common_title_left_btn);
        tv_title.setText(getString(R.string.lilith_sdk_new_reset_account));
        img_left.setVisibility(View.VISIBLE);
        img_left.setOnClickListener(new SingleClickListener(this));

        TextView tv_tip = findViewById(R.id.tv_code_cannot_receive);
        tv_account = findViewById(R.id.tv_lilith_park_abroad_reset_account);
        tv_acquire = findViewById(R.id.tv_lilith_park_abroad_reset_count_down);
        et_code = findViewById(R.id.et_lilith_park_abroad_reset_email);
        btn_next = findViewById(R.id.btn_lilith_park_abroad_reset_next);

        tv_tip.setOnClickListener(new SingleClickListener(this));
        tv_acquire.setOnClickListener(new SingleClickListener(this));
        btn_next.setOnClickListener(new SingleClickListener(this));

        // The bound email is shown only when non-empty; otherwise the layout's own text for this
        // view stays.
        if(!TextUtils.isEmpty(user.userInfo.getBindEmail())) {
            tv_account.setText(user.userInfo.getBindEmail());
        }

        et_code.addTextChangedListener(this);

        // Each creation sends a code, because sendCode always resets the shared countdown.
        sendCode();
    }

    @Override
    public void onClick(View v) {
        // The next button opens a confirmation dialog; the reset request is sent only from its
        // positive button.
        if(v.getId() == R.id.btn_lilith_park_abroad_reset_next) {
            alert();
        } else if (v.getId() == R.id.iv_common_title_left_btn) {
            finish();
        } else if (v.getId() == R.id.tv_lilith_park_abroad_reset_count_down) {
            sendCode();
        } else if (v.getId() == R.id.tv_code_cannot_receive) {
            String dialogMsg = getString(R.string.lilith_park_sdk_email_not_receive_step_0) + "\n" +
                    getString(R.string.lilith_park_sdk_email_not_receive_step_1) + "\n" +
                    getString(R.string.lilith_park_sdk_email_not_receive_step_2) + "\n" +
                    getString(R.string.lilith_park_sdk_email_not_receive_step_3) + "\n" +
                    getString(R.string.lilith_park_sdk_email_not_receive_step_4) + "\n";
            new ParkDialog(this).setMessage(dialogMsg).setDefault().show();
        }
    }

    /**
     * ask for confirmation before resetting the login
     */
    private void alert() {
        // The positive button dismisses the dialog and then sends the reset; the negative button
        // only dismisses. Both check the dialog for null first.
        new ParkDialog(this)
                .setMessage(getString(R.string.lilith_sdk_new_reset_pass_for_other_mobile))
                .setPositiveBtn(getString(R.string.lilith_sdk_new_confirm), new CommonDialogCallback() {
                    @Override
                    public void onResult(AlertDialog dialog) {
                        if(dialog!= null) {
                            dialog.dismiss();
                        }
                        sendResetLoginRequest();
                    }
                }).setNegativeBtn(getString(R.string.lilith_sdk_hint_cancel), new CommonDialogCallback() {
                    @Override
                    public void onResult(AlertDialog dialog) {
                        if(dialog != null) {
                            dialog.dismiss();
                        }
                    }
                }).show();
    }

    /**
     * Always resets the countdown before the email check, so each call sends a new request. A tap
     * reaches here only while the label is enabled, which countDown allows only after the
     * countdown has run out.
     */
    private void sendCode() {
        tv_acquire.setEnabled(false);

        AttrHolder.getInstance().reset();

        String account = tv_account.getText().toString().trim();
        // When this check fails, tv_acquire stays disabled from the first line.
        if(TextUtils.isEmpty(account) || !account.contains("@")) {
            showToast(R.string.lilith_sdk_input_email_number_error);
            return;
        }

        showLoadingDialog(getString(R.string.lilith_sdk_abroad_connecting));

        // A success starts the full countdown and an error the short one; both then call countDown
        // to update the label.
        AccountServiceFactory.getInstance().sendEmailCode(account, new SimpleResultCallback<Unit, Unit>() {
            @Override
            public void onSuccess(Unit object) {
                try {
                    dismissLoadingDialog();

                    AttrHolder.getInstance().startCountDown();
                    countDown();
                }catch(Exception e){
                    // A throw while starting the countdown shows the generic send failure with
                    // result code 0 and no error type.
                    CommonWidgetUtils.handleCommonError(UILessResetLoginActivity.this,0,getResources().getString(R.string.lilith_sdk_send_captcha_fail),null);
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(int resultCode, String reason, Unit data) {
                dismissLoadingDialog();
                CommonWidgetUtils.handleCommonError(UILessResetLoginActivity.this, resultCode, getResources().getString(R.string.lilith_sdk_send_captcha_fail), SendCodeError.INSTANCE);
                AttrHolder.getInstance().startCountDownShort();
                countDown();
            }
        });
    }

    /**
     * do reset
     */
    private void sendResetLoginRequest(){
        // Exceptions while building or sending the request are only printed; the screen stays
        // open.
        try {
            String account = tv_account.getText().toString().trim();
            if (TextUtils.isEmpty(account) || !account.contains("@")) {
                showToast(R.string.lilith_sdk_input_email_number_error);
                return;
            }

            String code = et_code.getText().toString().trim();
            showLoadingDialog(getString(R.string.lilith_sdk_abroad_connecting));

            AbroadResetAccountParams params = new AbroadResetAccountParams();
            params.setAccount(account);
            params.setCode(code);

            // On success it shows a toast, broadcasts a switch-account success and calls
            // BaseActivity.finishAll. On error it reports through ResetLoginError and stays, so
            // the user can fix the code and confirm again.
            AccountServiceFactory.getInstance().resetLogin(this, params, new SimpleResultCallback<User, ExtraInfo>() {
                @Override
                public void onSuccess(User user) {
                    dismissLoadingDialog();
                    LLog.reportTraceLog(TAG, "=== onResLoginSuccess ===");
                    showToast(R.string.lilith_sdk_new_reset_account_success);
                    CommSendBroadcast.getInstance().sendSwitchAccountSuccessBroadcast(UILessResetLoginActivity.this);
                    BaseActivity.finishAll();
                }

                @Override
                public void onError(int resultCode, String reason, ExtraInfo data) {
                    dismissLoadingDialog();
                    LLog.reportTraceLog(TAG, "=== onResLoginFail === " + resultCode);
                    CommonWidgetUtils.handleCommonError(UILessResetLoginActivity.this, resultCode, ResetLoginError.INSTANCE);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Same rule as the register screen: whole seconds from AttrHolder, e.g. 30999 ms shows 30".
     * Below 1000 ms it shows the resend text and enables the label.
     */
    private void countDown() {
        long countDownInSecs = AttrHolder.getInstance().getCountDownInMillis() / 1000;
        if (countDownInSecs <= 0) {
            tv_acquire.setEnabled(true);
            tv_acquire.setText(R.string.lilith_sdk_new_resend_verification_code);
        } else {
            tv_acquire.setEnabled(false);
            tv_acquire.setText(countDownInSecs + "\"");
            // Posting the shared countDownTask, not a new lambda, is what lets onDestroy remove it
            // by identity.
            ThreadManager.getUIHandler().postDelayed(countDownTask, 1000);
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Closes any loading dialog when the screen is paused; the request callbacks also dismiss
        // it when they arrive.
        dismissLoadingDialog();
    }

    @Override
    protected void onDestroy() {
        // Ticks are removed before super.onDestroy so none runs against a destroyed activity.
        ThreadManager.getUIHandler().removeCallbacks(countDownTask);
        super.onDestroy();
    }

    /**
     * Takes a View so it fits the onClick handler signature; it finishes the screen like the title
     * back button.
     */
    public void onBackAction(View view) {
        finish();
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Any non-empty input, even spaces only, enables the button; the request sends the trimmed
        // code.
        btn_next.setEnabled(!TextUtils.isEmpty(s));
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
