/*
 * Tests that the SDK fetches the mobile score from the server and then answers from a cache for a
 * caller-given time. start() registers an observer that collects every type-47 update into a list.
 * next() waits for one update, drops any duplicates, and returns the first. asked() counts
 * requests on the mobile-score route, so each test compares counts against a baseline. fetchedAgo
 * moves the stored fetch time into the past instead of waiting.
 */
package com.galnotra.sdk.base.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import com.galnotra.example.ExampleApplication;
import com.galnotra.example.ExampleHost;
import com.galnotra.sdk.LilithSDK;
import com.galnotra.sdk.SDKObserver;
import com.galnotra.sdk.base.SDKRuntime;
import com.galnotra.sdk.base.model.MobileScoreInfo;
import com.galnotra.standin.GameKitRoutes;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The mobile score (event 47) and its cache. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ExampleApplication.class)
public class MobileScoreManagerTest {

    /**
     * Copy-on-write, so the observer can add entries while next() reads and clears the list.
     */
    private final List<MobileScoreInfo> scores = new CopyOnWriteArrayList<>();
    private final SDKObserver observer = new SDKObserver() {
        @Override
        public void onUpdate(int type, Object[] args) {
            // Other update types are ignored; args[1] is cast to the score.
            if (type == 47) {
                scores.add((MobileScoreInfo) args[1]);
            }
        }
    };

    @After
    public void removeObserver() {
        // Without this, the observer of a finished test would stay registered on the instance that
        // getInstance() returns.
        LilithSDK.getInstance().removeSDKObserver(observer);
    }

    @Test
    public void scoreIsFetchedOnceWithinTheCacheTime() {
        ExampleHost host = start();
        // A baseline rather than zero, so requests made during startup do not count.
        int asked = asked(host);
        // A cache time of 0 forces a fetch, shown by the count rising by exactly one.
        LilithSDK.getInstance().getMobileScoreByDefineCachedTime(0);
        MobileScoreInfo fetched = next(host);
        assertEquals(asked + 1, asked(host));
        assertEquals("matched", fetched.getMatchResult());
        assertEquals("Robolectric", fetched.getGpuModel());
        host.run(1100); // a call in the second of the fetch asks again

        // With a cache time of 600, the fetch just made is still fresh, so the same values come
        // back without a request.
        LilithSDK.getInstance().getMobileScoreByDefineCachedTime(600);
        // A delta of 0 demands exact equality of the cached double.
        assertEquals(fetched.getMbGeekbench(), next(host).getMbGeekbench(), 0);
        LilithSDK.getInstance().getMobileScore();
        assertEquals(fetched.getCpuCore(), next(host).getCpuCore());
        assertEquals("served from the cache", asked + 1, asked(host));
    }

    @Test
    public void cacheTimeCountsWholeMinutesSinceTheLastFetch() throws Exception {
        ExampleHost host = start();
        LilithSDK.getInstance().getMobileScoreByDefineCachedTime(0);
        next(host);
        int asked = asked(host);

        // 90 s is 1 whole minute, short of the 2 minutes the message gives for 120, so the cached
        // score is served.
        fetchedAgo(90);
        LilithSDK.getInstance().getMobileScoreByDefineCachedTime(120);
        next(host);
        assertEquals("1 of 2 minutes passed", asked, asked(host));

        // 150 s is 2 whole minutes, which reaches the limit, so one new request is made.
        fetchedAgo(150);
        LilithSDK.getInstance().getMobileScoreByDefineCachedTime(120);
        next(host);
        assertEquals("2 of 2 minutes passed", asked + 1, asked(host));
    }

    private ExampleHost start() {
        ExampleHost host = ExampleHost.startInitialized();
        LilithSDK.getInstance().addSDKObserver(observer);
        return host;
    }

    /**
     * The last score was fetched this many seconds ago: the time the manager keeps in its
     * preferences (the instance it holds, which outlives a test's Application here).
     */
    private static void fetchedAgo(int seconds) throws Exception {
        // Reflection ties this test to the field name "sharedPreferences" and to the key written
        // below; commit() writes at once, so the next call reads the new time.
        Field preferences = MobileScoreManager.class.getDeclaredField("sharedPreferences");
        preferences.setAccessible(true);
        ((SharedPreferences) preferences.get(SDKRuntime.getInstance().getManager(ManagerCenter.MOBILE_SCORE_MANAGER))).edit()
                .putLong("mobile_score_request_time", System.currentTimeMillis() - seconds * 1000L).commit();
    }

    private static int asked(ExampleHost host) {
        return host.server.requests(GameKitRoutes.MOBILE_SCORE).size();
    }

    /** The score of the next event 47 (the same event may come more than once: the rest is dropped). */
    private MobileScoreInfo next(ExampleHost host) {
        // Waits up to 15 s. The 300 ms that follow let duplicate updates arrive, so clear() drops
        // them before the next call can take one.
        assertTrue("event 47", host.waitFor(() -> !scores.isEmpty(), 15000));
        host.run(300);
        MobileScoreInfo score = scores.get(0);
        scores.clear();
        return score;
    }
}
