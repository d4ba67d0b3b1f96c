/*
 * Runs Google Sign-In as the pre-login step for this login type. The constructor reads the
 * configured client id, registers an activity lifecycle observer and builds a sign-in client that
 * requests an ID token, email and profile. doPreLogin merges the caller's info, then doConnect
 * revokes earlier access and launches the sign-in intent with request code 20001. The observer
 * routes that result to handleActivityResult, which stores the account id and ID token and reports
 * through notifyPreLoginFinish. That method queues any error dialog on the main thread,
 * unregisters the observer and then hands the outcome to the base class.
 */
package com.galnotra.sdk.base.strategy.login.google;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.galnotra.sdk.R;
import com.galnotra.sdk.base.ActivityLifeCycleObserver;
import com.galnotra.sdk.base.SDKRuntime;
import com.galnotra.sdk.base.observer.BaseObserver;
import com.galnotra.sdk.base.strategy.login.BaseLoginStrategy;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.common.util.CommonWidgetUtils;
import com.galnotra.sdk.common.util.LLog;

import java.util.HashMap;
import java.util.Map;

public class GoogleLoginStrategy extends BaseLoginStrategy {

    private final static String TAG = "GoogleLoginStrategy";
    /**
     * Request code passed to startActivityForResult; the observer sends only results carrying this
     * code to handleActivityResult.
     */
    private final static int REQUEST_LOGIN_GOOGLE = 20001;
    private final static int REQUEST_GOOGLE_RESOLUTION = 20002;

    /**
     * Returned by getLoginInfo and passed to every notifyPreLoginFinish call; it collects the
     * caller's entries and, on success, "player_id" and "pass".
     */
    private final Map<String, String> mLocalLoginInfo = new HashMap<>();
    /**
     * Stays null when the activity is null, the client id is empty or the builder throws;
     * doPreLogin then fails with 10026000.
     */
    private GoogleSignInClient mGoogleSignInClient;
    private GoogleSignInOptions mGoogleSignInOptions;

    protected GoogleLoginStrategy(Activity activity, LoginType loginType, PreLoginListener preLoginListener) {
        super(activity, loginType, preLoginListener);
        if (activity != null) {
            String clientId = SDKRuntime.getInstance().getConfigParmsInfo().getGoogleClientId();
            // An empty client id returns before the observer is registered or the client is built.
            if (TextUtils.isEmpty(clientId)) {
                return;
            }
            // Observer keyed by the activity's class name and registered for synchronous delivery
            // on the calling thread; it receives activity results and destroy events.
            mActivityLifeCycleObserver = new ActivityLifeCycleObserver(activity.getClass().getName()) {

                @Override
                protected void onActivityResult(int requestCode, int resultCode, Intent data) {
                    LLog.reportTraceLog(TAG, "onActivityResult requestCode = " + requestCode);
                    if (requestCode == REQUEST_LOGIN_GOOGLE) {
                        handleActivityResult(requestCode, resultCode, data);
                    }
                }

                @Override
                protected void onDestroy() {
                    // On destroy it signs out and revokes the Google grant, and ignores any
                    // exception; the observer then removes itself.
                    if (mGoogleSignInClient != null) {
                        try {
                            mGoogleSignInClient.signOut();
                            mGoogleSignInClient.revokeAccess();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    if (mActivityLifeCycleObserver != null) {
                        SDKRuntime.getInstance().deleteObserver(mActivityLifeCycleObserver);
                    }
                }
            };
            SDKRuntime.getInstance().addObserver(mActivityLifeCycleObserver, BaseObserver.TYPE_CURRENT_THREAD_SYNC);

            try {
                // The ID token is requested for the configured client id; handleActivityResult
                // stores that token as the pass.
                mGoogleSignInOptions = new GoogleSignInOptions
                        .Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                        .requestIdToken(clientId)
                        .requestEmail()
                        .requestProfile()
                        .build();

                mGoogleSignInClient = GoogleSignIn.getClient(activity, mGoogleSignInOptions);
            } catch (Exception e){
                LLog.e(TAG, "GoogleLoginStrategy: " + e.getMessage(),e);
            }

        }
    }

    private void handleActivityResult(int requestCode, int resultCode, Intent data) {
        // The returned task is already complete, so isSuccessful and getResult can be read
        // straight away without a listener.
        Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
        if (task.isSuccessful()) {
            try {
                final GoogleSignInAccount account = task.getResult(ApiException.class);
                // A successful task with a null account is reported as failure 10026001.
                if (account == null) {
                    notifyPreLoginFinish(false, 10026001, mLocalLoginInfo);
                    return;
                }
                final String playerId = account.getId();
                final String authCode = account.getIdToken();

                // On success the account id and ID token are stored under two key pairs:
                // "player_id"/"pass" in the login map and the third-party open id/access token in
                // mExtraInfo.
                mLocalLoginInfo.put("player_id", playerId);
                mLocalLoginInfo.put("pass", authCode);

                mExtraInfo.putString("third_party_open_id", playerId);
                mExtraInfo.putString("third_party_access_token", authCode);

                notifyPreLoginFinish(true, 0, mLocalLoginInfo);
            } catch (ApiException e) {
                // The Google status code from the ApiException becomes the error code that the
                // dialog switch in notifyPreLoginFinish sees.
                notifyPreLoginFinish(false, e.getStatusCode(), mLocalLoginInfo);
                LLog.reportThirdErrorLog("login_google",String.valueOf(e.getStatusCode()),e.getMessage());
                e.printStackTrace();
            }
        } else {
            try {
                // On a failed task, getResult rethrows an ApiException, so the catch reports its
                // status code; 10026002 is reported only if this call returns.
                final GoogleSignInAccount result = task.getResult(ApiException.class);

                notifyPreLoginFinish(false, 10026002, mLocalLoginInfo);
                if(task.getException() != null){
                   LLog.re("Google_Login_err","errorCode = " + task.getException().toString());
                }
            } catch (ApiException e1) {
                e1.printStackTrace();
                notifyPreLoginFinish(false, e1.getStatusCode(), mLocalLoginInfo);
                LLog.reportThirdErrorLog("login_google",String.valueOf(e1.getStatusCode()),e1.getMessage());
            }
        }
    }

    @Override
    public String getLoginName() {
        final Activity activity = getActivity();
        if (activity != null) {
            return activity.getResources().getString(R.string.lilith_sdk_google_login_name);
        }
        return super.getLoginName();
    }

    @Override
    public Map<String, String> getLoginInfo() {
        return mLocalLoginInfo;
    }

    @Override
    protected void doPreLogin(Map<String, String> loginInfo) {
        // A null argument is ignored; otherwise its entries overwrite matching keys, and entries
        // from earlier attempts stay in the map.
        if (loginInfo != null) {
            mLocalLoginInfo.putAll(loginInfo);
        }

        final Activity activity = getActivity();
        // Without an activity or a built client, the call fails at once with 10026000 and no
        // intent is started.
        if ((null == activity) || (mGoogleSignInClient == null)) {
            notifyPreLoginFinish(false, 10026000, mLocalLoginInfo);
        } else {
            doConnect(activity);
        }
    }

    private void doConnect(Activity activity){
        try {
            // Access is revoked first, and the sign-in intent starts in the completion listener
            // whatever the revoke outcome was; the listener is tied to the activity's lifecycle
            // through the Tasks API.
            mGoogleSignInClient.revokeAccess().addOnCompleteListener(getActivity(), new OnCompleteListener<Void>() {
                @Override
                public void onComplete(Task<Void> task) {
                    Intent intent = mGoogleSignInClient.getSignInIntent();
                    activity.startActivityForResult(intent, REQUEST_LOGIN_GOOGLE);
                }
            });
        }catch (Exception e){
              // If revokeAccess throws synchronously, the sign-in intent is started directly
              // instead.
              e.printStackTrace();
              Intent intent =  mGoogleSignInClient.getSignInIntent();
              activity.startActivityForResult(intent, REQUEST_LOGIN_GOOGLE);
        }

    }

    @Override
    protected void notifyPreLoginFinish(boolean success, final int errCode, Map<String, String> loginInfo) {
        // Dialogs appear only on failure, and only when mHandlePreLoginErr is set.
        if (!success) {
            if (mHandlePreLoginErr) {
                // The dialog is posted to the main looper and runs after this method returns; the
                // activity is read again when the Runnable runs.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        final Activity activity = getActivity();
                        if (null != activity) {
                            switch (errCode) {
                                // -22 shows a specific message and -20 shows no dialog. 114 and
                                // 12006 use the bound-account message, with the login name filled
                                // in twice. Every other code gets the generic error handler.
                                case -22:
                                    CommonWidgetUtils.handleCommonError(activity, errCode, activity.getString(R.string.lilith_sdk_login_google_not_valid));
                                    break;
                                case -20:
                                    // no error dialog for this code
                                    break;
                                case 114:
                                case 12006:
                                    final String loginName = getLoginName();
                                    CommonWidgetUtils.handleCommonError(activity, errCode, activity.getString(R.string.lilith_sdk_abroad_err_login_bound, loginName, loginName));
                                    break;
                                default:
                                    CommonWidgetUtils.handleCommonError(activity, errCode);
                            }
                        }
                    }
                });
            }
        }

        // The observer is unregistered on every outcome, so later activity results and destroy
        // events no longer reach it.
        SDKRuntime.getInstance().deleteObserver(mActivityLifeCycleObserver);

        super.notifyPreLoginFinish(success, errCode, loginInfo);
    }
}
