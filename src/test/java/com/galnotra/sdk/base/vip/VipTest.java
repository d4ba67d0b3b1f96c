package com.galnotra.sdk.base.vip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.galnotra.example.ExampleActivity;
import com.galnotra.example.ExampleApplication;
import com.galnotra.example.ExampleHost;
import com.galnotra.sdk.LilithSDK;
import com.galnotra.sdk.R;
import com.galnotra.sdk.account.AccountServiceFactory;
import com.galnotra.sdk.account.abroad.bean.EmailLoginParams;
import com.galnotra.sdk.base.model.RoleInfo;
import com.galnotra.sdk.special.uiless.UILessBindEmailActivity;
import com.galnotra.sdk.special.uiless.UILessUserInfoActivity;
import com.galnotra.standin.AccountRoutes;
import com.galnotra.standin.StandInServer;
import com.galnotra.standin.WebRoutes;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The VIP page from the user centre and the VIP red point (event 37). */
@RunWith(RobolectricTestRunner.class)
@Config(application = ExampleApplication.class)
public class VipTest {

    /**
     * Runs after each test so the VIP switch is off again and the stored config is dropped,
     * leaving later tests with the entrance hidden.
     */
    @After
    public void vipEntranceOff() {
        ExampleHost.app().setSwitch("show_vip_entrance", 0);
        ExampleHost.forgetStoredConfig();
    }

    @Test
    public void linkedUserGetsRedPointAndOpensVipPageFromUserCentre() throws Exception {
        ExampleHost host = startGuestWithVip();
        linkEmail(host);
        long uid = LilithSDK.getInstance().queryCurrentUser().getAppUid();
        WebRoutes.vip(host.server, uid).gifts = 3;
        LilithSDK.getInstance().openVipMode(true);
        LilithSDK.getInstance().reportRoleInfo(host.game(), 0, role());
        assertTrue("red point after the role report", host.waitFor(() -> received("event 37 [3]") >= 1, 10000));
        List<StandInServer.Request> asked = host.server.requests(WebRoutes.VIP_RED_POINT);
        // The most recent red point request must carry the linked user's uid as its app_uid
        // parameter; an empty request list would fail in get(-1).
        assertEquals(String.valueOf(uid), asked.get(asked.size() - 1).param("app_uid"));

        WebView page = openVipRow(host);
        Uri url = Uri.parse(shadowOf(page).getLastLoadedUrl());
        // Scheme, authority and path are rebuilt without the query, so the address is compared to
        // the base URL plus VIP_PAGE, while role_id and server_name from role() are checked
        // separately.
        assertEquals(host.server.getBaseUrl() + WebRoutes.VIP_PAGE, url.getScheme() + "://" + url.getEncodedAuthority() + url.getPath());
        assertEquals("42", url.getQueryParameter("role_id"));
        assertEquals("S1", url.getQueryParameter("server_name"));

        // the page's parkJSBridge answers into the VIP page
        Object bridge = shadowOf(page).getJavascriptInterface("parkJSBridge");
        // Calls the bridge method by reflection with a JSON request; the answer is loaded back
        // into the WebView as a javascript: URL, which reply reads after 200 ms.
        bridge.getClass().getMethod("getUserInfo", String.class).invoke(bridge, "{\"func\":\"getUserInfo\"}");
        host.run(200);
        JSONObject reply = reply(shadowOf(page).getLastLoadedUrl());
        assertEquals(0, reply.getInt("code"));
        assertEquals(uid, reply.getJSONObject("data").getLong("appUid"));

        // the page closes itself; the SDK asks for the red point again
        int before = host.server.requests(WebRoutes.VIP_RED_POINT).size();
        // The event count is taken before closing, so the wait below passes only on a new red
        // point event.
        int events = received("event 37 [3]");
        // The client must claim the close URL by returning true; the page then finishes, and a
        // fresh red point request and event follow.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, JSBridgeManager.JS_CALL_BRIDGE_CLOSE));
        assertTrue(host.waitFor(() -> received("event 37 [3]") > events, 10000));
        assertTrue(host.server.requests(WebRoutes.VIP_RED_POINT).size() > before);
        assertFalse(host.top() instanceof LilithVipActivity);
    }

    @Test
    public void guestIsSentFromVipRowToLinkAnEmail() throws Exception {
        ExampleHost host = startGuestWithVip();
        host.game().startActivity(new Intent(host.game(), UILessUserInfoActivity.class));
        host.pump();
        // The same tap as in openVipRow, but the user is still a guest, so the row leads to email
        // binding instead of the VIP page.
        assertTrue(host.tap(UILessUserInfoActivity.class, R.id.ll_lilith_park_userinfo_vip));
        host.pump();
        assertTrue(host.top() instanceof UILessBindEmailActivity);
    }

    /** The game's app shows the VIP entrance; the game starts the SDK and a new guest logs in. */
    private static ExampleHost startGuestWithVip() {
        // The switch is set and the stored config forgotten before the host starts, so the start
        // does not run with config kept from an earlier test.
        ExampleHost.app().setSwitch("show_vip_entrance", 1);
        ExampleHost.forgetStoredConfig();
        ExampleHost host = ExampleHost.startInitialized();
        freshGuest(host);
        return host;
    }

    /** The user (maybe one an earlier run left logged in) logs out and, as on a new device, logs in as a new guest. */
    private static void freshGuest(ExampleHost host) {
        LilithSDK.getInstance().logout();
        for (StandInServer.Users.User user : host.server.users().all()) {
            user.fields.remove("guest_device");
        }
        // Cleared so the event counts only see this run's events.
        ExampleActivity.RECEIVED.clear();
        assertTrue(host.login());
        // The trailing space keeps the prefix from matching other events whose number starts with
        // 3, such as "event 37 [3]".
        assertTrue(host.waitFor(() -> received("event 3 ") >= 1, 10000));
    }

    /** The guest links an email account through the account service (code sent, then bound). */
    private static void linkEmail(ExampleHost host) {
        String email = "vip" + System.nanoTime() + "@example.com";
        // Both callbacks append here: sendEmailCode's result lands at index 0 and bind's at index
        // 1, and the waits tell them apart by list size.
        List<Object> results = new CopyOnWriteArrayList<>();
        AccountServiceFactory.getInstance().sendEmailCode(email, results::add);
        assertTrue(host.waitFor(() -> results.size() == 1, 10000));
        EmailLoginParams params = new EmailLoginParams();
        params.setAccount(email);
        params.setCode(AccountRoutes.code(host.server, email));
        AccountServiceFactory.getInstance().bind(host.game(), params, results::add);
        assertTrue(host.waitFor(() -> results.size() == 2, 10000));
        // The whole list is the failure message, so a failed bind shows both results.
        assertTrue(String.valueOf(results), String.valueOf(results.get(1)).startsWith("Success"));
    }

    /** The user opens the user centre and taps its VIP row; the VIP page's WebView. */
    private static WebView openVipRow(ExampleHost host) {
        host.game().startActivity(new Intent(host.game(), UILessUserInfoActivity.class));
        host.pump();
        assertTrue(host.tap(UILessUserInfoActivity.class, R.id.ll_lilith_park_userinfo_vip));
        host.pump();
        assertTrue(String.valueOf(host.top()), host.top() instanceof LilithVipActivity);
        return host.top().findViewById(R.id.lilith_sdk_vip_webview);
    }

    private static RoleInfo role() {
        RoleInfo role = new RoleInfo();
        // Role id 42 and server name S1 are the values the VIP page URL's role_id and server_name
        // are checked against.
        role.setRoleId("42");
        role.setRoleName("Hero");
        role.setServerName("S1");
        return role;
    }

    private static JSONObject reply(String js) throws Exception {
        // Strips the callback prefix and the final closing parenthesis; for example
        // "javascript:parkJSBridgeCallback({\"code\":0})" yields {"code":0}. If the page loaded
        // something else, the assert fails and shows the whole string.
        String prefix = "javascript:parkJSBridgeCallback(";
        assertTrue(js, js.startsWith(prefix));
        return new JSONObject(js.substring(prefix.length(), js.length() - 1));
    }

    private static int received(String prefix) {
        return (int) ExampleActivity.RECEIVED.stream().filter(l -> l.startsWith(prefix)).count();
    }
}
