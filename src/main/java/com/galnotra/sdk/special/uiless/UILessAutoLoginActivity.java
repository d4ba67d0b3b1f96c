/*
 * Runs auto login inside a base login activity and reports the result by broadcast. It also
 * reports the session end under the session id it got from its intent. Success either sends the
 * login-success broadcast or, when the account must be bound, hands off to the force-bind flow.
 * Failures are first offered to CommonResultHandler. An auto-login failure with 113 or 11025 then
 * opens a dialog, from which the user can retry with a chosen account or go to the login screen.
 * Other failures are reported and the activity finishes.
 */
package com.galnotra.sdk.special.uiless;

import android.content.Intent;
import android.os.Bundle;

import com.galnotra.sdk.R;
import com.galnotra.sdk.account.interfaces.bean.ExtraInfo;
import com.galnotra.sdk.base.NotifyLifeCycle;
import com.galnotra.sdk.base.activity.CommonAutoLoginActivity;
import com.galnotra.sdk.base.autologin.AutoLoginUtil;
import com.galnotra.sdk.base.autologin.ParkSelectedAutoLoginDialog;
import com.galnotra.sdk.base.model.AutoLoginUser;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.common.util.CommonReportUtils;
import com.galnotra.sdk.common.util.CommonWidgetUtils;
import com.galnotra.sdk.common.util.LLog;
import com.galnotra.sdk.common.widget.CommonToast;
import com.galnotra.sdk.special.uiless.base.CommSendBroadcast;
import com.galnotra.sdk.special.uiless.base.CommonResultHandler;

@NotifyLifeCycle
public class UILessAutoLoginActivity extends CommonAutoLoginActivity {
    private static final String TAG = "UILessAutoLoginActivity";

    /**
     * Holds -1 when the intent has no "session_id", for example when startCodeTest opened this
     * activity. That value is then sent unchanged with the session end log.
     */
    private int session_id;

    /**
     * Kept so a second dialog is not opened, and so onDestroy can dismiss it.
     */
    private ParkSelectedAutoLoginDialog autoLoginDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        if (intent!= null) {
            //获取sessionId
            session_id =  intent.getIntExtra("session_id", -1);
        }

    }

    /**
     * Dismisses the dialog so it does not outlive the activity. Any error while dismissing is only
     * logged, so destruction goes on.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            if (null != autoLoginDialog){
                if (autoLoginDialog.isShowing())
                    autoLoginDialog.dismiss();
                autoLoginDialog = null;
            }
        }catch (Exception exp){
            LLog.e(TAG,exp.toString());
        }
    }

    /**
     * A null user returns without a broadcast, a session end or finish(), so the activity stays
     * open.
     */
    @Override
    protected void onLoginSuccess(User user) {
        super.onLoginSuccess(user);
        if (null == user) {
            return;
        }
        // The force-bind flow takes over here. No success broadcast or session end is sent, and
        // this activity is not finished.
        if (user.userInfo.isNeedBindAccount()) {
            CommonResultHandler.gotoForceBindOrDeviceUsedActivity(this,
                    7);
            return;
        }
        // The order is broadcast, then a session end with code 0, then finish.
        CommSendBroadcast.getInstance().sendLoginAccountSuccessBroadcast(this);
        //发送登录时长
        CommonReportUtils.sendSessionEndLog(session_id, 0);

        finish();
    }

    /**
     * When CommonResultHandler reports that it has handled the code, nothing more happens here:
     * there is no broadcast or session end, and the activity does not finish.
     */
    @Override
    protected void onLoginFail(int errCode, ExtraInfo extra) {
        super.onLoginFail(errCode, extra);
        LLog.d(TAG, "onLoginFail errCode = " + errCode);

        //预处理错误码
        if (CommonResultHandler.handleAutoAndQuickLoginFail(this,
                errCode, false)) {
            return;
        }
        handleFailedResult(errCode, extra);

    }

    private void handleFailedResult(int errCode, ExtraInfo extra) {
        LoginType type = getLoginType(extra);

        // getLoginType falls back to auto login when extra is null, so this happens only when
        // extra reports no type. The failure is reported and the session ended as below.
        if (type == null) {
            LLog.e(TAG,"type is null");
            CommSendBroadcast.getInstance().sendLoginAccountFailBroadcast(this, null, errCode);
            CommonReportUtils.sendSessionEndLog(session_id, errCode);
            finish();
            return;
        }
        // Only auto login with 113 or 11025 opens the selection dialog. The activity stays open
        // with the session still running, and the user's choice in the dialog decides what happens
        // next.
        if (type == LoginType.TYPE_AUTO_LOGIN && (
                errCode == 113 ||
                        errCode == 11025)) {
            // 自动登录失败，弹窗选择
            CommonToast.makeCommonText(UILessAutoLoginActivity.this,
                    getString(R.string.lilith_sdk_login_fail), 0).showAtCenter();
            showAutoLoginDialog();
            return;
        }

        // Codes other than -2, 113 and 11025, for example 500, go to the common error handling.
        // The three listed codes are only logged, which includes 113 or 11025 from a login type
        // that is not auto login.
        if (errCode != -2
                && errCode != 113
                && errCode != 11025) {
            CommonWidgetUtils.handleCommonError(this, errCode);
        } else {
            LLog.d(TAG, type + " failed error_code = " + errCode);
        }
        CommSendBroadcast.getInstance().sendLoginAccountFailBroadcast(this, type, errCode);
        CommonReportUtils.sendSessionEndLog(session_id, errCode);
        finish();
    }

    /**
     * A null extra counts as an auto-login failure, which makes the dialog branch reachable for
     * 113 and 11025.
     */
    private LoginType getLoginType(ExtraInfo extra) {
        if(null != extra){
            return extra.getLoginType();
        }

        return LoginType.TYPE_AUTO_LOGIN;
    }


    /**
     * When finish is true, this activity closes right after starting the login screen. When it is
     * false, it stays under that screen.
     */
    private void startLoginActivity(boolean finish){
        Intent intent = new Intent(UILessAutoLoginActivity.this, UILessSwitchActivity.class);
        intent.putExtra("ACTION_TYPE", 1);
        // FROM_TYPE 4: closing the login screen reports the failed login (10020015).
        intent.putExtra("FROM_TYPE", 4);
        // Passes the session on, so the login screen can report under the same session id.
        intent.putExtra("session_id", session_id);
        startActivity(intent);

        if(finish){
            finish();
        }
    }

    /**
     * Returns at once while a dialog is already showing, so repeated failures do not stack
     * dialogs.
     */
    private void showAutoLoginDialog(String welcomeWords) {
        if (null != autoLoginDialog && autoLoginDialog.isShowing()) {
            return;
        }
        autoLoginDialog = AutoLoginUtil.INSTANCE.showAutoLoginDialog(this, welcomeWords, false, new AutoLoginUtil.onAutoLoginResultListener() {
            @Override
            public void onSuccess(AutoLoginUser user) {
                // Retries auto login with the account picked in the dialog. It builds a User from
                // the picked account's uid, token and login type, and keeps it in mAutoLoginUser
                // for the base class.
                showLoadingDialog(getString(R.string.lilith_sdk_abroad_connecting));

                mAutoLoginUser = new User(user.getAppUid(), user.getAppToken(),
                        user.getLoginType());
                mAutoLoginUser.setName(user.getName());
                autoLogin(mAutoLoginUser);
            }

            @Override
            public void shouldLogin() {
                // Opens the login screen and keeps this activity, so its login callbacks stay
                // active.
                startLoginActivity(false);
            }

            @Override
            public void onFail() {
                // Opens the login screen and finishes this activity.
                startLoginActivity(true);
            }
        });
    }

    /**
     * Uses the default welcome text.
     */
    private void showAutoLoginDialog() {
        String welcomeWord = getString(R.string.lilith_sdk_new_login);
        showAutoLoginDialog(welcomeWord);
    }



}
