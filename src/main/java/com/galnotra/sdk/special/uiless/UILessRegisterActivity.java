/*
 * Collects an emailed verification code and uses it to register, bind or log in, with the choice
 * made by the ACTION_TYPE intent extra. onCreate reads the extras, inflates a layout for the
 * current orientation, wires the views and sends a first code right away. The resend label follows
 * a countdown held in the shared AttrHolder: countDown reads it and re-posts itself once a second
 * on mMainHandler, and onDestroy clears those posts. Register and login go through the shared
 * loginCallback, while bind has its own callback. Every success ends in handleLoginSuccess, which
 * picks a broadcast from the action and source types.
 */
package com.galnotra.sdk.special.uiless;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galnotra.sdk.R;
import com.galnotra.sdk.account.AccountServiceFactory;
import com.galnotra.sdk.account.abroad.bean.EmailLoginParams;
import com.galnotra.sdk.account.interfaces.bean.ExtraInfo;
import com.galnotra.sdk.base.NotifyLifeCycle;
import com.galnotra.sdk.base.SDKRuntime;
import com.galnotra.sdk.base.activity.BaseDialogActivity;
import com.galnotra.sdk.base.listener.SingleClickListener;
import com.galnotra.sdk.base.manager.ManagerCenter;
import com.galnotra.sdk.base.manager.UserManager;
import com.galnotra.sdk.base.model.AttrHolder;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.common.error.AccountBindError;
import com.galnotra.sdk.common.error.SendCodeError;
import com.galnotra.sdk.common.util.CommonReportUtils;
import com.galnotra.sdk.common.util.CommonWidgetUtils;
import com.galnotra.sdk.common.util.LLog;
import com.galnotra.sdk.common.widget.ParkDialog;
import com.galnotra.sdk.core.async.SimpleResultCallback;
import com.galnotra.sdk.special.uiless.base.CommSendBroadcast;
import com.galnotra.sdk.special.uiless.base.CommonResultHandler;

import kotlin.Unit;

@NotifyLifeCycle
public class UILessRegisterActivity extends BaseDialogActivity implements  View.OnClickListener, TextWatcher {

    private static final String TAG = "UILessRegisterActivity";

    /**
     * Main-looper handler owned by this activity that carries the once-a-second countDown ticks,
     * so onDestroy can drop every pending tick with removeCallbacksAndMessages(null).
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    private  EditText et_code;
    private Button btn_next;
    private TextView tv_retry;
    private CheckBox mCbReceiveNews;

    /**
     * ACTION_TYPE extra, 0 when absent. It picks the request that the next button sends and the
     * broadcast that follows success; 0 falls to the login path.
     */
    private int mActionType;
    private int mLoginType = 0;
    private String mCode;
    /**
     * Trimmed value of the "phone" extra; stays null when that extra is missing or empty, and then
     * every request method stops at its email check.
     */
    private String mEmail;
    private boolean mNeedShowReceiveNews = false;
    /**
     * -1 when the extra is absent; it goes into register and login params and into the session-end
     * log on login failure.
     */
    private int session_id;
    /**
     * Read only in handleLoginSuccess, and only for action type 9, to choose between a login and a
     * switch-account broadcast.
     */
    private int mFromType = 0;
    /**
     * Snapshot of the current user taken in onCreate; bindAccount refuses to run when it is null.
     */
    private User user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        if(intent != null) {
            mFromType = intent.getIntExtra("FROM_TYPE", 0);
            mLoginType = intent.getIntExtra("type", 0);
            if(!TextUtils.isEmpty(intent.getStringExtra("phone"))) {
                mEmail = intent.getStringExtra("phone").trim();
            }
            mActionType = intent.getIntExtra("ACTION_TYPE", 0);
            mNeedShowReceiveNews = intent.getBooleanExtra("need_show_receive_news", false);
            session_id = intent.getIntExtra("session_id", -1);
        }

        // Both layouts must supply the same view ids, because the lookups below do not know which
        // one was inflated.
        if (isLandScape()) {
            setContentView(R.layout.lilith_park_sdk_uiless_code_landscape);
            doNotchHandler(Configuration.ORIENTATION_LANDSCAPE);
        } else {
            setContentView(R.layout.lilith_park_sdk_uiless_code_portrait);
            doNotchHandler(Configuration.ORIENTATION_PORTRAIT);
        }

        UserManager mUserManager = (UserManager) SDKRuntime.getInstance().getManager(ManagerCenter.USER_MANAGER);
        user = mUserManager.getCurrentUser();
        TextView tv_title = findViewById(R.id.tv_common_title_context);
        ImageView title_left_action = findViewById(R.id.iv_common_title_left_btn);
        tv_title.setText(getString(R.string.lilith_sdk_new_input_verification_code));
        title_left_action.setVisibility(View.VISIBLE);
        title_left_action.setOnClickListener(new SingleClickListener(this));

        TextView tv_email = findViewById(R.id.tv_lilith_park_abroad_code_text);
        TextView tv_cannot_receive = findViewById(R.id.tv_code_cannot_receive);
        LinearLayout ll_receive_news = findViewById(R.id.ll_lilith_park_abroad_receive_news);
        tv_retry = findViewById(R.id.tv_lilith_park_abroad_code_retry);

        mCbReceiveNews = findViewById(R.id.cb_lilith_park_abroad_receive_news);
        btn_next = findViewById(R.id.btn_lilith_park_abroad_code_next);
        et_code = findViewById(R.id.et_lilith_park_abroad_code_email);
        // afterTextChanged enables the next button only while the field has text.
        et_code.addTextChangedListener(this);

        tv_cannot_receive.setOnClickListener(new SingleClickListener(this));
        btn_next.setOnClickListener(new SingleClickListener(this));
        tv_retry.setOnClickListener(new SingleClickListener(this));
        // String.valueOf keeps a null address from reaching the format call; an unset address is
        // shown as the text null.
        tv_email.setText(getString(R.string.lilith_sdk_new_send_verification_code, String.valueOf(mEmail)));

        if(mNeedShowReceiveNews) {
            ll_receive_news.setVisibility(View.VISIBLE);
        } else {
            ll_receive_news.setVisibility(View.GONE);
        }

        // isFirstShow resets the shared countdown, so opening this screen always sends a new code,
        // even if another screen left time on the countdown.
        sendCode(true);
    }

    /**
     * No-argument form used by the retry label, so a tap while the countdown runs only resumes
     * ticking.
     */
    private void sendCode() {
        sendCode(false);
    }

    /**
     * Disables retry first. On a retry with time left (say 2500 ms → 2 s) it restarts ticking and
     * returns without a request; 999 ms divides to 0 s and counts as expired.
     */
    private void sendCode(boolean isFirstShow) {
        tv_retry.setEnabled(false);

        if (isFirstShow) {
            AttrHolder.getInstance().reset();
        } else {
            long countDownInSecs = AttrHolder.getInstance().getCountDownInMillis() / 1000;
            if (countDownInSecs > 0) {
                countDown();
                LLog.e(TAG, "countDownInSecs is over 0");
                return;
            }
        }

        // The email check only requires a non-empty string containing @; when it fails, retry
        // stays disabled from the first line.
        if(TextUtils.isEmpty(mEmail) || !mEmail.contains("@")) {
            showToast(R.string.lilith_sdk_input_email_number_error);
            return;
        }

        showLoadingDialog(getString(R.string.lilith_sdk_abroad_connecting));

        // A success starts the full countdown and an error starts the short one; both then call
        // countDown so the retry label shows the time left.
        AccountServiceFactory.getInstance().sendEmailCode(mEmail, new SimpleResultCallback<Unit, Unit>() {
            @Override
            public void onSuccess(Unit object) {
                // If starting the countdown or the first tick throws, the user sees the generic
                // send failure with result code 0 and no error type.
                try {
                    dismissLoadingDialog();
                    AttrHolder.getInstance().startCountDown();
                    countDown();
                }catch(Exception e){
                    CommonWidgetUtils.handleCommonError(UILessRegisterActivity.this,0,getResources().getString(R.string.lilith_sdk_send_captcha_fail),null);
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(int resultCode, String reason, Unit data) {
                dismissLoadingDialog();
                CommonWidgetUtils.handleCommonError(UILessRegisterActivity.this, resultCode, getResources().getString(R.string.lilith_sdk_send_captcha_fail), SendCodeError.INSTANCE);
                AttrHolder.getInstance().startCountDownShort();
                countDown();
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_lilith_park_abroad_code_retry) {
            sendCode();
        } else if (v.getId() == R.id.btn_lilith_park_abroad_code_next) {
            // action types 9 and 5 register, 2 and 7 bind, everything else logs in
            switch (mActionType) {
                case 9:
                case 5:
                    registerAccount();
                    break;
                case 2:
                case 7:
                    bindAccount();
                    break;
                default:
                    sendLoginRequest();
                    break;
            }
        } else if (v.getId() == R.id.iv_common_title_left_btn) {
            finish();
        } else if (v.getId() == R.id.tv_code_cannot_receive) {
            // Five help steps, each followed by a newline, including the last, shown in a
            // ParkDialog.
            String dialogMsg = getString(R.string.lilith_park_sdk_email_not_receive_step_0) + "\n" +
                    getString(R.string.lilith_park_sdk_email_not_receive_step_1) + "\n" +
                    getString(R.string.lilith_park_sdk_email_not_receive_step_2) + "\n" +
                    getString(R.string.lilith_park_sdk_email_not_receive_step_3) + "\n" +
                    getString(R.string.lilith_park_sdk_email_not_receive_step_4) + "\n";
            new ParkDialog(this).setMessage(dialogMsg).setDefault().show();
        }
    }

    /**
     * Needs a valid address and a current user, then sends email, code and the subscribe choice to
     * bind. Success goes through handleLoginSuccess, where action 2 sends a bind broadcast and
     * opens the user info screen, and action 7 sends a login broadcast.
     */
    public void bindAccount() {
        if(TextUtils.isEmpty(mEmail) || !mEmail.contains("@")) {
            showToast(R.string.lilith_sdk_input_email_number_error);
            return;
        }

        if (user == null) {
            LLog.e(TAG, "user is null");
            return;
        }

        // Kept in mCode; the input is trimmed, so surrounding spaces are not sent.
        mCode = et_code.getText().toString().trim();

        showLoadingDialog(getString(R.string.lilith_sdk_abroad_connecting));
        EmailLoginParams params = new EmailLoginParams();
        params.setAccount(mEmail);
        params.setCode(mCode);
        params.setSubscribe(mCbReceiveNews.isChecked());

        AccountServiceFactory.getInstance().bind(this, params, new SimpleResultCallback<Unit, Unit>() {
            @Override
            public void onSuccess(Unit object) {
                dismissLoadingDialog();
                handleLoginSuccess();
            }

            @Override
            public void onError(int resultCode, String reason, Unit data) {
                dismissLoadingDialog();
                CommonWidgetUtils.handleCommonError(UILessRegisterActivity.this, resultCode, getResources().getString(R.string.lilith_sdk_verify_fail), AccountBindError.INSTANCE);
            }
        });
    }

    /**
     * Like sendLoginRequest but also sends the subscribe checkbox state; both call loginOrRegister
     * with loginCallback.
     */
    public void registerAccount() {
        if(TextUtils.isEmpty(mEmail) || !mEmail.contains("@")) {
            showToast(R.string.lilith_sdk_input_email_number_error);
            return;
        }

        mCode = et_code.getText().toString().trim();

        showLoadingDialog(getString(R.string.lilith_sdk_abroad_connecting));
        EmailLoginParams params = new EmailLoginParams();
        params.setAccount(mEmail);
        params.setSubscribe(mCbReceiveNews.isChecked());
        params.setCode(mCode);
        params.setSessionId(session_id);

        AccountServiceFactory.getInstance().loginOrRegister(this, params, loginCallback);
    }

    /**
     * CommonResultHandler gets the first chance at the result code; only when it returns false is
     * the session-end log sent with session_id and that code.
     */
    private void handleLoginFail(int resultCode) {
        if (!CommonResultHandler.handleCommonLoginFail(this, resultCode)) {
            CommonReportUtils.sendSessionEndLog(session_id, resultCode);
        }
    }

    /**
     * Maps the action type to a broadcast. For example, action 9 with source type 7 sends the
     * login broadcast, and with source type 0 sends the switch-account broadcast. Only action 2
     * leaves this screen here: it opens UILessUserInfoActivity and finishes, falling back to
     * finishAll if that throws.
     */
    private void handleLoginSuccess() {
        LLog.reportTraceLog(TAG, "action_type = " + mActionType + ", mFromType = " + mFromType);
        switch (mActionType) {
            case 7:
                CommSendBroadcast.getInstance().sendLoginAccountSuccessBroadcast(this);
                break;
            case 2:
                try {
                    CommSendBroadcast.getInstance().sendBindSuccessBroadcast(this, LoginType.TYPE_EMAIL_LOGIN, true);
                    Intent intent = new Intent(UILessRegisterActivity.this, UILessUserInfoActivity.class);
                    startActivity(intent);
                    finish();
                } catch (Exception e) {
                    e.printStackTrace();
                    finishAll();
                }
                break;
            case 9:
                switch (mFromType) {
                    case 6:
                    case 7:
                    case 8:
                        CommSendBroadcast.getInstance().sendLoginAccountSuccessBroadcast(this);
                        break;
                    default:
                        CommSendBroadcast.getInstance().sendSwitchAccountSuccessBroadcast(this);
                        break;
                }
                break;
            case 3:
                CommSendBroadcast.getInstance().sendSwitchAccountSuccessBroadcast(this);
                break;
            case 10:
                CommSendBroadcast.getInstance().sendLoginAccountSuccessBroadcast(this);
                break;
            default:
                CommSendBroadcast.getInstance().sendLoginAccountSuccessBroadcast(this);
                break;
        }
    }

    /**
     * Same checks as registerAccount, but the code is not kept in mCode and no subscribe flag is
     * set.
     */
    private void sendLoginRequest() {
        if(TextUtils.isEmpty(mEmail) || !mEmail.contains("@")) {
            showToast(R.string.lilith_sdk_input_email_number_error);
            return;
        }

        String code = et_code.getText().toString().trim();
        showLoadingDialog(getString(R.string.lilith_sdk_abroad_connecting));
        EmailLoginParams params = new EmailLoginParams();
        params.setAccount(mEmail);
        params.setCode(code);
        params.setSessionId(session_id);

        AccountServiceFactory.getInstance().loginOrRegister(this, params, loginCallback);
    }

    /**
     * Shared by registerAccount and sendLoginRequest, so both end in the same success and failure
     * handling.
     */
    private final SimpleResultCallback<User, ExtraInfo> loginCallback = new SimpleResultCallback<User, ExtraInfo>() {
        @Override
        public void onSuccess(User object) {
            dismissLoadingDialog();
            handleLoginSuccess();
        }

        @Override
        public void onError(int resultCode, String reason, ExtraInfo data) {
            dismissLoadingDialog();
            handleLoginFail(resultCode);
        }
    };


    /**
     * Reads the remaining time from AttrHolder on every tick instead of counting locally. For
     * example, 59500 ms shows 59" and posts the next tick in 1000 ms; once under 1000 ms it shows
     * the resend text and enables the label.
     */
    private void countDown() {
        long countDownInSecs = AttrHolder.getInstance().getCountDownInMillis() / 1000;
        if (countDownInSecs <= 0) {
            tv_retry.setEnabled(true);
            tv_retry.setText(R.string.lilith_sdk_new_resend_verification_code);
        } else {
            tv_retry.setEnabled(false);
            tv_retry.setText(countDownInSecs + "\"");
            mMainHandler.postDelayed(() -> countDown(), 1000);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Uses the raw text, so whitespace alone enables the button, while the requests send the
        // trimmed value.
        String code = et_code.getText().toString();
        btn_next.setEnabled(!TextUtils.isEmpty(code));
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
    protected void onDestroy() {
        // Pending ticks are removed before super.onDestroy, so no tick touches the views after
        // destruction.
        mMainHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
