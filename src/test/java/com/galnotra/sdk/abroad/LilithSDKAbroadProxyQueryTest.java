package com.galnotra.sdk.abroad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galnotra.example.ExampleActivity;
import com.galnotra.example.ExampleApplication;
import com.galnotra.example.ExampleHost;
import com.galnotra.sdk.LilithSDK;
import com.galnotra.sdk.base.model.ExportApplicationInfo;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.common.constant.LoginType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.atomic.AtomicReference;

/** Device and user queries of a logged-in game. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ExampleApplication.class)
public class LilithSDKAbroadProxyQueryTest {

    @Test
    public void deviceThirdPartyAndApplicationInfoQueries() {
        ExampleHost host = ExampleHost.startInitialized();
        assertTrue(host.login());
        User user = LilithSDK.getInstance().queryCurrentUser();
        // A field keyed third: plus the Google login type on the server's user record makes that
        // account bound, under the name Player One.
        host.server.users().get(user.getAppUid()).fields.put("third:" + LoginType.TYPE_GOOGLE_LOGIN.getLoginType(), "Player One");
        LilithSDKAbroadProxy proxy = new LilithSDKAbroadProxy();

        AtomicReference<String> device = new AtomicReference<>();
        proxy.queryDeviceIdIsRegister((registered, errCode) -> device.set(registered + " " + errCode));
        proxy.queryThirdPartUserInfo();
        AtomicReference<ExportApplicationInfo> info = new AtomicReference<>();
        LilithSDK.getInstance().getExportApplicationInfo(host.application, info::set);
        // All three replies are asynchronous, so the test waits until each has arrived.
        assertTrue(host.waitFor(() -> device.get() != null && info.get() != null
                && ExampleActivity.RECEIVED.stream().anyMatch(l -> l.startsWith("event 48 ")), 10000));

        assertEquals("true 0", device.get());
        // Event 48 carries success, code and the list of bound accounts, whose text must show the
        // name and the bind type.
        assertTrue(ExampleActivity.RECEIVED.stream().anyMatch(l -> l.startsWith("event 48 [true, 0, [")
                && l.contains("name='Player One'") && l.contains("bindType=" + LoginType.TYPE_GOOGLE_LOGIN.getLoginType())));
        assertEquals(LilithSDK.getInstance().getAppId(), info.get().getAppID());
        assertEquals(user.userInfo.getGmOpenId(), info.get().getGmOpenId());
    }

    @Test
    public void thirdPartyQueryFailsWithoutUserOrBinding() {
        ExampleHost host = ExampleHost.startInitialized();
        LilithSDK.getInstance().logout();
        new LilithSDKAbroadProxy().queryThirdPartUserInfo();
        // With nobody logged in, the reply is failure with -1 and no data.
        assertTrue(host.waitFor(() -> ExampleActivity.RECEIVED.contains("event 48 [false, -1, null]"), 5000));

        // Cleared so the second check can't match the line left by the first reply.
        ExampleActivity.RECEIVED.clear();
        assertTrue(host.login());
        // Removes every third: field so the logged-in user has no bound account.
        host.server.users().get(LilithSDK.getInstance().queryCurrentUser().getAppUid()).fields.keySet()
                .removeIf(k -> k.startsWith("third:"));
        new LilithSDKAbroadProxy().queryThirdPartUserInfo(); // no third-party account bound
        assertTrue(host.waitFor(() -> ExampleActivity.RECEIVED.contains("event 48 [false, -1, null]"), 5000));
    }
}
