package com.galnotra.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.galnotra.example.ExampleActivity;
import com.galnotra.example.ExampleApplication;
import com.galnotra.example.ExampleHost;
import com.galnotra.sdk.base.activity.SDKBrowserActivity;
import com.galnotra.sdk.base.config.SDKConfig;
import com.galnotra.sdk.base.model.LLHConfiguration;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.common.constant.AreaCodeType;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.common.constant.PublisherType;
import com.galnotra.standin.CoreRoutes;
import com.galnotra.standin.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** Start, events, settings, queries, the current user and closeSDKUI, run from the example host's start. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ExampleApplication.class)
public class LilithSDKStartTest {

    @Test
    public void initReadsTheConfigAndNullConfigurationFails() {
        ExampleHost host = ExampleHost.startInitialized();
        assertTrue(ExampleActivity.RECEIVED.contains("initSuccess"));
        // Init must have fetched the environment's config from the server, at the parkway prefix
        // plus the env id plus .json.
        assertFalse(host.server.requests(CoreRoutes.PARKWAY_PREFIX + ExampleActivity.ENV + ".json").isEmpty());

        // A null configuration is reported to the game as an initFail line that carries this code.
        host.game().initSDKConfig(null);
        assertTrue(ExampleActivity.RECEIVED.contains("initFail(30990004)"));
    }

    @Test
    public void observersReceiveBroadcastsAndNotifications() {
        ExampleHost host = ExampleHost.startInitialized();
        LilithSDK sdk = LilithSDK.getInstance();
        List<String> removed = new ArrayList<>();
        SDKObserver other = new SDKObserver() {
            @Override
            public void onUpdate(int type, Object[] args) {
                removed.add("event " + type);
            }
        };
        // The observer is added and removed at once, so it must receive nothing; the removed list
        // is checked at the end.
        sdk.addSDKObserver(other);
        sdk.removeSDKObserver(other);

        // The SDK's receiver listens on the package name plus .lilith.sdk, and the type extra
        // picks the event; type 7 with a region is recorded as event 7 [EU].
        Intent region = new Intent(host.application.getPackageName() + ".lilith.sdk");
        region.putExtra("type", 7);
        region.putExtra("region", "EU");
        host.application.sendBroadcast(region);
        // Notifying with only a type yields an event with no arguments, recorded as event 16 [].
        sdk.notifySDKObservers(new Object[]{16});
        assertTrue(host.waitFor(() -> ExampleActivity.RECEIVED.contains("event 7 [EU]")
                && ExampleActivity.RECEIVED.contains("event 16 []"), 5000));
        assertTrue(removed.isEmpty());
    }

    @Test
    public void settingsAndQueriesComeFromTheConfig() {
        ExampleHost host = ExampleHost.startInitialized();
        LilithSDK sdk = LilithSDK.getInstance();
        CoreRoutes.App app = CoreRoutes.app(host.server, ExampleActivity.ENV);

        sdk.setLocale(Locale.JAPAN);
        assertEquals(Locale.JAPAN, sdk.getLocale());
        // setLocale must also change the locale of the SDK context's resources, not only the value
        // getLocale returns.
        assertEquals(Locale.JAPAN, SDKConfig.INSTANCE.getContext().getResources().getConfiguration().getLocales().get(0));

        assertEquals(app.appId(), sdk.getAppId());
        assertEquals(app.gameId(), sdk.getGameId());
        assertEquals(ExampleActivity.ENV, sdk.getParkEnvId());
        assertTrue(sdk.isForeign());
        assertFalse(sdk.isDebugMode());
        assertEquals(AreaCodeType.TYPE_ABROAD, sdk.getAreaCodeType());
        assertEquals(PublisherType.TYPE_LILITH, sdk.getPublisherType());
        assertFalse(sdk.getLogSessionId().isEmpty());
        // the upgrade page comes from the domestic module, absent from this build
        assertEquals("", sdk.getForceUpdateUrl("1.0.0"));
        sdk.setAudit(true);
        assertTrue(SDKConfig.INSTANCE.isAudit());
        // Reset so later tests in this JVM don't run in audit mode.
        sdk.setAudit(false);
    }

    @Test
    public void loginSetsTheCurrentUserAndLogoutClearsIt() {
        ExampleHost host = ExampleHost.startInitialized();
        LilithSDK sdk = LilithSDK.getInstance();
        sdk.logout(); // an earlier test in this JVM may have logged in
        assertNull(sdk.queryCurrentUser());
        assertFalse(sdk.isLogin());
        // With nobody logged in, the token query gives an empty string rather than null.
        assertEquals("", sdk.queryLilithToken());

        assertTrue(host.login());
        User user = sdk.queryCurrentUser();
        assertNotNull(user);
        // The server's record for the user's uid must hold the same token the SDK stored at login.
        StandInServer.Users.User onServer = host.server.users().get(user.getAppUid());
        assertEquals(onServer.token, user.getAppToken());
        assertEquals(user.userInfo.getGmOpenId(), sdk.queryCurrentUserInfo().getGmOpenId());
        // Login is also broadcast to the game as event 3, whose arguments begin with the uid and
        // the token.
        assertTrue(host.waitFor(() -> ExampleActivity.RECEIVED.stream()
                .anyMatch(l -> l.startsWith("event 3 [" + user.getAppUid() + ", " + onServer.token)), 5000));

        assertTrue(sdk.logout());
        assertNull(sdk.queryCurrentUser());
        assertFalse(sdk.isLogin());
    }

    @Test
    public void closeSDKUIClosesTheSDKScreens() {
        ExampleHost host = ExampleHost.startInitialized();
        LilithSDK sdk = LilithSDK.getInstance();
        sdk.startBrowserActivity(host.game(), host.server.getBaseUrl() + "/vip/", "VIP");
        assertTrue(host.waitFor(() -> host.top() instanceof SDKBrowserActivity, 5000));

        // closeSDKUI must bring the game activity back to the top and then notify event 33 with no
        // arguments.
        sdk.closeSDKUI();
        assertTrue(host.waitFor(() -> host.top() == host.game(), 5000));
        assertTrue(host.waitFor(() -> ExampleActivity.RECEIVED.contains("event 33 []"), 5000));
    }

    @Test
    public void failedLoginBroadcastsAndUnknownEnvReachTheGameAsFailures() {
        ExampleHost host = ExampleHost.startInitialized();
        LilithSDK sdk = LilithSDK.getInstance();
        String action = host.application.getPackageName() + ".lilith.sdk";
        List<String> seen = new ArrayList<>();
        SDKObserver observer = new SDKObserver() {
            @Override
            public void onLoginFailed(LoginType loginType, int errCode) {
                seen.add("failed " + loginType + " " + errCode);
            }

            @Override
            public void onLoginFinish(long uid, String token, LoginType loginType, String ip) {
                seen.add("finish " + uid + " " + token + " " + loginType);
            }
        };
        sdk.addSDKObserver(observer);
        // The failed broadcast carries success false and code 104 and must reach onLoginFailed;
        // the second, with uid and token, must reach onLoginFinish, both in the order sent.
        Intent failed = new Intent(action).putExtra("type", 3).putExtra("success", false)
                .putExtra("login_type", LoginType.TYPE_GOOGLE_LOGIN).putExtra("", 104);
        Intent ok = new Intent(action).putExtra("type", 3).putExtra("uid", 7L).putExtra("token", "t7")
                .putExtra("login_type", LoginType.TYPE_GOOGLE_LOGIN);
        host.application.sendBroadcast(failed);
        host.application.sendBroadcast(ok);
        // Runs the host so both broadcasts are handled before the observer is removed; otherwise
        // seen could still be empty.
        host.run(300);
        sdk.removeSDKObserver(observer);
        assertEquals(List.of("failed TYPE_GOOGLE_LOGIN 104", "finish 7 t7 TYPE_GOOGLE_LOGIN"), seen);

        LLHConfiguration unknown = ExampleActivity.configuration();
        // An unknown env id must end in initFail, and with the configuration's locale null, the
        // locale set on the SDK just before must survive the second init.
        unknown.setEnvId("no-such-env");
        unknown.setLocale(null);
        sdk.setLocale(Locale.FRANCE);
        host.game().initSDKConfig(unknown);
        assertTrue(host.waitFor(() -> ExampleActivity.RECEIVED.stream().anyMatch(l -> l.startsWith("initFail(")), 10000));
        assertEquals(Locale.FRANCE, sdk.getLocale());
    }
}
