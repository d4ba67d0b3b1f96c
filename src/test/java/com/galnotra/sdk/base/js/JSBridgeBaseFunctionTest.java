/*
 * Calls the full-screen browser's parkJSBridge methods by reflection with raw string arguments.
 * Afterwards it reads what the screen loaded into the page. Replies are parkJSBridgeCallback(json)
 * scripts, and assertReply parses them and checks func and code. The first test shows that
 * malformed, incomplete or logged-out calls answer code -1, while "undefined" or an empty argument
 * gets no reply. The second test changes the header through the bridge, then opens a second screen
 * with openWebview and returns with closePage.
 */
package com.galnotra.sdk.base.js;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ActivityInfo;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galnotra.example.ExampleApplication;
import com.galnotra.example.ExampleHost;
import com.galnotra.sdk.LilithSDK;
import com.galnotra.sdk.R;
import com.galnotra.sdk.base.activity.SDKFullScreenBrowserActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** parkJSBridge of the full-screen browser: failure replies, and the calls that change the screen. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ExampleApplication.class)
public class JSBridgeBaseFunctionTest {

    /**
     * Every reply script starts with this text; its JSON sits between it and the final ")".
     */
    private static final String PREFIX = "javascript:parkJSBridgeCallback(";

    @Test
    public void failedCallsAnswerCodeMinusOneAndEmptyCallsNothing() throws Exception {
        ExampleHost host = ExampleHost.startLoggedIn();
        WebView page = openPage(host, host.server.getBaseUrl() + "/user_agreement/term.html");

        call(host, page, "getUserInfo", "undefined");
        call(host, page, "getSystemInfo", "");
        // Neither call replied, so the last loaded URL is still the page itself.
        assertEquals("no reply to an empty call", host.server.getBaseUrl() + "/user_agreement/term.html",
                shadowOf(page).getLastLoadedUrl());

        // Text that is not JSON still gets a reply: code -1 with an empty func.
        assertReply(call(host, page, "getSystemInfo", "{not json"), "", -1);
        assertReply(call(host, page, "openWebview", "{\"func\":\"openWebview\"}"), "openWebview", -1);
        // openWebview without a url answers -1 and leaves the same page on top.
        assertTrue("no page opened without a url", webView(host) == page);

        LilithSDK.getInstance().logout();
        // After logout, getUserInfo answers -1 even with a well-formed call.
        assertReply(call(host, page, "getUserInfo", "{\"func\":\"getUserInfo\"}"), "getUserInfo", -1);
    }

    @Test
    public void pageSetsTheHeaderAndOpensAndClosesPages() throws Exception {
        ExampleHost host = ExampleHost.startLoggedIn();
        WebView page = openPage(host, host.server.getBaseUrl() + "/user_agreement/term.html");
        SDKFullScreenBrowserActivity screen = (SDKFullScreenBrowserActivity) host.top();

        assertReply(call(host, page, "setNavigationBar", "{\"title\":\"Shop\",\"titleColor\":\"#FF0000\",\"bgColor\":\"#000000\"}"),
                "setNavigationBar", 0);
        TextView title = screen.findViewById(R.id.tv_common_title_context);
        assertEquals("Shop", title.getText().toString());
        // "#FF0000" becomes the ARGB int 0xFFFF0000, with full alpha added.
        assertEquals(0xFFFF0000, title.getCurrentTextColor());
        assertReply(call(host, page, "hideCloseBtn", "{}"), "hideCloseBtn", 0);
        assertEquals(View.GONE, screen.findViewById(R.id.iv_common_title_right_btn).getVisibility());
        assertReply(call(host, page, "hideNavigationBar", "{}"), "hideNavigationBar", 0);
        assertEquals(View.GONE, screen.findViewById(R.id.common_title).getVisibility());

        String next = host.server.getBaseUrl() + "/user_agreement/privacy.html";
        // openWebview with a url answers 0 and stacks a new full-screen screen on top.
        assertReply(call(host, page, "openWebview", new JSONObject().put("url", next).toString()), "openWebview", 0);
        host.pump();
        assertTrue(host.top() instanceof SDKFullScreenBrowserActivity && host.top() != screen);
        WebView second = webView(host);
        assertEquals(next, shadowOf(second).getLastLoadedUrl());

        // closePage on the second page brings the first screen back on top; its reply is not read.
        call(host, second, "closePage", "{}");
        assertTrue(host.top() == screen);
    }

    private static WebView openPage(ExampleHost host, String url) {
        LilithSDK.getInstance().startFullScreenBrowserActivity(host.game(), url, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        host.pump();
        assertTrue(host.top() instanceof SDKFullScreenBrowserActivity);
        return webView(host);
    }

    private static WebView webView(ExampleHost host) {
        LinearLayout container = host.top().findViewById(R.id.container_webview);
        // As in BrowsersTest, the WebView is the container's first child.
        return (WebView) container.getChildAt(0);
    }

    /** The page calls parkJSBridge.func(arg); what the screen last loaded into the page after it. */
    private static String call(ExampleHost host, WebView page, String func, String arg) throws Exception {
        Object bridge = shadowOf(page).getJavascriptInterface("parkJSBridge");
        // The argument is passed verbatim, so malformed and empty inputs reach the bridge as
        // written.
        bridge.getClass().getMethod(func, String.class).invoke(bridge, arg);
        host.pump();
        // When nothing was answered, this is still the last URL the page loaded.
        return shadowOf(page).getLastLoadedUrl();
    }

    private static void assertReply(String js, String func, int code) throws Exception {
        assertTrue(js, js.startsWith(PREFIX));
        // Cuts off the prefix and the closing ")". For example,
        // parkJSBridgeCallback({"func":"x","code":0}) yields {"func":"x","code":0}.
        JSONObject reply = new JSONObject(js.substring(PREFIX.length(), js.length() - 1));
        assertEquals(js, func, reply.getString("func"));
        assertEquals(js, code, reply.getInt("code"));
    }
}
