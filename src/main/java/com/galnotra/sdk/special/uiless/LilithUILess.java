/*
 * Implements the SDK's account entry points without SDK screens of its own. It installs its own
 * JNI bridge. Each entry point either starts an activity or service, or only logs that it is
 * deprecated. The login and account-switch flows create a new session id, upload an
 * "account_session_start" log with it, and pass it in the intent. The receiving activity can then
 * end that session in its report. The email flows start SendEmailCodeService, and ACTION_TYPE in
 * the intent selects which email action runs.
 */
package com.galnotra.sdk.special.uiless;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.galnotra.sdk.LilithSDK;
import com.galnotra.sdk.base.jni.JniBridge;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.common.util.CommonReportUtils;
import com.galnotra.sdk.common.util.LLog;
import com.galnotra.sdk.special.uiless.jni.UILessJniBridge;
import com.galnotra.sdk.special.uiless.service.SendEmailCodeService;

import java.util.HashMap;

/**
 * 无界面sdk的实现
 */

public class LilithUILess extends LilithSDK {
    private static final String TAG = "LilithUILess";

    /**
     * Sets the process-wide JniBridge instance, so native calls made after this reach
     * UILessJniBridge.
     */
    @Override
    protected void createJniBridge() {
        JniBridge.setInstance(new UILessJniBridge());
    }

    /**
     * A null activity returns before a session id is created, so no session start is logged. The
     * id stored in the intent is read back by UILessAutoLoginActivity, which reports the session
     * end with it.
     */
    @Override
    public void startLogin(Activity activity) {
        if (null == activity){
            return;
        }
        //生成一个sessionId
        int session_id = CommonReportUtils.getNewSessionId();

        HashMap<String, String> mapInfo = new HashMap<>();
        mapInfo.put("session_id", String.valueOf(session_id));
        mapInfo.put("api_calling", "llh_startLogin");
        LLog.uploadLogWithRootNewFormat("account_session_start", "info", "Account", mapInfo);

        Intent intent = new Intent(activity, UILessAutoLoginActivity.class);
        intent.putExtra("session_id", session_id);
        activity.startActivity(intent);
    }

    /**
     * Runs the same steps as the one-argument startLogin; switchFlag changes neither the log nor
     * the intent.
     */
    @Override
    public void startLogin(Activity activity, int switchFlag) {
        if (null == activity){
            return;
        }

        int session_id = CommonReportUtils.getNewSessionId();

        HashMap<String, String> mapInfo = new HashMap<>();
        mapInfo.put("session_id", String.valueOf(session_id));
        mapInfo.put("api_calling", "llh_startLogin");
        LLog.uploadLogWithRootNewFormat("account_session_start", "info", "Account", mapInfo);

        Intent intent = new Intent(activity, UILessAutoLoginActivity.class);
        intent.putExtra("session_id", session_id);
        activity.startActivity(intent);
    }

    /**
     * Only logs an error; no screen opens and no callback is made.
     */
    @Override
    public void startSwitchAccount(Activity activity) {
        Log.e(TAG,"startSwitchAccount: Deprecated");
    }

    /**
     * Opens UILessBindEmailActivity with fixed extras and no session id. A null activity returns
     * silently.
     */
    @Override
    public void startBindEmailUseSDK(Activity activity) {
        if (null == activity){
            return;
        }

        Intent intent = new Intent(activity, UILessBindEmailActivity.class);
        intent.putExtra("ACTION_TYPE", 2);
        intent.putExtra("type", 0);
        intent.putExtra("has_pass", false);
        intent.putExtra("atter_tag", 1);
        activity.startActivity(intent);

    }

    /**
     * Uses ACTION_TYPE 2 with both code and email on the service. Unlike the activity flows, a
     * null activity is logged before the method returns.
     */
    @Override
    public void startBindEmail(Activity activity, String email, String code) {
        if (null == activity){
            LLog.e(TAG,"startBindEmail activity is null");
            return;
        }

        Intent intent = new Intent(activity, SendEmailCodeService.class);
        intent.putExtra("ACTION_TYPE", 2);
        intent.putExtra("code", code);
        intent.putExtra("email", email);
        activity.startService(intent);

    }

    /**
     * Uses the same service as startBindEmail but with ACTION_TYPE 6 and only the email.
     */
    @Override
    public void startSendEmailCode(Activity activity, String email) {
        if (null == activity){
            LLog.e(TAG,"startSendEmailCode activity is null");
            return;
        }

        Intent intent = new Intent(activity, SendEmailCodeService.class);
        intent.putExtra("ACTION_TYPE", 6);
        intent.putExtra("email", email);
        activity.startService(intent);
    }

    @Override
    public void startBindAccount(Activity activity) {
        Log.e(TAG,"startBindAccount: Deprecated");
    }

    @Override
    public void startSwitchAccount(Activity activity, LoginType loginType) {
        Log.e(TAG,"startSwitchAccount: Deprecated");
    }

    @Override
    public void bindLogin(Activity activity, LoginType loginType) {
        Log.e(TAG,"bindLogin: Deprecated");
    }

    /**
     * Works like startLogin, but the api_calling tag is "llh_switchOrLinkAccount" and the target
     * is UILessBindActivity.
     */
    @Override
    public void switchOrLinkAccount(Activity activity) {
        if (null == activity){
            return;
        }

        int session_id = CommonReportUtils.getNewSessionId();

        HashMap<String, String> mapInfo = new HashMap<>();
        mapInfo.put("session_id", String.valueOf(session_id));
        mapInfo.put("api_calling", "llh_switchOrLinkAccount");
        LLog.uploadLogWithRootNewFormat("account_session_start", "info", "Account", mapInfo);

        Intent intent = new Intent(activity, UILessBindActivity.class);
        intent.putExtra("session_id", session_id);
        activity.startActivity(intent);
    }

    /**
     * There is no null check here. The intent carries "message" but no "session_id", so
     * UILessAutoLoginActivity reads its session id as -1.
     */
    @Override
    public void startCodeTest(Activity activity, String code) {
        Intent intent = new Intent(activity, UILessAutoLoginActivity.class);
        intent.putExtra("message",code);
        activity.startActivity(intent);
    }

    /**
     * There is no null check and no session id is passed; the switch screen opens with ACTION_TYPE
     * 3 and FROM_TYPE 2.
     */
    @Override
    public void showSwitchAccount(Activity activity) {
        Intent intent = new Intent(activity, UILessSwitchActivity.class);
        intent.putExtra("ACTION_TYPE", 3);
        intent.putExtra("FROM_TYPE", 2);
        activity.startActivity(intent);
    }
}
