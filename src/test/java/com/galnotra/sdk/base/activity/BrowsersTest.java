/*
 * Drives the SDK's two browser screens under Robolectric against the host's local server and
 * checks what each screen loads and answers. The first test opens the plain browser, checks its
 * URL and title, and closes it, then waits for the game to log event 33. It then opens the
 * full-screen browser and calls that screen's parkJSBridge by reflection. call() recovers each
 * reply from the last javascript: URL loaded into the WebView. The second test hands a load error
 * straight to the page's WebViewClient and follows the switch to the bundled offline page.
 */
package com.galnotra.sdk.base.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ActivityInfo;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galnotra.example.ExampleActivity;
import com.galnotra.example.ExampleApplication;
import com.galnotra.example.ExampleHost;
import com.galnotra.sdk.LilithSDK;
import com.galnotra.sdk.R;
import com.galnotra.sdk.base.SDKRuntime;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The SDK's browser and full-screen browser, and the full-screen page's parkJSBridge. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ExampleApplication.class)
public class BrowsersTest {

    @Test
    public void browsersOpenTheUrlAndTheBridgeAnswersThePage() throws Exception {
        ExampleHost host = ExampleHost.startLoggedIn();
        String url = host.server.getBaseUrl() + "/user_agreement/term.html";

        LilithSDK.getInstance().startBrowserActivity(host.game(), url, "Terms");
        host.pump();
        assertTrue(host.top() instanceof SDKBrowserActivity);
        // The shadow's last loaded URL changes to a callback script after any bridge call, so the
        // page URL has to be checked before the first call.
        assertEquals(url, shadowOf(webView(host)).getLastLoadedUrl());
        assertEquals("Terms", ((TextView) host.top().findViewById(R.id.tv_title)).getText().toString());
        assertTrue(host.tap(SDKBrowserActivity.class, R.id.ib_back));
        // Waits up to 5000 ms for the game's log to hold at least one line beginning "event 33".
        assertTrue("closing the browser tells the game", host.waitFor(() -> received("event 33") >= 1, 5000));

        LilithSDK.getInstance().startFullScreenBrowserActivity(host.game(), url, ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        host.pump();
        assertTrue(host.top() instanceof SDKFullScreenBrowserActivity);
        assertNull("the page's own header, no action bar", host.top().getActionBar());
        WebView page = webView(host);
        assertEquals(url, shadowOf(page).getLastLoadedUrl());

        // The reply carries code 0 and a data object whose appUid and appId come from the SDK's
        // current user and app.
        JSONObject user = call(host, page, "getUserInfo");
        assertEquals(0, user.getInt("code"));
        assertEquals(LilithSDK.getInstance().queryCurrentUser().getAppUid(), user.getJSONObject("data").getLong("appUid"));
        assertEquals(LilithSDK.getInstance().getAppId(), user.getJSONObject("data").getString("appId"));
        JSONObject system = call(host, page, "getSystemInfo");
        assertEquals("getSystemInfo", system.getString("func"));
        assertEquals(ExampleActivity.ENV, system.getJSONObject("data").getString("envId"));
        assertEquals("landscape", system.getJSONObject("data").getString("deviceOrientation"));

        Object bridge = shadowOf(page).getJavascriptInterface("parkJSBridge");
        // close gives no reply to read, so it is invoked directly rather than through call().
        // Success is judged only by the game's ExampleActivity being on top again.
        bridge.getClass().getMethod("close", String.class).invoke(bridge, "{\"func\":\"close\"}");
        host.pump();
        assertTrue(host.top() instanceof ExampleActivity);
    }

    @Test
    public void fullScreenBrowserShowsTheOfflinePageWhenTheUrlFails() throws Exception {
        ExampleHost host = ExampleHost.startLoggedIn();
        String url = host.server.getBaseUrl() + "/no/such/page";
        LilithSDK.getInstance().startFullScreenBrowserActivity(host.game(), url, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        host.pump();
        WebView page = webView(host);
        // The test uses the client the screen installed and calls its callbacks itself. It does
        // not depend on how the server answers the missing path.
        WebViewClient client = shadowOf(page).getWebViewClient();

        View progress = host.top().findViewById(R.id.progress_bar);

        client.onPageFinished(page, url);
        // A host-lookup error for the page's URL makes the screen load the bundled asset page in
        // its place.
        client.onReceivedError(page, WebViewClient.ERROR_HOST_LOOKUP, "failed", url);
        String offline = "file:///android_asset/park/index.html";
        assertEquals(offline, shadowOf(page).getLastLoadedUrl());
        // The progress bar shows while the offline page is starting.
        client.onPageStarted(page, offline, null);
        assertEquals("the bundled page loads", View.VISIBLE, progress.getVisibility());
        // When the offline page finishes, the screen calls show() with the game locale's language
        // code. For example, an English locale gives javascript:show('en').
        client.onPageFinished(page, offline);
        assertEquals("javascript:show('" + SDKRuntime.getInstance().getGameLocale().getLanguage() + "')",
                shadowOf(page).getLastLoadedUrl());
    }

    /** The WebView of the top browser screen. */
    private static WebView webView(ExampleHost host) {
        // The browser's WebView is the first child (index 0) of its container.
        LinearLayout container = host.top().findViewById(R.id.container_webview);
        return (WebView) container.getChildAt(0);
    }

    /** The page calls parkJSBridge.func('{"func":...}'); the reply the screen sends back to the page. */
    static JSONObject call(ExampleHost host, WebView page, String func) throws Exception {
        Object bridge = shadowOf(page).getJavascriptInterface("parkJSBridge");
        // The argument is the JSON text {"func":func}, for example {"func":"getUserInfo"}.
        bridge.getClass().getMethod(func, String.class).invoke(bridge, new JSONObject().put("func", func).toString());
        host.pump();
        String js = shadowOf(page).getLastLoadedUrl();
        String prefix = "javascript:parkJSBridgeCallback(";
        assertTrue(js, js.startsWith(prefix));
        // Cuts off the prefix and the closing ")" to leave only the JSON. For
        // javascript:parkJSBridgeCallback({"code":0}) this yields {"code":0}.
        return new JSONObject(js.substring(prefix.length(), js.length() - 1));
    }

    private static int received(String prefix) {
        return (int) ExampleActivity.RECEIVED.stream().filter(l -> l.startsWith(prefix)).count();
    }
}
