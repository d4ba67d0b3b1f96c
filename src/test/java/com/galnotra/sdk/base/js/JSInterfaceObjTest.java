/*
 * Checks the JS interface that a game's own web view hosts. It uses UILessJSInterface and a lambda
 * web view that only records the scripts it is asked to run. Replies call window.lilithSDKCallback
 * with the call's callback id, and error() parses the JSON after it and returns error.code. The
 * second test shows that a failed account-switch broadcast reaches the interface while its page
 * activity lives, and no longer reaches it once that page is destroyed.
 */
package com.galnotra.sdk.base.js;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.galnotra.example.ExampleActivity;
import com.galnotra.example.ExampleApplication;
import com.galnotra.example.ExampleHost;
import com.galnotra.sdk.LilithSDK;
import com.galnotra.sdk.LilithSDKWebApi;
import com.galnotra.sdk.common.constant.Constants;
import com.galnotra.sdk.special.uiless.UILessBindActivity;
import com.galnotra.sdk.special.uiless.js.UILessJSInterface;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The JS interface a game's own web view hosts: calls dispatched by name, errors answered to the page. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ExampleApplication.class)
public class JSInterfaceObjTest {

    @Test
    public void callsAreDispatchedByNameAndFailuresAnswered() throws Exception {
        ExampleActivity.RECEIVED.clear();
        ExampleHost host = ExampleHost.startInitialized();
        // no user, whatever an earlier test of this JVM left logged in
        LilithSDK.getInstance().logout();
        List<String> scripts = new CopyOnWriteArrayList<>();
        // Scripts are stored in order, so scripts.get(0) is the reply to the first call.
        LilithSDKWebApi.ILilithWebView webView = (script, callback) -> scripts.add(script);
        UILessJSInterface js = new UILessJSInterface(host.game(), webView);

        // An unknown call name answers ERROR_NO_METHOD to callback c1.
        js.call("no_such_call", "{}", "c1");
        host.pump();
        assertEquals(JSInterfaceObj.ERROR_NO_METHOD, error(scripts.get(0), "c1"));

        // A JSON array as arguments to switch_or_link answers ERROR_BAD_ARGS.
        js.call("switch_or_link", "[1, 2]", "c2");
        host.pump();
        assertEquals(JSInterfaceObj.ERROR_BAD_ARGS, error(scripts.get(1), "c2"));

        // "undefined" arguments are accepted and open UILessBindActivity without a reply, so the
        // script count stays at 2.
        js.call("switch_or_link", "undefined", "c3");
        host.pump();
        assertTrue(String.valueOf(host.top()), host.top() instanceof UILessBindActivity);
        assertEquals("the result comes later, through the switch receiver", 2, scripts.size());
    }

    @Test
    public void aClosedPageHearsNoMoreSwitches() {
        ExampleHost host = ExampleHost.startInitialized();
        List<String> scripts = new CopyOnWriteArrayList<>();
        // setup() takes a plain Activity through create, start and resume.
        ActivityController<Activity> page = Robolectric.buildActivity(Activity.class).setup();
        // The test keeps no reference to the interface; only the scripts list shows what it
        // receives.
        new UILessJSInterface(page.get(), (script, callback) -> scripts.add(script));
        switchFailed(host);
        assertEquals(1, scripts.size());

        // After the page is destroyed, the same broadcast adds no script.
        page.pause().stop().destroy();
        switchFailed(host);
        assertEquals(1, scripts.size());
    }

    /** The SDK's broadcast that switching the account failed. */
    private static void switchFailed(ExampleHost host) {
        Intent intent = new Intent(Constants.BroadcastConstants.getRequiredAction(host.application));
        // Type 6 with success false makes this the failed-switch broadcast.
        intent.putExtra("type", 6);
        intent.putExtra("success", false);
        host.application.sendBroadcast(intent);
        host.pump();
    }

    /** The error code of a reply to callbackId. */
    private static int error(String script, String callbackId) throws Exception {
        String prefix = "window.lilithSDKCallback && window.lilithSDKCallback(\"" + callbackId + "\", ";
        assertTrue(script, script.startsWith(prefix));
        // Cuts off the prefix and the closing ")". From the JSON left, it reads error.code.
        return new JSONObject(script.substring(prefix.length(), script.length() - 1)).getJSONObject("error").getInt("code");
    }
}
