/*
 * Runs one email request per start command and reports its result by broadcast. Action type 6
 * sends a verification code to the email, and action type 2 binds the email to the current user
 * with a given code. onStartCommand reads the action, email and code from the intent and checks
 * the email. For a bind, it also checks whether the user already has the login type. It then hands
 * off to sendEmailCode or bindEmail. A handled request ends with stopService, called at once when
 * input is rejected or from the account service's callback once it answers.
 */
package com.galnotra.sdk.special.uiless.service;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.galnotra.sdk.LilithSDK;
import com.galnotra.sdk.account.AccountServiceFactory;
import com.galnotra.sdk.account.abroad.bean.EmailLoginParams;
import com.galnotra.sdk.base.SDKRuntime;
import com.galnotra.sdk.base.manager.ManagerCenter;
import com.galnotra.sdk.base.manager.UserManager;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.common.util.LLog;
import com.galnotra.sdk.common.util.ParamsUtils;
import com.galnotra.sdk.core.async.SimpleResultCallback;
import com.galnotra.sdk.special.uiless.base.CommSendBroadcast;

import java.lang.ref.SoftReference;

import kotlin.Unit;

public class SendEmailCodeService extends Service {

    private static final String TAG = "SendEmailCodeService";
    private int actionType = 0;
    private String mEmailAccount;
    private String emailCode;

    @Override
    public void onCreate() {
        LLog.i(TAG, "call onCreate...");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LLog.i(TAG, "call onStartCommand...");
        if (intent != null) {
            // Without an intent the fields keep the values of an earlier start, or 0 and null on
            // the first.
            actionType = intent.getIntExtra("ACTION_TYPE", 0);
            mEmailAccount = intent.getStringExtra("email");
            emailCode = intent.getStringExtra("code");
        }

        // A missing or invalid email is rejected before any request is made. Other action types
        // get no broadcast here but still stop.
        if (mEmailAccount == null || !ParamsUtils.isValidEmailNum(mEmailAccount)) {
            LLog.i(TAG, "onStartCommand: email wrong");
            if (actionType == 6) {
                // The same code is broadcast for both actions when the email is rejected.
                CommSendBroadcast.getInstance().sendEmailCodeFailBroadcast(SendEmailCodeService.this, 10020202);
            } else if (actionType == 2) {
                CommSendBroadcast.getInstance().sendBindEmailFailBroadcast(SendEmailCodeService.this, 10020202);
            }
            stopService();
        } else {

            if (actionType == 6) {
                sendEmailCode(mEmailAccount);
            } else if (actionType == 2) {
                UserManager userManager = (UserManager) SDKRuntime.getInstance().getManager(ManagerCenter.USER_MANAGER);
                User user = userManager.getCurrentUser();
                // A user whose login types already contain parseValue(1, 0) is refused with
                // 10020203, and no request is made.
                if (user != null && user.userInfo.containsLoginType(LoginType.parseValue(1, 0))) {
                    LLog.i(TAG, "onStartCommand: has bind");
                    CommSendBroadcast.getInstance().sendBindEmailFailBroadcast(SendEmailCodeService.this, 10020203);
                    stopService();
                } else {
                    // The code comes from the intent and may be null; bindEmail checks it.
                    bindEmail(emailCode);
                }
            }
        }

        return super.onStartCommand(intent, flags, startId);
    }

    private void bindEmail(String emailCode) {

        // A null or empty code fails with 10020205 before the user is looked up.
        if (TextUtils.isEmpty(emailCode)) {
            CommSendBroadcast.getInstance().sendBindEmailFailBroadcast(SendEmailCodeService.this, 10020205);
            stopService();
            return;
        }

        UserManager userManager = (UserManager) SDKRuntime.getInstance().getManager(ManagerCenter.USER_MANAGER);
        User currentUser = userManager.getCurrentUser();
        // With no current user the service stops without a broadcast, so the listener gets no
        // reply.
        if (currentUser == null) {
            LLog.d("user is null");
            stopService();
            return;
        }

        final EmailLoginParams params = new EmailLoginParams();
        params.setAccount(mEmailAccount.trim());
        params.setCode(emailCode.trim());

        // Both callback paths broadcast and then stop, so the service lives only until the request
        // answers. The bind runs on the game's activity (the one last reported resumed), since the
        // account service refuses a bind without one.
        SoftReference<Activity> gameActivity = LilithSDK.getInstance().getActivityReference();
        // If there is no activity reference, or it has been cleared, null is passed as the
        // activity.
        AccountServiceFactory.getInstance().bind(gameActivity != null ? gameActivity.get() : null, params, new SimpleResultCallback<Unit, Unit>() {
            @Override
            public void onSuccess(Unit result) {
                LLog.i(TAG, "onSuccess: BindObserver");
                CommSendBroadcast.getInstance().sendBindEmailSuccessBroadcast(SendEmailCodeService.this);
                stopService();
            }

            @Override
            public void onError(int code, String error, Unit data) {
                LLog.i(TAG, "onFail: BindObserver");
                // The account service's own error code is passed on unchanged, unlike the fixed
                // codes used for rejected input.
                CommSendBroadcast.getInstance().sendBindEmailFailBroadcast(SendEmailCodeService.this, code);
                stopService();
            }
        });

    }

    private void sendEmailCode(String mEmailAccount) {

        // The null check guards trim. onStartCommand has already validated the email, so here the
        // call only strips spaces.
        if (!TextUtils.isEmpty(mEmailAccount)) {
            mEmailAccount = mEmailAccount.trim();
        }
        AccountServiceFactory.getInstance().sendEmailCode(mEmailAccount, new SimpleResultCallback<Unit, Unit>() {
            @Override
            public void onSuccess(Unit result) {
                LLog.i(TAG, "onSuccess: VerifyCodeObserver");
                CommSendBroadcast.getInstance().sendEmailCodeSuccessBroadcast(SendEmailCodeService.this);
                stopService();
            }

            @Override
            public void onError(int code, String error, Unit data) {
                LLog.i(TAG, "sendFail: VerifyCodeObserver " + code);
                CommSendBroadcast.getInstance().sendEmailCodeFailBroadcast(SendEmailCodeService.this, code);
                stopService();
            }
        });
    }

    public void stopService() {
        try {
            // A failure to stop is only printed, so it never escapes into the callbacks that call
            // this.
            stopSelf();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        LLog.i(TAG, "call onDestroy...");
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is refused, so the service is reached only through start commands.
        return null;
    }
}
