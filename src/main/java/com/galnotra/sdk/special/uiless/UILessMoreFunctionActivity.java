/*
 * "More" menu dialog. Its rows are shown or hidden from the saved auto-login users, the current
 * user's bound email and password flag, and a common switch that can hide account closing. Clicks
 * open reset login, the customer service page for closing the account, change or set password, or
 * the local accounts list, or close the screen. Without a current user, onCreate stops before the
 * user-dependent setup and onClick ignores most taps.
 */
package com.galnotra.sdk.special.uiless;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnotra.sdk.LilithSDK;
import com.galnotra.sdk.R;
import com.galnotra.sdk.base.NotifyLifeCycle;
import com.galnotra.sdk.base.SDKRuntime;
import com.galnotra.sdk.base.activity.BaseDialogActivity;
import com.galnotra.sdk.base.activity.LocalAccountsActivity;
import com.galnotra.sdk.base.autologin.AutoLoginUtil;
import com.galnotra.sdk.base.listener.SingleClickListener;
import com.galnotra.sdk.base.manager.ManagerCenter;
import com.galnotra.sdk.base.manager.UserManager;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.base.strategy.DependencyManager;
import com.galnotra.sdk.common.constant.CommonSwitchType;

import org.json.JSONObject;

@NotifyLifeCycle
public class UILessMoreFunctionActivity extends BaseDialogActivity implements View.OnClickListener {

    // 当前用户
    private User user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isLandScape()) {
            setContentView(R.layout.lilith_park_sdk_uiless_more_landscape);
            doNotchHandler(2);
        } else {
            setContentView(R.layout.lilith_park_sdk_uiless_more_portrait);
            doNotchHandler(1);
        }

        TextView tv_title = findViewById(R.id.tv_common_title_context);
        ImageView iv_left_btn = findViewById(R.id.iv_common_title_left_btn);

        tv_title.setText(getString(R.string.lilith_sdk_new_more));
        iv_left_btn.setVisibility(View.VISIBLE);
        iv_left_btn.setOnClickListener(this);

        TextView tv_reset = findViewById(R.id.tv_lilith_park_more_reset);
        TextView tv_unregister = findViewById(R.id.tv_lilith_park_more_unregister);
        TextView tv_change_pwd = findViewById(R.id.tv_lilith_park_more_change_pwd);
        TextView local_accounts = findViewById(R.id.tv_lilith_park_local_accounts);

        tv_reset.setOnClickListener(new SingleClickListener(this));
        tv_unregister.setOnClickListener(new SingleClickListener(this));
        tv_change_pwd.setOnClickListener(new SingleClickListener(this));

        // The local accounts row appears only when at least one auto-login user is saved.
        if (AutoLoginUtil.INSTANCE.getReversedAutoLoginUsers().size() == 0) {
            local_accounts.setVisibility(View.GONE);
        } else {
            local_accounts.setVisibility(View.VISIBLE);
            local_accounts.setOnClickListener(new SingleClickListener(this));
        }

        user = ((UserManager) SDKRuntime.getInstance().getManager(ManagerCenter.USER_MANAGER)).getCurrentUser();
        if (user == null) {
            // Returning here skips the email, switch and listener setup below, leaving those rows
            // as the layout defines them; onClick guards against the null user.
            return;
        }
        // 邮箱不为空时表示已绑定
        if (TextUtils.isEmpty(user.userInfo.getBindEmail())) {
            tv_reset.setVisibility(View.GONE);
            tv_change_pwd.setVisibility(View.GONE);
        } else {
            tv_change_pwd.setVisibility(View.VISIBLE);
            // The label follows the password flag, and onClick makes the same check to choose the
            // activity to open.
            if (user.userInfo.isHasPass()) {
                tv_change_pwd.setText(getString(R.string.lilith_sdk_new_change_pass));
            } else {
                tv_change_pwd.setText(getString(R.string.lilith_sdk_new_set_pass));
            }
        }

        // When this switch is on, the close-account row is hidden even for a user with a bound
        // email.
        if (DependencyManager.getInstance().commonSwitchValid(CommonSwitchType.TYPE_HIDE_CANCEL_ACCOUNT)) {
            tv_unregister.setVisibility(View.GONE);
        }
        // Attaches the click listener even when the row was hidden above; a hidden row cannot be
        // tapped.
        local_accounts.setOnClickListener(new SingleClickListener(this));
    }

    @Override
    public void onClick(View v) {
        // Without a current user only the back arrow and the local accounts row respond.
        int id = v.getId();
        if ( user == null && id != R.id.iv_common_title_left_btn && id != R.id.tv_lilith_park_local_accounts) {
            return;
        }
        if (id == R.id.tv_lilith_park_more_reset) { // 点击重置登录
            toResetLogin();
        } else if (id == R.id.tv_lilith_park_more_unregister) { // 注销账号
            try {
                JSONObject data = new JSONObject();
                // The request goes to the customer service page as a JSON string; a failure is
                // only printed, and the menu stays open.
                data.put("source", 2);
                data.put("action", "close_account");
                LilithSDK.getInstance().showCustomerServicePage(data.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (id == R.id.tv_lilith_park_more_change_pwd) {
            Intent intent;
            // With a password the user goes to the change screen, otherwise to the set screen;
            // both receive the bound email as "account".
            if (user.userInfo.isHasPass()) {
                intent = new Intent(UILessMoreFunctionActivity.this, UILessChangePassActivity.class);
            } else {
                intent = new Intent(UILessMoreFunctionActivity.this, UILessSetPasswordsActivity.class);
            }
            intent.putExtra("account", user.userInfo.getBindEmail());
            startActivity(intent);
        } else if (id == R.id.iv_common_title_left_btn) {
            finish();
        } else if (id == R.id.tv_lilith_park_local_accounts) {
            Intent intent = new Intent(UILessMoreFunctionActivity.this, LocalAccountsActivity.class);
            startActivity(intent);
        }
    }

    /**
     * 重置登录操作
     */
    private void toResetLogin() {
        Intent intent = new Intent(UILessMoreFunctionActivity.this, UILessResetLoginActivity.class);
        startActivity(intent);
    }

    /**
     * Closes the screen, like the back arrow.
     */
    public void onBackAction(View view) {
        finish();
    }

    @Override
    protected void onBackEvent() {
        finish();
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
