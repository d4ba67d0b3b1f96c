/*
 * Binds an email address to the current user. The user types an address and a verification code,
 * the code request starts a resend countdown, and the next button checks the account before
 * binding. The current user is read from the UserManager once in onCreate and is needed by
 * bindAccount. The countdown state lives in the AttrHolder singleton: countDown reads the time
 * left, updates the resend label and reposts itself once a second through countDownRunnable until
 * time runs out or onDestroy removes it. A successful bind broadcasts success for the email login
 * type, opens the user info page and finishes this screen.
 */
package com.galnotra.sdk.special.uiless;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.galnotra.sdk.R;
import com.galnotra.sdk.account.AccountServiceFactory;
import com.galnotra.sdk.account.abroad.bean.CheckAccountResult;
import com.galnotra.sdk.account.abroad.bean.EmailLoginParams;
import com.galnotra.sdk.base.NotifyLifeCycle;
import com.galnotra.sdk.base.SDKRuntime;
import com.galnotra.sdk.base.activity.BaseDialogActivity;
import com.galnotra.sdk.base.listener.SingleClickListener;
import com.galnotra.sdk.base.manager.ManagerCenter;
import com.galnotra.sdk.base.manager.ThreadManager;
import com.galnotra.sdk.base.manager.UserManager;
import com.galnotra.sdk.base.model.AttrHolder;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.common.error.AccountBindError;
import com.galnotra.sdk.common.error.SendCodeError;
import com.galnotra.sdk.common.util.CommonWidgetUtils;
import com.galnotra.sdk.common.util.LLog;
import com.galnotra.sdk.common.widget.CommonToast;
import com.galnotra.sdk.common.widget.ParkDialog;
import com.galnotra.sdk.core.async.SimpleResultCallback;
import com.galnotra.sdk.special.uiless.base.CommSendBroadcast;

import kotlin.Unit;

/**
 * 绑定Email界面
 */
@NotifyLifeCycle
public class UILessBindEmailActivity extends BaseDialogActivity implements TextWatcher, View.OnClickListener {

    private static final String TAG = "UILessBindEmailActivity";

    private TextView tv_acquire;
    private Button btn_next;
    private ImageView iv_clear;
    private CheckBox cb_receive;
    private EditText et_account, et_code;

    private User user;

    /**
     * A single Runnable instance is kept so that onDestroy can remove exactly the callback that
     * countDown posts.
     */
    private final Runnable countDownRunnable = this::countDown;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Picks the landscape or portrait layout, then passes 2 or 1 to doNotchHandler to match.
        if (isLandScape()) {
            setContentView(R.layout.lilith_park_sdk_uiless_bind_email_landscape);
            doNotchHandler(2);
        } else {
            setContentView(R.layout.lilith_park_sdk_uiless_bind_email_portrait);
            doNotchHandler(1);
        }
        Intent intent = getIntent();
        int tag = 0;
        if (null != intent) {
            // The "atter_tag" extra defaults to 0. Only a value of 1 turns on the already-bound
            // check below.
            tag = intent.getIntExtra("atter_tag", 0);
        }
        user = ((UserManager) SDKRuntime.getInstance().getManager(ManagerCenter.USER_MANAGER)).getCurrentUser();
        // With no current user the method returns before any view lookup or listener setup, so the
        // screen has no click or text handling.
        if (user == null) {
            return;
        }
        // 用户已绑定email
        if (user.userInfo.containsLoginType(LoginType.parseValue(1, 0)) && tag == 1) {
            // Reports failure code 10020203 through a broadcast and closes the screen when the
            // user's login types already include the type parsed from (1, 0).
            CommSendBroadcast.getInstance().sendBindEmailFailBroadcast(UILessBindEmailActivity.this, 10020203);
            finish();
            return;
        }
        TextView titleContent = (TextView) this.findViewById(R.id.tv_common_title_context);
        ImageView rightBtn = (ImageView) this.findViewById(R.id.iv_common_title_right_btn);
        titleContent.setText(getString(R.string.lilith_sdk_new_bind_account));
        rightBtn.setVisibility(View.VISIBLE);

        iv_clear = (ImageView) findViewById(R.id.iv_lilith_park_abroad_account_clear);
        et_account = (EditText) findViewById(R.id.et_lilith_park_abroad_common_login_email);
        et_code = (EditText) findViewById(R.id.et_lilith_park_abroad_bind_email);
        tv_acquire = (TextView) findViewById(R.id.tv_lilith_park_abroad_bind_email_retry);
        btn_next = (Button) findViewById(R.id.btn_lilith_park_abroad_bind_email_next);
        cb_receive = (CheckBox) findViewById(R.id.cb_lilith_park_abroad_bind_email_receive_news);

        // Each clickable view gets its own SingleClickListener wrapping this activity, so onClick
        // dispatches on the view id.
        findViewById(R.id.tv_code_cannot_receive).setOnClickListener(new SingleClickListener(this));
        rightBtn.setOnClickListener(new SingleClickListener(this));
        tv_acquire.setOnClickListener(new SingleClickListener(this));
        btn_next.setOnClickListener(new SingleClickListener(this));
        iv_clear.setOnClickListener(new SingleClickListener(this));

        et_account.addTextChangedListener(this);
        et_code.addTextChangedListener(this);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_lilith_park_abroad_bind_email_next) {
            sendCheckAccountRequest();
        } else if (id == R.id.iv_common_title_right_btn) {
            finish();
        } else if (id == R.id.tv_lilith_park_abroad_bind_email_retry) {
            sendCode();
        }else if (id == R.id.tv_code_cannot_receive){
            // Joins the five help strings with newlines, including a trailing one, and shows them
            // in a default dialog.
            String message = getString(R.string.lilith_park_sdk_email_not_receive_step_0)+"\n"
                    +getString(R.string.lilith_park_sdk_email_not_receive_step_1)+"\n"
                    +getString(R.string.lilith_park_sdk_email_not_receive_step_2)+"\n"
                    +getString(R.string.lilith_park_sdk_email_not_receive_step_3)+"\n"
                    +getString(R.string.lilith_park_sdk_email_not_receive_step_4)+"\n";
            new ParkDialog(UILessBindEmailActivity.this).setMessage(message).setDefault().show();
        }else if (id == R.id.iv_lilith_park_abroad_account_clear) {
            et_account.setText("");
        }
    }

    private void sendCode() {
        String account = et_account.getText().toString().trim();
        if (TextUtils.isEmpty(account) || !account.contains("@")) {
            showToast(R.string.lilith_sdk_input_email_number_error);
            return;
        }
        // The resend label is disabled before the request. Only countDown enables it again, once
        // the time left reaches zero.
        tv_acquire.setEnabled(false);
        // Clears the shared countdown state before a new request, so a stale countdown cannot show
        // while the request is in flight.
        AttrHolder.getInstance().reset();
        showLoadingDialog(getString(R.string.lilith_sdk_abroad_connecting));
        AccountServiceFactory.getInstance().sendEmailCode(account, new SimpleResultCallback<Unit, Unit>() {
            @Override
            public void onSuccess(Unit unit) {
                try {
                    dismissLoadingDialog();
                    // 发送验证码成功，正常进入倒计时
                    AttrHolder.getInstance().startCountDown();
                    countDown();
                } catch (Exception e) {
                    CommonWidgetUtils.handleCommonError(UILessBindEmailActivity.this,0, UILessBindEmailActivity.this.getResources().getString(R.string.lilith_sdk_send_captcha_fail), null);
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(int code, String msg, Unit unit) {
                dismissLoadingDialog();
                // Shows the send failure through the common handler with the SendCodeError
                // category, then still starts a short countdown.
                CommonWidgetUtils.handleCommonError(UILessBindEmailActivity.this, code, UILessBindEmailActivity.this.getResources().getString(R.string.lilith_sdk_send_captcha_fail),SendCodeError.INSTANCE);
                AttrHolder.getInstance().startCountDownShort();
                countDown();
            }
        });
    }

    private void countDown() {
        // Integer division truncates, so 59500 ms shows 59" and 800 ms gives 0, which enables
        // resend at once.
        long downTime = AttrHolder.getInstance().getCountDownInMillis() / 1000;
        if (downTime <= 0) {
            tv_acquire.setEnabled(true);
            tv_acquire.setText(R.string.lilith_sdk_new_resend_verification_code);
        } else {
            tv_acquire.setEnabled(false);
            tv_acquire.setText(downTime + "\"");
            // Reposts itself every second on the UI handler. Each run reads AttrHolder again, so
            // the label follows the remaining time rather than counting steps.
            ThreadManager.getUIHandler().postDelayed(countDownRunnable, 1000);
        }
    }

    private void sendCheckAccountRequest() {
        // The loading dialog is shown before validation, so the invalid-input branch must dismiss
        // it before showing the toast.
        showLoadingDialog(getString(R.string.lilith_sdk_abroad_connecting));
        String account = et_account.getText().toString().trim();

        if (TextUtils.isEmpty(account) || !account.contains("@")) {
            dismissLoadingDialog();
            showToast(R.string.lilith_sdk_input_email_number_error);
            return;
        }
        AccountServiceFactory.getInstance().checkAccount(account, new SimpleResultCallback<CheckAccountResult, Unit>() {
            @Override
            public void onSuccess(CheckAccountResult result) {
                try {
                    dismissLoadingDialog();
                    // A true hasUid stops with a centered toast. A false value goes straight to
                    // bindAccount, and code 903 in onError does the same.
                    if (result.getHasUid()) {
                        CommonToast.makeCommonText(UILessBindEmailActivity.this,
                                UILessBindEmailActivity.this.getString(R.string.lilith_sdk_new_bind_account_dialog_content_has_bind_tips), Toast.LENGTH_LONG).showAtCenter();
                    } else {
                        bindAccount();
                    }
                } catch (Exception e) {
                    showToast(UILessBindEmailActivity.this.getResources().getString(R.string.lilith_sdk_err_connection, String.valueOf(10021013)));
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(int code, String msg, Unit unit) {
                LLog.d(TAG, "check account errCode = " + code);
                try {
                    dismissLoadingDialog();
                    if (code == 903) {
                        bindAccount();
                    } else {
                        CommonWidgetUtils.handleCommonError(UILessBindEmailActivity.this, code);
                    }
                } catch (Exception e) {
                    CommonWidgetUtils.handleCommonError(UILessBindEmailActivity.this,code, e.getMessage(), null);
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Validates the address again, because this public method does not depend on the earlier
     * check. A null user makes it return silently without a loading dialog.
     */
    public void bindAccount() {
        String account = et_account.getText().toString().trim();
        if (TextUtils.isEmpty(account) || !account.contains("@")) {
            showToast(R.string.lilith_sdk_input_email_number_error);
            return;
        }
        if (user == null) return;
        showLoadingDialog(getString(R.string.lilith_sdk_abroad_connecting));
        EmailLoginParams params = new EmailLoginParams();
        // The subscribe flag comes from the checkbox, and the trimmed code is sent as typed. An
        // empty code is possible only when bindAccount is called directly, because
        // afterTextChanged keeps the next button disabled while it is empty.
        params.setSubscribe(cb_receive.isChecked());
        params.setCode(et_code.getText().toString().trim());
        params.setAccount(account);
        AccountServiceFactory.getInstance().bind(UILessBindEmailActivity.this, params, new SimpleResultCallback<Unit, Unit>() {
            @Override
            public void onSuccess(Unit unit) {
                dismissLoadingDialog();
                CommSendBroadcast.getInstance().sendBindSuccessBroadcast(UILessBindEmailActivity.this, LoginType.TYPE_EMAIL_LOGIN, false);
                // The user info intent carries no session_id extra.
                Intent gotoUserInfo = new Intent(UILessBindEmailActivity.this, UILessUserInfoActivity.class);
                startActivity(gotoUserInfo);
                finish();
            }

            @Override
            public void onError(int code, String msg, Unit unit) {
                dismissLoadingDialog();
                CommonWidgetUtils.handleCommonError(UILessBindEmailActivity.this,code, UILessBindEmailActivity.this.getResources().getString(R.string.lilith_sdk_verify_fail), AccountBindError.INSTANCE);
            }
        });
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
    }

    @Override
    public void afterTextChanged(Editable editable) {
        // The clear icon follows only the account field. The next button needs both the account
        // and the code to be non-empty before it is enabled.
        iv_clear.setVisibility(TextUtils.isEmpty(et_account.getText().toString()) ? View.GONE : View.VISIBLE);
        btn_next.setEnabled(!(TextUtils.isEmpty(et_account.getText().toString()) || TextUtils.isEmpty(et_code.getText().toString())));
    }

    @Override
    protected void onDestroy() {
        // Removes the pending countdown tick before destruction, so countDown never runs against a
        // destroyed activity's views.
        ThreadManager.getUIHandler().removeCallbacks(countDownRunnable);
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
}
