/*
 * Runs LINE login as a pre-login step. doPreLogin merges earlier login info into mLocalLoginInfo,
 * then builds a LINE login intent from the configured channel id, three scopes and the game
 * locale, and starts it for a result. The activity lifecycle observer created in the constructor
 * receives that result. It stores the ID token as "pass" and the user id as "player_id", and maps
 * the response code to a success flag and an error code. Every outcome goes through
 * notifyPreLoginFinish, which may show feedback on the UI thread, unregisters the observer and
 * hands off to the base class.
 */
package com.galnotra.sdk.base.strategy.login.line;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import com.galnotra.sdk.R;
import com.galnotra.sdk.base.ActivityLifeCycleObserver;
import com.galnotra.sdk.base.SDKRuntime;
import com.galnotra.sdk.base.manager.ThreadManager;
import com.galnotra.sdk.base.observer.BaseObserver;
import com.galnotra.sdk.base.strategy.login.BaseLoginStrategy;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.common.util.CommonWidgetUtils;
import com.galnotra.sdk.common.util.LLog;
import com.galnotra.sdk.common.widget.CommonToast;
import com.linecorp.linesdk.LineIdToken;
import com.linecorp.linesdk.LineProfile;
import com.linecorp.linesdk.Scope;
import com.linecorp.linesdk.auth.LineAuthenticationParams;
import com.linecorp.linesdk.auth.LineLoginApi;
import com.linecorp.linesdk.auth.LineLoginResult;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class LineLoginStrategy extends BaseLoginStrategy {

    private static final String TAG = "LineLoginStrategy";
    /**
     * Ties the startActivityForResult call in doPreLogin to the check in onActivityResult; a
     * result with any other request code is logged and dropped.
     */
    private static final int REQUEST_CODE = 100001;

    /**
     * Shared login info: seeded from doPreLogin's input, filled with pass and player_id on
     * success, and passed to every notifyPreLoginFinish call.
     */
    private final Map<String, String> mLocalLoginInfo = new HashMap<>();

    protected LineLoginStrategy(Activity activity, LoginType loginType, final PreLoginListener preLoginListener) {
        super(activity, loginType, preLoginListener);

        if (activity != null) {
            // The observer exists only when the constructor receives a non-null activity, and it
            // is keyed by that activity's class name; without it no LINE result reaches this
            // strategy.
            mActivityLifeCycleObserver = new ActivityLifeCycleObserver(
                    activity.getClass().getName()
            ) {
                @Override
                protected void onActivityResult(int requestCode, int resultCode, Intent data) {
                    if (requestCode != REQUEST_CODE) {
                        LLog.e(TAG, "Unsupported Request");
                        return;
                    }

                    LineLoginResult result = LineLoginApi.getLoginResultFromIntent(data);

                    switch (result.getResponseCode()) {
                        case SUCCESS:
                            // The raw string of the ID token is what gets stored as the pass; if
                            // the token or the profile is absent its key is left unset, and
                            // success is still reported.
                            LineIdToken accessToken = result.getLineIdToken();
                            if (accessToken != null) {
                                final String token = accessToken.getRawString();
                                mLocalLoginInfo.put("pass", token);
                            }

                            LineProfile profile = result.getLineProfile();
                            if (profile != null) {
                                final String playerId = profile.getUserId();
                                mLocalLoginInfo.put("player_id", playerId);
                            }
                            notifyPreLoginFinish(true, 0, mLocalLoginInfo);
                            break;

                        // User cancel and an authentication agent error both report -20, which
                        // notifyPreLoginFinish answers with a cancel toast rather than the common
                        // error handler.
                        case CANCEL:
                        case AUTHENTICATION_AGENT_ERROR:
                            LLog.d(TAG, "LINE Login Canceled by user.");
                            notifyPreLoginFinish(false, -20, mLocalLoginInfo);
                            break;

                        // Server, network and internal errors each get their own code, and any
                        // other response code falls through to -1.
                        case SERVER_ERROR:
                            LLog.d(TAG, "Login FAILED: " + result.getErrorData());
                            notifyPreLoginFinish(false, 10028001, mLocalLoginInfo);
                            break;

                        case NETWORK_ERROR:
                            LLog.d(TAG, "Login FAILED: " + result.getErrorData());
                            notifyPreLoginFinish(false, 10028002, mLocalLoginInfo);
                            break;

                        case INTERNAL_ERROR:
                            notifyPreLoginFinish(false, 10028003, mLocalLoginInfo);
                            LLog.d(TAG, "Login FAILED: " + result.getErrorData());
                            break;

                        default:
                            LLog.e(TAG, "Login FAILED " + result.getErrorData());
                            notifyPreLoginFinish(false, -1, mLocalLoginInfo);
                            break;
                    }
                }

                @Override
                protected void onDestroy() {
                    // Removes the observer when the host activity is destroyed, so it does not
                    // stay registered after the activity is gone.
                    if (mActivityLifeCycleObserver != null) {
                        SDKRuntime.getInstance().deleteObserver(mActivityLifeCycleObserver);
                    }
                }
            };
            SDKRuntime.getInstance().addObserver(mActivityLifeCycleObserver, BaseObserver.TYPE_CURRENT_THREAD_SYNC);
        }
    }

    @Override
    public Map<String, String> getLoginInfo() {
        // Returns the same map the result callback writes into, so callers see pass and player_id
        // once the login succeeds.
        return mLocalLoginInfo;
    }

    @Override
    protected void doPreLogin(Map<String, String> prelocalLoginInfo) {
        if (prelocalLoginInfo != null) {
            // Earlier info is merged first, so on success the LINE values overwrite any entries
            // with the same keys.
            mLocalLoginInfo.putAll(prelocalLoginInfo);
        }

        Activity activity = getActivity();

        // Without an activity the login screen cannot be launched, so the step fails at once with
        // 10028004.
        if (activity == null) {
            notifyPreLoginFinish(false, 10028004, mLocalLoginInfo);
            return;
        }

        try {

            LLog.d(TAG, "doPreLogin: locale " + SDKRuntime.getInstance().getGameLocale());
            // The channel id comes from the SDK config and the UI locale from the game locale; the
            // scopes ask for profile, email and OpenID Connect.
            Intent loginIntent = LineLoginApi.getLoginIntent(
                    activity,
                    SDKRuntime.getInstance().getConfigParmsInfo().getLineChannelId(),
                    new LineAuthenticationParams.Builder()
                            .scopes(Arrays.asList(Scope.PROFILE, Scope.OC_EMAIL, Scope.OPENID_CONNECT))
                            .uiLocale(SDKRuntime.getInstance().getGameLocale())
                            .build()
            );
            activity.startActivityForResult(
                    loginIntent,
                    REQUEST_CODE
            );
        } catch (Exception e) {
            // Any exception while building or starting the intent is reported as -1 instead of
            // being thrown.
            LLog.e("ERROR", e.toString());
            notifyPreLoginFinish(false, -1, mLocalLoginInfo);
        }

    }

    @Override
    protected void notifyPreLoginFinish(boolean success, int errorCode, Map<String, String> localLoginInfo) {
        // Feedback runs only when the inherited mHandlePreLoginErr flag is set, and it is posted
        // to the UI handler. The activity is read again inside the task because it may be gone by
        // the time the task runs.
        if (!success && mHandlePreLoginErr) {
            ThreadManager.getUIHandler().post(() -> {

                Activity activity = getActivity();
                if (activity == null) {
                    return;
                }

                // -20 (cancel) shows a short toast; any other failure code goes to the common
                // error handler together with the third-party login failure text.
                if (errorCode != -20) {
                    CommonWidgetUtils.handleCommonError(activity, errorCode, activity.getString(R.string.lilith_sdk_third_login_fail));
                } else {
                    CommonToast.makeCommonText(activity, activity.getString(R.string.lilith_sdk_cancel_login), Toast.LENGTH_SHORT).show();
                }
            });
        }

        // The observer is removed on every outcome, success included, so this strategy stops
        // listening for activity results once a result is reported.
        SDKRuntime.getInstance().deleteObserver(mActivityLifeCycleObserver);

        super.notifyPreLoginFinish(success, errorCode, localLoginInfo);
    }
}
