/*
 * Checks the customer-service module from the game's side. A notification queued on the server for
 * the logged-in user must reach the listener passed to setUpCustomerService.
 * showCustomerServicePage must open the module's screen on a page URL naming that user and app id.
 * The second test drives the back button: the screen first asks the page through a javascript
 * callback and finishes only on a false answer. A page that failed to load falls back to the
 * bundled offline page and finishes on back at once. After each test the module's red-point timer
 * is stopped.
 */
package com.galnotra.sdk.base.customerservice.psp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.galnotra.example.ExampleApplication;
import com.galnotra.example.ExampleHost;
import com.galnotra.sdk.LilithSDK;
import com.galnotra.sdk.R;
import com.galnotra.standin.StandInServer;
import com.galnotra.standin.WebRoutes;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import sh.lilith.lilithpsp.LilithPSP;
import sh.lilith.lilithpsp.activities.LilithPSPMainActivity;

/** Customer service: notifications to the game's listener, and the customer-service page. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ExampleApplication.class)
public class CustomerServiceTest {

    @After
    public void stopAsking() {
        LilithPSP.stopRedPointTimer();
    }

    @Test
    public void notificationReachesTheGameAndThePageOpens() throws Exception {
        ExampleHost host = ExampleHost.startLoggedIn();
        long uid = LilithSDK.getInstance().queryCurrentUser().getAppUid();
        WebRoutes.notify(host.server, uid, 1, "Re: my ticket");
        List<Integer> notifications = new CopyOnWriteArrayList<>();

        LilithSDK.getInstance().setCustomerServiceDebug(true);
        LilithSDK.getInstance().setUpCustomerService("psp-7", notifications::add);
        assertTrue(host.waitFor(() -> notifications.size() == 1, 10000));
        assertEquals(1, (int) notifications.get(0));
        List<StandInServer.Request> asked = host.server.requests(WebRoutes.PSP_RED_POINT);
        // The latest red-point request must carry the user's uid and the app id given at setup.
        assertEquals(String.valueOf(uid), asked.get(asked.size() - 1).param("app_uid"));
        assertEquals("psp-7", asked.get(asked.size() - 1).param("psp_app_id"));

        LilithSDK.getInstance().showCustomerServicePage("{\"entry\":\"faq\"}");
        host.pump();
        assertTrue(String.valueOf(host.top()), host.top() instanceof LilithPSPMainActivity);
        Uri page = Uri.parse(shadowOf(webView(host)).getLastLoadedUrl());
        assertEquals(host.server.getPort(), page.getPort() == -1 ? 443 : page.getPort());
        assertEquals(WebRoutes.PSP_PAGE, page.getPath());
        assertEquals(String.valueOf(uid), page.getQueryParameter("app_uid"));
        assertEquals("psp-7", page.getQueryParameter("psp_app_id"));
        assertEquals("the debug switch shows the debug button", View.VISIBLE,
                host.top().findViewById(R.id.iv_debug_info).getVisibility());
    }

    @Test
    public void backAsksThePageFirstAndAFailedPageClosesAtOnce() throws Exception {
        ExampleHost host = ExampleHost.startLoggedIn();
        LilithSDK.getInstance().setUpCustomerService("psp-7", count -> { });
        LilithSDK.getInstance().showCustomerServicePage("{}");
        host.pump();
        LilithPSPMainActivity screen = (LilithPSPMainActivity) host.top();
        WebView page = webView(host);

        screen.onBackPressed();
        host.pump();
        // Back does not finish the screen at once. It loads a script that asks the page for its
        // go-back result.
        assertTrue(shadowOf(page).getLastLoadedUrl().startsWith("javascript:LilithPSPCallbackHelper.getGoBackResult("));
        // true means the page went back itself, so the screen stays.
        screen.getGoBackResult(true);
        host.pump();
        assertFalse("the page went back itself", screen.isFinishing());
        // false means the page cannot go back, so the screen finishes.
        screen.getGoBackResult(false);
        host.pump();
        assertTrue(screen.isFinishing());

        LilithSDK.getInstance().showCustomerServicePage("{}");
        host.pump();
        screen = (LilithPSPMainActivity) host.top();
        page = webView(host);
        WebViewClient client = shadowOf(page).getWebViewClient();
        // Reports a host-lookup failure for the URL the screen loaded.
        client.onReceivedError(page, WebViewClient.ERROR_HOST_LOOKUP, "no host", shadowOf(page).getLastLoadedUrl());
        String offline = "file:///android_asset/park/index.html";
        assertEquals(offline, shadowOf(page).getLastLoadedUrl());
        client.onPageFinished(page, offline);
        // Once the offline page finishes, the screen runs show() on it.
        assertTrue(shadowOf(page).getLastLoadedUrl().startsWith("javascript:show('"));
        // On the offline page, back finishes the screen without asking the page.
        screen.onBackPressed();
        host.pump();
        assertTrue("no page to ask", screen.isFinishing());
    }

    /** The page's WebView (the screen puts it in its container). */
    private static WebView webView(ExampleHost host) {
        ViewGroup container = host.top().findViewById(R.id.lilithpsp_web_container);
        // The page is taken as the container's last child.
        return (WebView) container.getChildAt(container.getChildCount() - 1);
    }
}
