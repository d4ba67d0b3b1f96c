/*
 * Builds the account profile screen in a dialog-style activity: UID, bound email, and optional
 * VIP, real-name, scan-login and PGS rows, plus a list of third-party platforms that can be bound.
 * onCreate reads the current user from UserManager once and shows or hides each row from config
 * switches, with taps routed through onClick and onItemClick. Third-party binding runs authorize
 * and then bind, ending in bindCallback. PGS link and unlink go through the login strategy's
 * PreLoginListener callbacks or BindHandler, and report to mBindObserver, which is added before
 * each request and removed in every outcome handler. Account switching tries a saved auto-login
 * user first and falls back to UILessSwitchActivity.
 */
package com.galnotra.sdk.special.uiless;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.galnotra.sdk.LilithSDK;
import com.galnotra.sdk.R;
import com.galnotra.sdk.abroad.activity.UILessRealNameActivity;
import com.galnotra.sdk.account.AccountServiceFactory;
import com.galnotra.sdk.account.abroad.bean.AbroadAutoLoginParams;
import com.galnotra.sdk.account.abroad.bean.ThirdAbroadParams;
import com.galnotra.sdk.account.base.handler.BindHandler;
import com.galnotra.sdk.account.base.observer.BindObserver;
import com.galnotra.sdk.account.interfaces.bean.AuthorizationParams;
import com.galnotra.sdk.account.interfaces.bean.AutoLoginParams;
import com.galnotra.sdk.account.interfaces.bean.ExtraInfo;
import com.galnotra.sdk.base.BaseActivity;
import com.galnotra.sdk.base.NotifyLifeCycle;
import com.galnotra.sdk.base.SDKRuntime;
import com.galnotra.sdk.base.activity.BaseDialogActivity;
import com.galnotra.sdk.base.autologin.AutoLoginUtil;
import com.galnotra.sdk.base.autologin.ParkSelectedAutoLoginDialog;
import com.galnotra.sdk.base.handler.HandlerCenter;
import com.galnotra.sdk.base.listener.SingleItemClickListener;
import com.galnotra.sdk.base.manager.ManagerCenter;
import com.galnotra.sdk.base.manager.ThreadManager;
import com.galnotra.sdk.base.manager.UserManager;
import com.galnotra.sdk.base.model.AutoLoginUser;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.base.observer.BaseObserver;
import com.galnotra.sdk.base.scanlogin.ScanLoginManager;
import com.galnotra.sdk.base.strategy.DependencyManager;
import com.galnotra.sdk.base.strategy.login.BaseLoginStrategy;
import com.galnotra.sdk.base.vip.LilithVipActivity;
import com.galnotra.sdk.common.constant.AreaCodeType;
import com.galnotra.sdk.common.constant.CommonSwitchType;
import com.galnotra.sdk.common.constant.Constants;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.common.util.CommonReportUtils;
import com.galnotra.sdk.common.util.CommonWidgetUtils;
import com.galnotra.sdk.common.util.LLog;
import com.galnotra.sdk.common.widget.CommonToast;
import com.galnotra.sdk.common.widget.ParkDialog;
import com.galnotra.sdk.core.async.SimpleResultCallback;
import com.galnotra.sdk.special.uiless.adapter.UserInfoAdapter;
import com.galnotra.sdk.special.uiless.base.CommSendBroadcast;
import com.galnotra.sdk.special.uiless.base.CommonResultHandler;
import com.galnotra.sdk.special.uiless.base.InitConfig;

import java.util.Map;

import kotlin.Unit;

import org.json.JSONObject;

/**
 * Acts as the click listener for the fixed rows, the item listener for the third-party list, and
 * the result listener for the PGS login strategy created in initThirdPlatform.
 */
@NotifyLifeCycle
public class UILessUserInfoActivity extends BaseDialogActivity implements View.OnClickListener, AdapterView.OnItemClickListener, BaseLoginStrategy.PreLoginListener {

    private static final String TAG = "UILessUserInfoActivity";
    /**
     * Request code passed with the real-name screen when it is launched for a result.
     */
    private static final int REQUEST_REAL_NAME_CODE = 10000001;

    /**
     * Snapshot of the current user taken in onCreate and read later by onClick; refreshVIPStatus
     * instead fetches a fresh user from the manager each time.
     */
    private User user;
    private ImageView vipRedPoint;
    /**
     * Stays null unless the VIP entrance is shown, so onDestroy must check it before
     * unregistering.
     */
    private SDKBroadCastReceiver mReceiver;
    /**
     * Kept so showAutoSwitchDialog can tell whether a switch dialog is already on screen and avoid
     * stacking a second one.
     */
    private ParkSelectedAutoLoginDialog autoLoginDialog;
    /**
     * Written by the auto-login dialog's success callback and read right after by doAutoLogin.
     */
    private AutoLoginUser mAutoLoginUser;
    /**
     * Copied from the launching intent and forwarded to the bind-email and switch screens, to the
     * auto-login parameters, and to the session-end logs.
     */
    private int session_id;

    private ListView mLvAccountInfo;

    /**
     * Strategy for the PGS login type; this activity is its listener, so a reauth started from
     * checkPGSState answers in onSuccess or onFail.
     */
    private BaseLoginStrategy pgs_loginStrategy;
    /**
     * A field rather than a local because the chosen platform must survive the asynchronous
     * authorize and bind calls; bindCallback reads it again for the success broadcast.
     */
    private LoginType type;

    /**
     * Shown when a bind fails with one of the codes that bindCallback and mBindObserver treat as
     * the account already being bound elsewhere.
     */
    private void onThirdAlreadyExists() {
        new ParkDialog(this)
                .setMessage(R.string.lilith_sdk_new_bind_account_dialog_content_has_bind_tips)
                .setDefault()
                .show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Layout and the doNotchHandler argument follow orientation: 2 for landscape, 1 for
        // portrait.
        if (isLandScape()) {
            setContentView(R.layout.lilith_park_sdk_uiless_userinfo_landscape);
            doNotchHandler(2);
        } else {
            setContentView(R.layout.lilith_park_sdk_uiless_userinfo_portrait);
            doNotchHandler(1);
        }
        Intent intent = getIntent();
        // With no intent, session_id keeps the int default 0; with an intent that lacks the extra
        // it becomes -1.
        if(intent != null){
            session_id = intent.getIntExtra("session_id", -1);
        }

        TextView title = findViewById(R.id.tv_common_title_context);
        ImageView rightBtn = findViewById(R.id.iv_common_title_right_btn);
        TextView bind = findViewById(R.id.tv_lilith_park_userinfo_bind);
        TextView bindEmail = findViewById(R.id.tv_lilith_park_userinfo_account);
        LinearLayout realName = findViewById(R.id.ll_lilith_park_userinfo_real_name);
        TextView goRealName = findViewById(R.id.tv_lilith_park_userinfo_go_rn);
        LinearLayout more = findViewById(R.id.ll_lilith_park_userinfo_more);
        LinearLayout vip = findViewById(R.id.ll_lilith_park_userinfo_vip);
        vipRedPoint = findViewById(R.id.iv_lilith_park_userinfo_vip_red_point);
        Button switchAccount = findViewById(R.id.btn_lilith_park_abroad_login_switch);
        TextView accountUid = findViewById(R.id.tv_account_uid);
        TextView pgsEmail = findViewById(R.id.tv_pgs_account);
        TextView pgsBind = findViewById(R.id.tv_pgs_bind);
        LinearLayout scanLogin = findViewById(R.id.ll_lilith_park_userinfo_scan_login);
        mLvAccountInfo = findViewById(R.id.list_lilith_park_abroad_userinfo_third);

        // This listener is attached before the null-user check, so it is wired even when onCreate
        // returns early; every other listener and the third-party list are set up only after a
        // user is found.
        scanLogin.setOnClickListener(this);
        user = ((UserManager) SDKRuntime.getInstance().getManager(ManagerCenter.USER_MANAGER)).getCurrentUser();
        // With no current user the screen keeps its layout defaults and skips all row setup below.
        if (user == null) {
            return;
        }
        accountUid.setText(String.format("UID: %s", user.getAppUid()));
        title.setText(getString(R.string.lilith_sdk_new_lilith_account_no_lilith));
        rightBtn.setVisibility(View.VISIBLE);

        // An empty bound email shows a clickable bind label; otherwise the email itself is shown,
        // with no click handler.
        if (TextUtils.isEmpty(user.userInfo.getBindEmail())) {
            bindEmail.setVisibility(View.GONE);
            bind.setVisibility(View.VISIBLE);
            bind.setOnClickListener(this);
        } else {
            bindEmail.setVisibility(View.VISIBLE);
            bind.setVisibility(View.GONE);
            bindEmail.setText(user.userInfo.getBindEmail());
        }

        // The VIP row and its broadcast receiver exist only when the config enables the entrance;
        // refreshVIPStatus and onDestroy depend on the same condition.
        if (SDKRuntime.getInstance().getConfigParmsInfo().isShowVipEntrance()) {
            vip.setVisibility(View.VISIBLE);
            vip.setOnClickListener(this);
            initVipRedPoint();
        } else {
            vip.setVisibility(View.GONE);
        }

        // The real-name row appears only when both the switch and the SDK area code match; an
        // identified user sees a black status text with no click handler, others get a tappable
        // link.
        if (DependencyManager.getInstance().commonSwitchValid(CommonSwitchType.TYPE_IS_VIETNAM)
            && AreaCodeType.TYPE_VIETNAM == LilithSDK.getInstance().getAreaCodeType()) {
            boolean isIdentified = user.userInfo.isIdentified();
            realName.setVisibility(View.VISIBLE);
            if (isIdentified) {
                goRealName.setText(R.string.lilith_sdk_new_real_name_status);
                goRealName.setTextColor(Color.BLACK);
            } else {
                goRealName.setText(R.string.lilith_sdk_new_real_name_go_rn);
                goRealName.setOnClickListener(this);
            }
        }

        if (DependencyManager.getInstance().commonSwitchValid(CommonSwitchType.TYPE_SHOW_SCAN)) {
            scanLogin.setVisibility(View.VISIBLE);
        }

        LinearLayout pgsLayout = findViewById(R.id.ll_lilith_park_abroad_userinfo_pgs);
        // The PGS row needs both the login type and its module to be valid. isLinkPgs is captured
        // once for the click lambda, so the prompt reflects the state at creation; a successful
        // link recreates the activity and a successful unlink finishes it, either of which ends
        // the stale state.
        if (DependencyManager.getInstance().isLoginValid(LoginType.TYPE_GOOGLE_PLAY_GAMES_SERVICES_LOGIN) && DependencyManager.getInstance().isModuleValid(LoginType.TYPE_GOOGLE_PLAY_GAMES_SERVICES_LOGIN)) {
            pgsLayout.setVisibility(View.VISIBLE);
            boolean isLinkPgs = user.userInfo.getBoundLoginTypes().contains(LoginType.TYPE_GOOGLE_PLAY_GAMES_SERVICES_LOGIN);
            pgsBind.setOnClickListener(view -> checkPGSState(isLinkPgs));
            if(isLinkPgs){
                pgsEmail.setVisibility(View.VISIBLE);
                pgsEmail.setText(user.userInfo.getBindPGSName());
                pgsBind.setText(getString(R.string.lilith_sdk_sp_uiless_swith_or_link_linked_label));
                pgsBind.setTextColor(Color.GRAY);
            }else {
                pgsEmail.setVisibility(View.GONE);
                pgsBind.setText(getString(R.string.lilith_park_sdk_uiless_bind_context));
            }
        } else {
            pgsLayout.setVisibility(View.GONE);
        }

        // The "more" row is hidden only when all four hold: the hide switch is on, no email is
        // bound, no password is set, and the saved auto-login list is empty.
        if (DependencyManager.getInstance().commonSwitchValid(CommonSwitchType.TYPE_HIDE_CANCEL_ACCOUNT)
            && TextUtils.isEmpty(user.userInfo.getBindEmail())
            && !user.userInfo.isHasPass()
            && (AutoLoginUtil.INSTANCE.getReversedAutoLoginUsers().size() < 1)) {
            more.setVisibility(View.GONE);
        }

        rightBtn.setOnClickListener(this);
        switchAccount.setOnClickListener(this);
        more.setOnClickListener(this);

        // The PGS strategy must exist before the PGS label can be tapped, so it is created here
        // during setup.
        initThirdPlatform();
        refreshThirdLoginList();

    }

    /**
     * Registers for the single action from getRequiredAction; onReceive checks the same action
     * again before acting.
     */
    private void initVipRedPoint() {
        mReceiver = new SDKBroadCastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Constants.BroadcastConstants.getRequiredAction(this));
        registerReceiver(mReceiver, filter);
    }

    /**
     * onResume calls this unconditionally, so it checks the VIP config again. The red dot is
     * updated only for users whose login types include the checked type; it is shown when the
     * unclaimed gift bag count is above zero, and hidden when that count is zero or there is no
     * VIP info.
     */
    private void refreshVIPStatus(){
        if (!SDKRuntime.getInstance().getConfigParmsInfo().isShowVipEntrance()) {
            return;
        }
        UserManager userManager = (UserManager) SDKRuntime.getInstance().getManager(ManagerCenter.USER_MANAGER);
        User user = userManager.getCurrentUser();
        if (user == null) {
            return;
        }
        if (user.userInfo.containsLoginType(LoginType.TYPE_LILITH_LOGIN) && vipRedPoint != null) {
            if (userManager.getVipInfo() != null && userManager.getVipInfo().getUnReceiveGiftBag() > 0) {
                vipRedPoint.setVisibility(View.VISIBLE);
            } else {
                vipRedPoint.setVisibility(View.GONE);
            }
        }
    }

    private void initThirdPlatform() {
        // The resulting strategy may be null; checkPGSState logs in that case instead of starting
        // a reauth.
        LoginType loginType = LoginType.parseValue(14, -1);
        pgs_loginStrategy = DependencyManager.getInstance().getLoginStrategy(this, loginType, this);
    }

    private void refreshThirdLoginList() {
        TextView title = findViewById(R.id.tv_lilith_park_abroad_userinfo_third_title);

        // When InitConfig yields no items, only the section title is hidden; the list still gets
        // an adapter built from a second call.
        if(InitConfig.initThirdLoginItem(this).size() == 0){
            title.setVisibility(View.GONE);
        }

        UserInfoAdapter mAdapter = new UserInfoAdapter(this, InitConfig.initThirdLoginItem(this));
        mLvAccountInfo.setAdapter(mAdapter);

        // Gives the list an explicit height covering every row, so all platforms are laid out in
        // full; taps reach onItemClick through the SingleItemClickListener wrapper.
        setListViewHeightBasedOnChildren(mLvAccountInfo);
        mLvAccountInfo.setOnItemClickListener(new SingleItemClickListener(this));
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the tapped view's id; ids not listed do nothing.
        int id = v.getId();
        if (id == R.id.tv_lilith_park_userinfo_bind) {
            Intent intent = new Intent(this, UILessBindEmailActivity.class);
            intent.putExtra("session_id", session_id);
            startActivity(intent);
        } else if (id == R.id.ll_lilith_park_userinfo_more) {
            startActivity(new Intent(this, UILessMoreFunctionActivity.class));
        } else if (id == R.id.btn_lilith_park_abroad_login_switch) {
            LLog.reportTraceLog(TAG, "switch account clicked in userinfo");
            // A user with any bound account goes straight to the switch dialog; any other user
            // first sees a warning whose confirm button opens the same dialog.
            if (user.userInfo.aboradHasBindAnyOne()) {
                showAutoSwitchDialog();
            } else {
                showVisitorDialogAlert();
            }
        } else if (id == R.id.ll_lilith_park_userinfo_vip) {
            // Users whose login types include type parseValue(1, 0) open the VIP screen; others
            // are sent to the bind-email screen with ACTION_TYPE 2, type 0 and has_pass false.
            if (user != null && user.userInfo.containsLoginType(LoginType.parseValue(1, 0))) {
                startActivity(new Intent(this, LilithVipActivity.class));
            } else {
                Intent intent = new Intent(this, UILessBindEmailActivity.class);
                intent.putExtra("ACTION_TYPE", 2);
                intent.putExtra("type", 0);
                intent.putExtra("has_pass", false);
                startActivity(intent);
            }
        } else if (id == R.id.iv_common_title_right_btn) {
            // The close button, like the back key, finishes every activity through finishAll
            // rather than only this one.
            finishAll();
        } else if (id == R.id.tv_lilith_park_userinfo_go_rn) {
            Intent intent = new Intent(this, UILessRealNameActivity.class);
            startActivityForResult(intent, REQUEST_REAL_NAME_CODE);
        } else if (id == R.id.ll_lilith_park_userinfo_scan_login) {
            // Scan login is handed to ScanLoginManager with this activity as context.
            ScanLoginManager.INSTANCE.scanLogin(this);
        }
    }

    /**
     * Confirm dismisses this warning and then opens the switch dialog; cancel only dismisses. The
     * null checks guard both handlers.
     */
    public void showVisitorDialogAlert() {
        new ParkDialog(this)
                .setMessage(getString(R.string.lilith_sdk_new_bind_account_dialog_content_tourist_tips))
                .setCancelable(true)
                .setPositiveBtn(getString(R.string.lilith_sdk_new_confirm), dialog -> {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    showAutoSwitchDialog();
                })
                .setNegativeBtn(getString(R.string.lilith_sdk_hint_cancel), dialog -> {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    public void showAutoSwitchDialog() {
        // A new dialog is built when none exists or the previous one is no longer showing.
        // Choosing a saved user stores it, shows the loading spinner and runs the auto-login; the
        // shouldLogin and onFail outcomes both open the full switch screen.
        if (autoLoginDialog == null || !autoLoginDialog.isShowing()) {
            autoLoginDialog = AutoLoginUtil.INSTANCE.showAutoLoginDialog(UILessUserInfoActivity.this, getString(R.string.lilith_sdk_new_switch_account), true, new AutoLoginUtil.onAutoLoginResultListener() {
                @Override
                public void onSuccess(AutoLoginUser autoLoginUser) {
                    mAutoLoginUser = autoLoginUser;
                    showLoadingDialog(getString(R.string.lilith_sdk_abroad_connecting));
                    doAutoLogin();
                }

                @Override
                public void shouldLogin() {
                    startSwitchActivity();
                }

                @Override
                public void onFail() {
                    startSwitchActivity();
                }
            });
        }
    }

    private void doAutoLogin() {
        // Builds a User from the saved uid, token, login type and name, then logs in with the
        // current session id.
        User user = new User(mAutoLoginUser.getAppUid(), mAutoLoginUser.getAppToken(), mAutoLoginUser.getLoginType());
        user.setName(mAutoLoginUser.getName());
        AutoLoginParams autoLoginParams = new AbroadAutoLoginParams();
        autoLoginParams.setUser(user);
        autoLoginParams.setSessionId(session_id);

        AccountServiceFactory.getInstance().loginOrRegister(this, autoLoginParams, new SimpleResultCallback<User, ExtraInfo>() {
            @Override
            public void onSuccess(User user) {
                // On success the loading spinner closes, a switch-success broadcast goes out, and
                // the session is logged as ended with code 0.
                dismissLoadingDialog();
                CommSendBroadcast.getInstance().sendSwitchAccountSuccessBroadcast(UILessUserInfoActivity.this);
                CommonReportUtils.sendSessionEndLog(session_id, 0);
            }

            @Override
            public void onError(int errCode, String errMsg, ExtraInfo extra) {
                dismissLoadingDialog();
                // Error 11025 shows a toast and reopens the switch dialog so another account can
                // be chosen, with no session-end log. Any other code goes to the common
                // login-failure handler and is logged as the session's end code.
                if (errCode == 11025) {
                    CommonToast.makeCommonText(UILessUserInfoActivity.this, getString(R.string.lilith_sdk_login_fail), Toast.LENGTH_SHORT).showAtCenter();
                    showAutoSwitchDialog();
                } else {
                    CommonResultHandler.handleCommonLoginFail(UILessUserInfoActivity.this, errCode);
                    CommonReportUtils.sendSessionEndLog(session_id, errCode);
                }
            }
        });
    }

    /**
     * Opens the switch screen with ACTION_TYPE 3 and the current session id.
     */
    private void startSwitchActivity() {
        Intent intent = new Intent(this, UILessSwitchActivity.class);
        intent.putExtra("ACTION_TYPE", 3);
        intent.putExtra("session_id", session_id);
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        finishAll();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Each list row's tag must hold an Integer; a null tag fails when unboxed and any other
        // type fails the cast.
        int tag = (int) view.getTag();

        // Disabled rows are ignored, except tag 14, which passes whether enabled or not.
        if (!view.isEnabled() && (tag != 14)) {
            return;
        }

        // Maps the row tag to a platform, for example tag 9 to Google. The default case only logs
        // and leaves the type field as it was.
        switch (tag) {
            case 2:
                type = LoginType.TYPE_FACEBOOK_LOGIN;
                break;
            case 9:
                type = LoginType.TYPE_GOOGLE_LOGIN;
                break;
            case 10:
                type = LoginType.TYPE_LINE_LOGIN;
                break;
            case 11:
                type = LoginType.TYPE_TWITTER_LOGIN;
                break;
            case 15:
                type = LoginType.TYPE_TIKTOK_LOGIN;
                break;
            case 16:
                type = LoginType.TYPE_STEAM_LOGIN;
                break;
            default:
                LLog.d(TAG, "type wrong");
                break;
        }
        // Tag 14 starts nothing here. For other tags, tag 2 for example, authorize runs for
        // Facebook, its result is wrapped in ThirdAbroadParams with that type, and bind reports to
        // bindCallback. An authorize error only closes the spinner.
        if (tag != 14) {
            showLoadingDialog(getString(R.string.lilith_sdk_abroad_connecting));
            AccountServiceFactory.getInstance().authorize(this, type, new SimpleResultCallback<AuthorizationParams, Unit>() {
                @Override
                public void onSuccess(AuthorizationParams result) {
                    LLog.d(TAG, "onSuccess: start bind");
                    ThirdAbroadParams bindParams = new ThirdAbroadParams(type, result);
                    AccountServiceFactory.getInstance().bind(UILessUserInfoActivity.this, bindParams, bindCallback);
                }

                @Override
                public void onError(int errorCode, String message, Unit data) {
                    LLog.d(TAG, "onError: authorize errCode = " + errorCode);
                    dismissLoadingDialog();
                }
            });
        }
    }

    @Override
    public void onSuccess(int errCode, Map<String, String> params, BaseLoginStrategy strategy) {
        // Only results from the PGS strategy are handled: the observer is registered before
        // linkGPSMap so its callbacks close the spinner shown in checkPGSState.
        if (strategy.getType() == LoginType.TYPE_GOOGLE_PLAY_GAMES_SERVICES_LOGIN) {
            addObserver(mBindObserver, BaseObserver.TYPE_MAIN_THREAD_ASYNC);
            BindHandler bindHandler = (BindHandler) SDKRuntime.getInstance().getHandler(HandlerCenter.BIND_HANDLER);
            bindHandler.linkGPSMap(params, null);
        }
    }

    @Override
    public void onFail(int errorCode, Map<String, String> params, BaseLoginStrategy strategy) {

    }

    private void checkPGSState(boolean isState) {
        // isState true means PGS is already linked, so the prompt offers an unlink; false offers a
        // link.
        String showTips = getString(isState ? R.string.lilith_sdk_sp_uiless_pgs_unlink : R.string.lilith_sdk_sp_uiless_sdk_pgs_link);
        AlertDialog deviceAlertDialog = CommonWidgetUtils.getDeviceAlertBuilder(this)
                .setCancelable(false)
                .setMessage(showTips)
                .setNegativeButton(R.string.lilith_sdk_abroad_common_cancel, (dialogInterface, i) -> {
                    if (dialogInterface != null) {
                        dialogInterface.dismiss();
                    }
                })
                .setPositiveButton(R.string.lilith_sdk_abroad_common_confirm, (dialogInterface, i) -> {
                    // Linking starts a reauth whose result arrives through onSuccess. Unlinking
                    // registers the observer and calls unLinkGPSMap directly.
                    if (!isState) {
                        if (pgs_loginStrategy != null) {
                            pgs_loginStrategy.startActionReAuth(0, null);
                        } else {
                            LLog.e(TAG, "line_loginStrategy is null");
                        }
                    } else {
                        //解绑 GPS 用户维度
                        addObserver(mBindObserver, BaseObserver.TYPE_MAIN_THREAD_ASYNC);
                        BindHandler bindHandler = (BindHandler) SDKRuntime.getInstance().getHandler(HandlerCenter.BIND_HANDLER);
                        bindHandler.unLinkGPSMap();
                    }
                    // The spinner is shown only when a request actually started. For example, a
                    // link attempt with a null strategy only logs, so no spinner is left open.
                    if (isState || pgs_loginStrategy != null) {
                        showLoadingDialog(getString(R.string.lilith_sdk_abroad_connecting));
                    }
                    if (dialogInterface != null) {
                        dialogInterface.dismiss();
                    }
                }).create();
        // Tapping outside closes the prompt without starting anything.
        deviceAlertDialog.setCanceledOnTouchOutside(true);
        deviceAlertDialog.show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the red dot updates after returning from the VIP screen.
        refreshVIPStatus();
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
        super.onDestroy();
        // The receiver is null when the VIP entrance is hidden or onCreate returned before
        // creating it.
        if(mReceiver != null){
            unregisterReceiver(mReceiver);
        }
    }

    /**
     * Bind outcome for third-party platforms. On success the spinner closes, a bind-success
     * broadcast carries the platform type, and the activity is recreated on the UI handler so
     * every row is rebuilt from the updated user.
     */
    private final SimpleResultCallback<Unit, Unit> bindCallback = new SimpleResultCallback<Unit, Unit>() {
        @Override
        public void onSuccess(Unit data) {
            dismissLoadingDialog();
            CommSendBroadcast.getInstance().sendBindSuccessBroadcast(
                    UILessUserInfoActivity.this,
                    type,false);
            ThreadManager.getUIHandler().post(
                    () -> UILessUserInfoActivity.this.recreate()
            );
        }

        @Override
        public void onError(int i, String s, Unit unit) {
            dismissLoadingDialog();
            // Codes 114, 12006 and 12106 show the already-bound dialog; any other code goes to the
            // common error handler, with the code inserted into the connection error text.
            if (i == 114 || i == 12006 || i == 12106) {
                onThirdAlreadyExists();
            } else {
                CommonWidgetUtils.handleCommonError(UILessUserInfoActivity.this, i, getResources().getString(R.string.lilith_sdk_err_connection, String.valueOf(i)));
            }

        }
    };

    /**
     * Listens for PGS link and unlink results. Each handler first removes the observer, so it only
     * reacts to the one request it was added for.
     */
    private final BindObserver mBindObserver = new BindObserver() {
        @Override
        protected void onPgsBindFail(int reason, Map<String, String> response, JSONObject args) {
            // Failures here are caught and only logged, so an error while showing the dialog does
            // not escape the callback.
            try {
                UILessUserInfoActivity.this.deleteObserver(mBindObserver);
                UILessUserInfoActivity.this.dismissLoadingDialog();
                // Only 12106 maps to the already-bound dialog here; any other reason shows the
                // common connection error with the code.
                if (reason == 12106) {
                    onThirdAlreadyExists();
                } else {
                    CommonWidgetUtils.handleCommonError(UILessUserInfoActivity.this, reason, getResources().getString(R.string.lilith_sdk_err_connection, String.valueOf(reason)));
                }
            } catch (Exception e) {
                LLog.re(TAG, "onPgsBindFail exception " + e);
            }
        }

        @Override
        protected void onPgsBindSuccess(int code, Map<String, String> response, JSONObject args) {
            UILessUserInfoActivity.this.deleteObserver(mBindObserver);
            UILessUserInfoActivity.this.dismissLoadingDialog();
            // Recreating the activity rebuilds the PGS row, which then shows the linked name and
            // label.
            ThreadManager.getUIHandler().post(
                    () -> UILessUserInfoActivity.this.recreate()
            );
        }

        @Override
        protected void onUnBindSuccess(int code, Map<String, String> response) {
            UILessUserInfoActivity.this.deleteObserver(mBindObserver);
            LLog.d(TAG, "onUnBindSuccess");
            // After an unlink the static finishAll closes every activity instead of redrawing this
            // one.
            BaseActivity.finishAll();
        }

        @Override
        protected void onUnBindFail(int reason, Map<String, String> response) {
            UILessUserInfoActivity.this.deleteObserver(mBindObserver);
            UILessUserInfoActivity.this.dismissLoadingDialog();
            // An unlink failure shows a toast with the connection error text and the reason code.
            showToast(getResources().getString(R.string.lilith_sdk_err_connection, String.valueOf(reason)));
        }
    };

    private final class SDKBroadCastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The action is checked against getRequiredAction again, and broadcasts without the
            // type extra read it as -1.
            String action = Constants.BroadcastConstants.getRequiredAction(context);
            if (action == null || !action.equals(intent.getAction())) {
                return;
            }
            int type = intent.getIntExtra("type", -1);
            LLog.i(TAG, "onReceive" + type);
            // 37: VIP info refresh
            if (type == 37) {
                refreshVIPStatus();
            }
        }
    }

    private void setListViewHeightBasedOnChildren(ListView listView) {
        // 获取ListView对应的Adapter
        ListAdapter listAdapter = listView.getAdapter();
        // A list with no adapter keeps its layout height unchanged.
        if (listAdapter == null) {
            return;
        }

        int totalHeight = 0;
        // Each row is built through the adapter and measured with a zero spec, which is
        // MeasureSpec.UNSPECIFIED, so it reports its natural height.
        for (int i = 0, len = listAdapter.getCount(); i < len; i++) { //listAdapter.getCount()返回数据项的数目
            View listItem = listAdapter.getView(i, null, listView);
            listItem.measure(0, 0); //计算子项View 的宽高
            totalHeight += listItem.getMeasuredHeight(); //统计所有子项的总高度
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // The total adds one divider between each pair of rows. For example, 3 rows of 120px with
        // 2px dividers give 360 + 2 × 2 = 364.
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        //listView.getDividerHeight()获取子项间分隔符占用的高度
        //params.height最后得到整个ListView完整显示需要的高度
        listView.setLayoutParams(params);
    }
}
