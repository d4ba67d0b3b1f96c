/*
 * Screen for changing the password of the account passed in the "account" extra. onCreate picks a
 * layout by orientation, sends back and confirm clicks through SingleClickListener, and watches
 * both password fields so confirm is enabled only while both hold text. A confirm click checks the
 * new password's format, shows a loading dialog and calls changePwd on the account service.
 * Success shows a toast, while an error goes to the shared error handler and leaves the screen
 * open for another try.
 */
package com.galnotra.sdk.special.uiless;

import android.content.Intent;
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
import com.galnotra.sdk.account.abroad.bean.ChangePassParams;
import com.galnotra.sdk.base.NotifyLifeCycle;
import com.galnotra.sdk.base.activity.BaseDialogActivity;
import com.galnotra.sdk.base.listener.SingleClickListener;
import com.galnotra.sdk.common.util.CommonWidgetUtils;
import com.galnotra.sdk.common.util.ParamsUtils;
import com.galnotra.sdk.core.async.SimpleResultCallback;

import kotlin.Unit;

/**
 * Changes the password of the bound email ("account", from the more-functions menu) with the
 * current and the new password, then closes.
 */
@NotifyLifeCycle
public class UILessChangePassActivity extends BaseDialogActivity implements TextWatcher, View.OnClickListener {

    private EditText et_old_pwd;
    private EditText et_new_pwd;
    private Button btn_confirm;
    private String mAccount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout and the notch handling follow the current orientation, and both layouts must
        // define the same view ids because the lookups below do not depend on which one was
        // chosen.
        if (isLandScape()) {
            setContentView(R.layout.lilith_park_sdk_uiless_change_pwd_landscape);
            doNotchHandler(Configuration.ORIENTATION_LANDSCAPE);
        } else {
            setContentView(R.layout.lilith_park_sdk_uiless_change_pwd_portrait);
            doNotchHandler(Configuration.ORIENTATION_PORTRAIT);
        }
        Intent intent = getIntent();
        if (intent != null) {
            // Without an intent or without the extra, mAccount stays null and is passed that way
            // into ChangePassParams.
            mAccount = intent.getStringExtra("account");
        }

        TextView tvTitle = findViewById(R.id.tv_common_title_context);
        ImageView ivBack = findViewById(R.id.iv_common_title_left_btn);
        tvTitle.setText(getString(R.string.lilith_sdk_new_change_pass));
        ivBack.setVisibility(View.VISIBLE);
        ivBack.setOnClickListener(new SingleClickListener(this));

        et_old_pwd = findViewById(R.id.et_lilith_park_abroad_change_pwd_old);
        et_new_pwd = findViewById(R.id.et_lilith_park_abroad_change_pwd_new);
        btn_confirm = findViewById(R.id.btn_lilith_park_abroad_change_pwd_next);
        // Both click listeners wrap this activity, so every click ends in onClick, which tells
        // them apart by view id.
        btn_confirm.setOnClickListener(new SingleClickListener(this));
        et_old_pwd.addTextChangedListener(this);
        et_new_pwd.addTextChangedListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_lilith_park_abroad_change_pwd_next) {
            changePass();
        } else if (id == R.id.iv_common_title_left_btn) {
            finish();
        }
    }

    private void changePass() {
        // Both values are trimmed here, while afterTextChanged tests the raw text, so an all-space
        // entry enables the button but is trimmed to an empty string here.
        String oldPwd = et_old_pwd.getText().toString().trim();
        String newPwd = et_new_pwd.getText().toString().trim();
        // Only the new password's format is checked locally; the old one goes to the server as
        // typed, trimmed.
        if (!ParamsUtils.isValidPassword(newPwd)) {
            showToast(R.string.lilith_sdk_password_format_error);
            return;
        }
        showLoadingDialog(getString(R.string.lilith_sdk_abroad_connecting));
        AccountServiceFactory.getInstance().changePwd(this, new ChangePassParams(mAccount, oldPwd, newPwd), new SimpleResultCallback<Unit, Unit>() {
            @Override
            public void onSuccess(Unit unit) {
                dismissLoadingDialog();
                showToast(R.string.lilith_sdk_uiless_password_changed);
                finish();
            }

            @Override
            public void onError(int errorCode, String errorDesc, Unit unit) {
                // The loading dialog is dismissed first on both paths, and on error the activity
                // stays open with the fields intact.
                dismissLoadingDialog();
                CommonWidgetUtils.handleCommonError(UILessChangePassActivity.this, errorCode, getResources().getString(R.string.lilith_sdk_verify_fail), null);
            }
        });
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Runs after each edit in either field and reads both fields, not only the one that
        // changed.
        btn_confirm.setEnabled(!TextUtils.isEmpty(et_old_pwd.getText().toString()) && !TextUtils.isEmpty(et_new_pwd.getText().toString()));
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
