/*
 * Lets a web page start a switch-or-link through the UI-less SDK and sends the outcome back to the
 * page. A switch_or_link call reaches switchOrLink, which asks the SDK to switch or link using the
 * page's activity. The SDK later calls this instance's observer, which builds a JSON payload and
 * passes it to callReceiver under the name "switch". Success and failure share that name and
 * differ only in payload: success carries loginType, appUid and appToken, while failure carries
 * error and loginType.
 */
package com.galnotra.sdk.special.uiless.js;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.galnotra.sdk.LilithSDK;
import com.galnotra.sdk.LilithSDKWebApi;
import com.galnotra.sdk.base.js.JSCall;
import com.galnotra.sdk.base.js.JSInterfaceObj;
import com.galnotra.sdk.base.observer.UILessSDKObserver;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.special.uiless.LilithUILess;

import org.json.JSONException;
import org.json.JSONObject;

public class UILessJSInterface extends JSInterfaceObj {

    private final UILessSDKObserver observer = new UILessSDKObserver() {

        @Override
        public void onSwitchAccountFinish(long oldUid, String token, LoginType oldLoginType) {
            // As in the JNI bridge, a null login type is sent as TYPE_NONE.
            if (oldLoginType == null) {
                oldLoginType = LoginType.TYPE_NONE;
            }

            // If a put throws, the stack trace is printed and the fields already added are still
            // sent.
            JSONObject args = new JSONObject();
            try {
                JSONObject loginType = new JSONObject();
                // loginType is a nested object with the login and auth type values of the old
                // login type.
                loginType.put("loginTypeValue", oldLoginType.getLoginType());
                loginType.put("authTypeValue", oldLoginType.getAuthType());
                args.put("loginType", loginType);

                // The uid goes out as a string, so a JavaScript number cannot round a large id
                // such as 9007199254740993.
                args.put("appUid", String.valueOf(oldUid));
                args.put("appToken", token);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            callReceiver("switch", args);
        }

        @Override
        public void onSwitchAccountFailed(LoginType oldLoginType, int errorCode) {
            if (oldLoginType == null) {
                oldLoginType = LoginType.TYPE_NONE;
            }
            JSONObject args = new JSONObject();
            try {
                JSONObject error = new JSONObject();
                error.put("code", errorCode);
                // The message is always empty, so the page gets only the code.
                error.put("message", "");
                args.put("error", error);

                JSONObject loginType = new JSONObject();
                loginType.put("loginTypeValue", oldLoginType.getLoginType());
                loginType.put("authTypeValue", oldLoginType.getAuthType());
                args.put("loginType", loginType);

            } catch (JSONException e) {
                e.printStackTrace();
            }

            callReceiver("switch", args);
        }
    };

    public UILessJSInterface(final Activity activity, LilithSDKWebApi.ILilithWebView webView) {
        super(activity, webView);

        // Each instance adds its own observer at construction, so every live interface receives
        // switch events. The observer goes when the page's activity is destroyed.
        LilithSDK.getInstance(LilithUILess.class).addSDKObserver(observer);
        if (activity != null) {
            activity.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityDestroyed(Activity destroyed) {
                    // These callbacks are registered on the whole application, so they fire for
                    // every activity, and only this interface's activity ends them.
                    if (destroyed != activity) return;
                    // The callback unregisters itself first, so the observer is removed at most
                    // once.
                    activity.getApplication().unregisterActivityLifecycleCallbacks(this);
                    LilithSDK.getInstance(LilithUILess.class).removeSDKObserver(observer);
                }
                @Override public void onActivityCreated(Activity created, Bundle savedInstanceState) {}
                @Override public void onActivityStarted(Activity started) {}
                @Override public void onActivityResumed(Activity resumed) {}
                @Override public void onActivityPaused(Activity paused) {}
                @Override public void onActivityStopped(Activity stopped) {}
                @Override public void onActivitySaveInstanceState(Activity saved, Bundle outState) {}
            });
        }
    }

    @JSCall(name = "switch_or_link")
    public void switchOrLink(JSONObject args, Callback callback) {
        LilithSDK.getInstance(LilithUILess.class).switchOrLinkAccount(getActivity());
    }
}
