/*
 * Base login screen: it picks a landscape or portrait layout, binds the title bar, account and
 * password fields, buttons and a third-party login list, and sends clicks to onClick, which
 * dispatches by view id to hook methods that are empty in this class. Any edit of the account
 * field puts the form back to its first step through refreshAccountChangeStatus, which wipes and
 * hides the password and code/forgot rows. initView must run after onCreate, because it fills the
 * third-party list and may jump straight to the user info page. The session_id read from the
 * launching intent is forwarded to that page.
 */
package com.galnotra.sdk.special.uiless;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galnotra.sdk.R;
import com.galnotra.sdk.base.NotifyLifeCycle;
import com.galnotra.sdk.base.SDKRuntime;
import com.galnotra.sdk.base.activity.BaseDialogActivity;
import com.galnotra.sdk.base.listener.SingleClickListener;
import com.galnotra.sdk.base.listener.SingleItemClickListener;
import com.galnotra.sdk.base.manager.ManagerCenter;
import com.galnotra.sdk.base.manager.UserManager;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.base.strategy.login.BaseLoginStrategy;
import com.galnotra.sdk.special.uiless.adapter.LoginAdapter;
import com.galnotra.sdk.special.uiless.base.InitConfig;
import com.galnotra.sdk.special.uiless.base.LoginItemBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

@NotifyLifeCycle
public class UILessLoginBaseActivity extends BaseDialogActivity implements TextWatcher, View.OnClickListener, AdapterView.OnItemClickListener {

    private static final String TAG = "UILessLoginBaseActivity";

    public TextView tv_title;
    public TextView tv_content;
    public ImageView iv_left_btn; // 左边按钮
    public ImageView iv_right_btn; // 右边按钮
    public EditText et_account; // 账号编辑框
    public LinearLayout rl_pwd; // 密码布局
    public EditText et_pwd; // 密码编辑框
    public RelativeLayout rl_icon_see; // 可见布局
    public TextView icon_see; // 可见图标
    public Button btn_login; // 下一步按钮
    public Button btn_switch; //切换按钮
    public RelativeLayout ll_code_forget; // 验证码登录布局
    public TextView tv_code_login; // 验证码登录
    public TextView tv_forget; // 忘记密码
    public LoginAdapter mThirdLoginAdapter; // 第三方登陆适配器
    public ImageView iv_clear; // 清空输入框按钮
    public LinearLayout divide; // 分隔布局

    public BaseLoginStrategy mStrategy;

    // 密码可见标识
    private boolean isVisible = false;

    public Map<String, String> mInfo = new HashMap<>();

    /**
     * Set once in onCreate and forwarded unchanged by gotoUserInfoPage; it keeps the intent
     * default when the extra is missing, and stays 0 when there is no intent at all.
     */
    private int session_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        if (intent != null) {
            session_id = intent.getIntExtra("session_id", 0xFFFFFFFF);
        }

        // Orientation picks both the layout and the notch handler argument. Both layouts must
        // contain every id looked up below, or findViewById returns null and the
        // setOnClickListener calls throw.
        if (isLandScape()) {
            setContentView(R.layout.lilith_park_sdk_uiless_login_landscape); // 一进来就设置界面
            doNotchHandler(2);
        } else {
            setContentView(R.layout.lilith_park_sdk_uiless_login_portrait); // 一进来就设置界面
            doNotchHandler(1);
        }

        // 公共title
        tv_title = findViewById(R.id.tv_common_title_context);
        tv_content = findViewById(R.id.tv_lilith_park_abroad_login_context);
        iv_left_btn = findViewById(R.id.iv_common_title_left_btn);
        iv_right_btn = findViewById(R.id.iv_common_title_right_btn);


        et_account = findViewById(R.id.et_lilith_park_abroad_common_login_email);
        rl_pwd = findViewById(R.id.ll_lilith_park_abroad_common_login_pwd);
        et_pwd = findViewById(R.id.et_lilith_park_abroad_common_login_pwd);
        rl_icon_see = findViewById(R.id.rl_lilith_park_abroad_common_login_see);
        icon_see = findViewById(R.id.icon_see);
        btn_login = findViewById(R.id.btn_lilith_park_abroad_login_next);
        btn_switch = findViewById(R.id.btn_lilith_park_abroad_login_switch);
        ll_code_forget = findViewById(R.id.ll_lilith_park_abroad_login_code_forget);
        tv_code_login = findViewById(R.id.tv_lilith_park_abroad_login_code);
        tv_forget = findViewById(R.id.tv_lilith_park_abroad_login_forget);
        iv_clear = findViewById(R.id.iv_lilith_park_abroad_account_clear);
        divide = findViewById(R.id.ll_lilith_park_abroad_login_divide);

        // Each clickable view gets its own SingleClickListener wrapping this activity as the click
        // handler; onClick below tells them apart by view id.
        btn_login.setOnClickListener(new SingleClickListener(this));
        iv_left_btn.setOnClickListener(new SingleClickListener(this));
        iv_right_btn.setOnClickListener(new SingleClickListener(this));
        btn_switch.setOnClickListener(new SingleClickListener(this));
        tv_code_login.setOnClickListener(new SingleClickListener(this));
        tv_forget.setOnClickListener(new SingleClickListener(this));
        rl_icon_see.setOnClickListener(new SingleClickListener(this));
        iv_clear.setOnClickListener(new SingleClickListener(this));

        // Only the account field is watched, so password edits never trigger
        // refreshAccountChangeStatus.
        et_account.addTextChangedListener(this);
    }

    public void initView(int mActionType) {
        Log.d(TAG, "initView: mActionType = " + mActionType);
        initLoginListView(mActionType);
        // For any action type other than 3, 10 or 1, a current user who has bound any account
        // skips this screen: gotoUserInfoPage starts the info page and finishes this one. For
        // example, action type 2 with a bound user leaves at once.
        if (!(mActionType == 3 || mActionType == 10 || mActionType == 1)) {
            // 如果当前已经绑定任一账号，直接进入会员页面
            User user = ((UserManager) SDKRuntime.getInstance().getManager(ManagerCenter.USER_MANAGER)).getCurrentUser();
            if (user != null && user.userInfo.aboradHasBindAnyOne()) {
                gotoUserInfoPage();
            }
        }
    }

    private void initLoginListView(int mActionType) {
        ArrayList<LoginItemBean> thirdLoginList = InitConfig.initThirdLoginItem(this);
        // An empty third-party list hides the divider row; a layout may lack that row, hence the
        // null check.
        if (thirdLoginList.isEmpty()) {
            if (divide != null) {
                divide.setVisibility(View.GONE);
            }
        }
        mThirdLoginAdapter = new LoginAdapter(this, thirdLoginList);
        ListView list = findViewById(R.id.list_lilith_park_abroad_login_third);

        // Only action type 2 adds a bold grey skip footer, whose click calls skipFunc. The footer
        // is added before setAdapter, the order ListView needs on older platform versions.
        if (mActionType == 2) {
            TextView footerView = new TextView(this);
            footerView.setGravity(Gravity.CENTER);
            footerView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            footerView.setTextColor(Color.GRAY);
            footerView.setBackgroundResource(R.drawable.lilith_sdk_sp_uiless_bg_selector_button_white_bg_new);
            footerView.setText(R.string.lilith_sdk_login_skip);
            footerView.setTypeface(null, Typeface.BOLD);
            footerView.setTextSize(14);
            list.addFooterView(footerView);

            footerView.setOnClickListener(v -> skipFunc());
        }

        list.setAdapter(mThirdLoginAdapter);
        // The height is fixed only after setAdapter, because the measurement reads items back
        // through the list's adapter.
        setListViewHeightBasedOnChildren(list);
        list.setOnItemClickListener(new SingleItemClickListener(this));
    }

    /**
     * Empty here, so the skip footer does nothing unless a subclass overrides this.
     */
    public void skipFunc() {

    }
    /**
     * Passes session_id on and finishes this activity, so back from the info page does not return
     * to the login form.
     */
    private void gotoUserInfoPage() {
        Intent intent = new Intent(UILessLoginBaseActivity.this, UILessUserInfoActivity.class);
        intent.putExtra("session_id", session_id);
        startActivity(intent);
        finish();
    }

    /**
     * Empty here; tapping a third-party login row has no effect unless a subclass overrides this.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public void onClick(View view) {
        int viewID = view.getId();
        if (viewID == R.id.btn_lilith_park_abroad_login_next) {
            loginFunc();
        } else if (viewID == R.id.iv_common_title_right_btn) {
            rightBtnFunc();
        } else if (viewID == R.id.iv_common_title_left_btn) {
            leftBtnFunc();
        } else if (viewID == R.id.btn_lilith_park_abroad_login_switch) {
            switchFunc();
        } else if (viewID == R.id.rl_lilith_park_abroad_common_login_see) {
            // Toggles from the stored flag, which starts false, so the first tap shows the
            // password.
            setPasswordVisible(!isVisible);
        } else if (viewID == R.id.tv_lilith_park_abroad_login_code) {
            codeLogin();
        } else if (viewID == R.id.tv_lilith_park_abroad_login_forget) {
            forgetPass();
        } else if (viewID == R.id.iv_lilith_park_abroad_account_clear) {
            // setText fires afterTextChanged, which already runs the refresh and clearAccountFunc
            // before the explicit calls that follow.
            et_account.setText("");
            refreshAccountChangeStatus();
            clearAccountFunc();
        }
    }

    /**
     * This hook and the ones below are empty, so their buttons do nothing unless a subclass
     * overrides them.
     */
    public void loginFunc() {
    }

    public void rightBtnFunc() {
    }

    public void leftBtnFunc() {
    }

    public void switchFunc() {
    }

    public void codeLogin() {
    }

    public void forgetPass() {
    }

    public void clearAccountFunc() {
    }

    public void setTitle(String title) {
        tv_title.setText(title);
    }

    /**
     * Swaps the eye icon and the input type, then records the new state in isVisible so the next
     * tap flips it back.
     */
    private void setPasswordVisible(boolean visible) {
        String pass = et_pwd.getText().toString();

        if (visible) {
            icon_see.setBackground(getResources().getDrawable(R.drawable.lilith_sdk_sp_uiless_new_visible_passwords));
            et_pwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        } else {
            icon_see.setBackground(getResources().getDrawable(R.drawable.lilith_sdk_sp_uiless_new_invisible_passwords));
            et_pwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
        isVisible = visible;
        // Re-setting the text and selecting its end keeps the caret after the last character once
        // the input type changes; an empty field is left as is.
        if (!pass.isEmpty()) {
            et_pwd.setText(pass);
            et_pwd.setSelection(pass.length());
        }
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
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the foreground, so a loading dialog left open by a started
        // screen is closed.
        dismissLoadingDialog();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Fires for typing and for setText alike, so each account change resets the form and calls
        // clearAccountFunc.
        refreshAccountChangeStatus();
        clearAccountFunc();
    }

    /**
     * 根据登录的不同阶段，隐藏/展示 登录相关控件
     * 用于UI的细微变化
     */
    public void refreshAccountChangeStatus() {
        // The button is tagged and labelled "next" and is enabled only for a non-empty account,
        // and the clear icon shows only then. For example, typing "a" enables the button and shows
        // the icon; deleting it disables and hides both.
        btn_login.setTag("next");
        btn_login.setText(getString(R.string.lilith_sdk_new_next));
        btn_login.setEnabled(!TextUtils.isEmpty(et_account.getText().toString()));
        iv_clear.setVisibility(TextUtils.isEmpty(et_account.getText().toString()) ? View.GONE : View.VISIBLE);
        // Either row may be missing from a layout. When both exist, the password is wiped and both
        // rows are hidden, so any account edit restarts the password step.
        if (rl_pwd != null && ll_code_forget != null) {
            et_pwd.setText("");
            rl_pwd.setVisibility(View.GONE);
            ll_code_forget.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * 重新计算list控件高度，防止list只显示一项
     */
    private void setListViewHeightBasedOnChildren(ListView listView) {
        // 获取listview的adapter
        ListAdapter listAdapter = listView.getAdapter();
        // The adapter is null when this runs before setAdapter; the list then keeps its layout
        // height.
        if (listAdapter == null) {
            return;
        }
        int totalHeight = 0;
        // Each row is built as a fresh view and measured with unspecified specs (0, 0). Once a
        // footer has been added, the list's adapter wraps the data and counts the footer too, so
        // the footer is measured as well.
        for (int i = 0, len = listAdapter.getCount(); i < len; i++) {// listAdapter.getCount()返回数据项的数目
            View listItem = listAdapter.getView(i, null, listView);
            // 计算子项View 的宽高
            listItem.measure(0, 0);
            // 统计所有子项的总高度
            totalHeight += listItem.getMeasuredHeight();
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Dividers fall only between rows. For example, 3 rows of 48 px with a 1 px divider give
        // 144 + 1 × 2 = 146 px.
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        listView.setLayoutParams(params);

    }

}
