/*
 * Runs a Steam web login as a pre-login step in two stages. doPreLogin registers
 * steamLoginObserver and asks the Steam login handler for a login URL. The observer's success
 * callback opens that URL in SteamBrowserActivity and passes the redirect path that ends the flow.
 * The lifecycle observer set up in the constructor picks up the browser's result, and
 * handleSteamLoginResult parses the JSON it carries to fill localLoginInfo with pass and
 * player_id. Every outcome ends in notifyPreLoginFinish, which may show an error on the main
 * thread, unregisters the lifecycle observer and passes on to the base class.
 */
package com.galnotra.sdk.base.strategy.login.steam;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.galnotra.sdk.account.base.handler.SteamLoginHandler;
import com.galnotra.sdk.account.base.observer.SteamLoginObserver;
import com.galnotra.sdk.base.ActivityLifeCycleObserver;
import com.galnotra.sdk.base.SDKRuntime;
import com.galnotra.sdk.base.handler.HandlerCenter;
import com.galnotra.sdk.base.strategy.login.BaseLoginStrategy;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.common.util.CommonWidgetUtils;
import com.galnotra.sdk.common.util.LLog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SteamLoginStrategy extends BaseLoginStrategy {
    private static final String TAG = "SteamLoginStrategy";
    /**
     * Matches the startActivityForResult call in startSteamLoginWebActivity to the check in
     * handleActivityResult; results with other request codes are ignored.
     */
    private static final int STEAM_REQUEST_CODE = 10003;

    /**
     * Redirect path that SteamBrowserActivity compares with each URL's path to know the login page
     * has finished.
     */
    private static final String FILE_RESPONSE_LOGIN_REDIRECT_RESULT = "/v2/api/sdk/account/login_redirect_result";

    private final HashMap<String, String> localLoginInfo = new HashMap<>();

    protected SteamLoginStrategy(Activity activity, LoginType loginType, PreLoginListener preLoginListener) {
        super(activity, loginType, preLoginListener);
        LLog.d(TAG, "init: ");

        if (activity != null) {
            mActivityLifeCycleObserver = new ActivityLifeCycleObserver(activity.getClass().getName()) {
                @Override
                protected void onActivityResult(int requestCode, int resultCode, Intent data) {
                    // The base observer runs first; handleActivityResult then filters by request
                    // code.
                    super.onActivityResult(requestCode, resultCode, data);
                    handleActivityResult(requestCode, resultCode, data);
                }

                @Override
                protected void onDestroy() {
                    super.onDestroy();
                    SDKRuntime.getInstance().deleteObserver(this);
                }
            };
            SDKRuntime.getInstance().addObserver(mActivityLifeCycleObserver);
        }
    }

    private void handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == STEAM_REQUEST_CODE) {
            LLog.d(TAG, "onActivityResult: requestCode = " + requestCode + ", resultCode = " + resultCode + ", data = " + data);

            // A browser that finishes without setting a result yields RESULT_CANCELED, which is
            // reported as -20, the cancel code that suppresses the error UI.
            if (resultCode == Activity.RESULT_CANCELED) {
                notifyPreLoginFinish(false, -20, localLoginInfo);
            } else if (resultCode == Activity.RESULT_OK) {
                handleSteamLoginResult(data);
            }
        }
    }


    private void startSteamLoginWebActivity(JSONObject data) {
        try {
            Activity activity = getActivity();
            if (activity != null && data != null) {
                // A missing activity or missing payload fails with 10026500, and an exception
                // while launching fails with 10026501.
                String url = data.optString("url");
                Intent intent = new Intent(activity, SteamBrowserActivity.class);
                intent.putExtra("extra_url", url);
                // The browser gets the page under extra_url and the path that ends the flow under
                // PATH.
                intent.putExtra(SteamBrowserActivity.PATH, FILE_RESPONSE_LOGIN_REDIRECT_RESULT);
                LLog.reportTraceLog(TAG, "startSteamLoginWebActivity: " + url);
                activity.startActivityForResult(intent, STEAM_REQUEST_CODE);
            } else {
                notifyPreLoginFinish(false, 10026500, localLoginInfo);
            }
        } catch (Exception e) {
            LLog.re(TAG, "startSteamLoginWebActivity fail", e);
            notifyPreLoginFinish(false, 10026501, localLoginInfo);
        }
    }

    private void handleSteamLoginResult(Intent data) {
        if (data != null) {
            String response = data.getStringExtra(SteamBrowserActivity.STEAM_RESPONSE);
            // The response carries the login pass, so its content is not logged
            LLog.reportTraceLog(TAG, "handleSteamLoginResult: response received = " + (response != null));

            try {
                // Expects an object whose result.code is 0 on success and whose data object holds
                // pass and player_id. Any parse error or missing field lands in the catch and is
                // reported as 10026502.
                JsonObject resp = JsonParser.parseString(response).getAsJsonObject();
                LLog.d(TAG, "handleSteamLoginResult: resp parsed");
                JsonObject result = resp.get("result").getAsJsonObject();
                // 10026500 is only the fallback for a null result. A nonzero server code is passed
                // on unchanged and also sent as a third-party error log.
                int code = 10026500;
                if (result != null) {
                    code = result.get("code").getAsInt();
                }
                if (code == 0) {
                    JsonObject info = resp.get("data").getAsJsonObject();
                    String pass = info.get("pass").getAsString();
                    String playerId = info.get("player_id").getAsString();
                    localLoginInfo.put("player_id", playerId);
                    localLoginInfo.put("pass", pass);
                    notifyPreLoginFinish(true, 0, localLoginInfo);
                } else {
                    notifyPreLoginFinish(false, code, localLoginInfo);
                    LLog.reportThirdErrorLog("login_steam", String.valueOf(code), "");
                }
            } catch (Exception e) {
                LLog.re(TAG, "handleSteamLoginResult: fail", e);
                notifyPreLoginFinish(false, 10026502, localLoginInfo);
            }

        } else {
            notifyPreLoginFinish(false, 10026500, localLoginInfo);
        }
    }

    @Override
    protected void doPreLogin(Map<String, String> prelocalLoginInfo) {
        LLog.d(TAG, "doPreLogin: ");

        if (prelocalLoginInfo != null) {
            localLoginInfo.putAll(prelocalLoginInfo);
        }

        // Without an activity the browser cannot be opened, so the step fails before any URL is
        // requested.
        if (getActivity() == null) {
            notifyPreLoginFinish(false, 10026500, localLoginInfo);
            return;
        }

        // The observer is registered before the URL request so it is in place when the handler
        // answers, and it removes itself in either callback.
        SDKRuntime.getInstance().addObserver(steamLoginObserver);
        ((SteamLoginHandler) SDKRuntime.getInstance().getHandler(HandlerCenter.STEAM_LOGIN_HANDLER)).getSteamLoginUrl();
    }

    @Override
    protected void notifyPreLoginFinish(final boolean success, final int errorCode, Map<String, String> localLoginInfo) {
        LLog.reportTraceLog(TAG, "success = " + success + ", errorCode = " + errorCode);
        // Error UI is posted to the main looper only when the inherited mHandlePreLoginErr flag is
        // set, and -20 (cancel) shows nothing.
        if (!success && mHandlePreLoginErr) {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(() -> {
                Activity activity = getActivity();
                if (activity != null && errorCode != -20) {
                    CommonWidgetUtils.handleCommonError(activity, errorCode);
                }
            });
        }

        // Unregisters the lifecycle observer on every outcome, so a later activity result is not
        // handled again.
        SDKRuntime.getInstance().deleteObserver(mActivityLifeCycleObserver);
        super.notifyPreLoginFinish(success, errorCode, localLoginInfo);
    }

    /**
     * Receives the handler's answer to getSteamLoginUrl. On success it opens the browser with the
     * returned data; on failure it passes the handler's error code straight to
     * notifyPreLoginFinish.
     */
    private final SteamLoginObserver steamLoginObserver = new SteamLoginObserver() {
        @Override
        public void onSuccess(Map<String, String> extraInfo, JSONObject dataInfo) {
            super.onSuccess(extraInfo, dataInfo);
            SDKRuntime.getInstance().deleteObserver(this);
            LLog.d(TAG, "onSuccess: data = " + dataInfo + ", observer = " + this);
            startSteamLoginWebActivity(dataInfo);
        }

        @Override
        public void onFail(Map<String, String> extraInfo, int errCode) {
            super.onFail(extraInfo, errCode);
            SDKRuntime.getInstance().deleteObserver(this);
            LLog.d(TAG, "onFail: errCode = " + errCode);
            notifyPreLoginFinish(false, errCode, localLoginInfo);
        }
    };
}
