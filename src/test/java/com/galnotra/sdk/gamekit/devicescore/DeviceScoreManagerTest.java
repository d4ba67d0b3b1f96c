/*
 * Checks that DeviceScoreManager, looked up through ServiceManager, fetches a score from the
 * server when a refresh is forced and otherwise answers from its cache. Each check counts the
 * server's log of GameKitRoutes.DEVICE_SCORE requests before and after the call. A forced call
 * must add exactly one request. An unforced call must add none and return the same JSON text.
 */
package com.galnotra.sdk.gamekit.devicescore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Build;

import com.galnotra.example.ExampleApplication;
import com.galnotra.example.ExampleHost;
import com.galnotra.sdk.base.spi.ServiceManager;
import com.galnotra.sdk.core.async.CallResult;
import com.galnotra.standin.GameKitRoutes;
import com.galnotra.standin.StandInServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/** The device score, a service of the module, and its day-long cache. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ExampleApplication.class)
public class DeviceScoreManagerTest {

    @Test
    public void deviceScoreIsFetchedOnRefreshAndThenServedFromTheCache() throws Exception {
        ExampleHost host = ExampleHost.startInitialized();
        DeviceScoreManager scores = ServiceManager.getInstance().get(DeviceScoreManager.class, null);
        assertNotNull("registered by the module", scores);
        // The counts are relative to this snapshot, so requests made while the host started do not
        // affect the check.
        List<StandInServer.Request> asked = host.server.requests(GameKitRoutes.DEVICE_SCORE);

        JSONObject fresh = score(host, scores, true);
        List<StandInServer.Request> now = host.server.requests(GameKitRoutes.DEVICE_SCORE);
        assertEquals(asked.size() + 1, now.size());
        // The latest request must carry the device's Build.BOARD as product_board.
        assertEquals(Build.BOARD, now.get(now.size() - 1).param("product_board"));
        assertTrue(fresh.getInt("score") >= 40 && fresh.has("level"));

        // JSONObject does not compare by value, so the fresh and cached answers are compared as
        // text.
        assertEquals(fresh.toString(), score(host, scores, false).toString());
        assertEquals("served from the cache", now.size(), host.server.requests(GameKitRoutes.DEVICE_SCORE).size());
    }

    private static JSONObject score(ExampleHost host, DeviceScoreManager scores, boolean forceRefresh) {
        // The callback is result::set, so the first result the manager delivers is kept, whichever
        // thread delivers it.
        AtomicReference<CallResult<? extends JSONObject, ?>> result = new AtomicReference<>();
        scores.getDeviceScoreAsync(forceRefresh, result::set);
        assertTrue(host.waitFor(() -> result.get() != null, 15000));
        // If the result is an error, the assertion message shows its text.
        assertTrue(String.valueOf(result.get()), result.get() instanceof CallResult.Success);
        return result.get().getOrNull();
    }
}
