/*
 * Drives points payment end to end. start() logs a guest in and finds its account record on the
 * host's server. givePoints() writes a balance there and logs in again until the SDK reports it.
 * pay() calls startPayWithDB and waits for one more callback line. Each answer is flattened to "ok
 * code rest-or-error", so the tests read results by index, in call order.
 */
package com.galnotra.sdk.abroad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import com.galnotra.example.ExampleActivity;
import com.galnotra.example.ExampleApplication;
import com.galnotra.example.ExampleHost;
import com.galnotra.sdk.LilithSDK;
import com.galnotra.standin.StandInServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/** Points pay: startPayWithDB spends the account's Lilith points. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ExampleApplication.class)
public class PointsPayTest {

    private static final String CONSUME = "/v2/api/sdk/pay/consume_lilith_points";

    private ExampleHost host;
    private StandInServer.Users.User account;
    /**
     * A thread-safe list, so lines the callback adds are seen by the size check that await polls.
     */
    private final List<String> results = new CopyOnWriteArrayList<>();

    @After
    public void tearDown() {
        // Drops the balance written by givePoints or by a test, so the account starts the next
        // test without a rest_points field.
        account.fields.remove("rest_points");
    }

    @Test
    public void startPayWithDBSpendsRestPoints() {
        start();
        pay(50, "trade-1", "");
        // No balance is known yet, so the SDK refuses with -50 and its own message, and no consume
        // request is sent.
        assertEquals("false -50 not enough for pay", results.get(0));
        assertTrue(host.server.requests(CONSUME).isEmpty());

        givePoints(120);
        pay(50, "trade-2", "asia");
        // 120 - 50 = 70: success, code 0, and restAmount 70.
        assertEquals("true 0 70", results.get(1));
        // The game activity also receives event 11 carrying the new balance.
        assertTrue(await(() -> ExampleActivity.RECEIVED.contains("event 11 [70]")));
        assertEquals("70", account.fields.get("rest_points"));
        StandInServer.Request sent = host.server.requests(CONSUME).get(0);
        // context carries the trade number, amount the price and notify_area the value passed in.
        assertEquals("trade-2", sent.param("context"));
        assertEquals("50", sent.param("amount"));
        assertEquals("asia", sent.param("notify_area"));
    }

    @Test
    public void pointsPayErrorCodes() {
        start();
        givePoints(100);
        pay(0, "trade-3", "");
        pay(10, "", "");
        assertEquals("false -44 Invalid parameter", results.get(0));
        assertEquals("false -44 Invalid parameter", results.get(1));
        // A price of 0 and an empty trade number are both refused with -44 before any request.
        assertTrue(host.server.requests(CONSUME).isEmpty());

        // Spent on another device since this login: the server's refusal is final.
        account.fields.put("rest_points", "5");
        // The SDK still believes 100 and sends the request; the server holds 5 and refuses with
        // -50 and a different message from the local refusal.
        pay(10, "trade-4", "");
        assertEquals("false -50 not enough points", results.get(2));
        // After the server's refusal the SDK's balance stays at the 100 learned at login.
        assertEquals(100, LilithSDK.getInstance().queryCurrentUser().userInfo.getRestPoint());
    }

    // ------------------------------------------------------------------ steps

    /** The example game started and logged in as a guest. */
    private void start() {
        host = ExampleHost.startLoggedIn();
        // The server's record for the logged-in uid, so tests can edit its fields directly.
        account = host.server.users().get(LilithSDK.getInstance().queryCurrentUser().getAppUid());
        // Empties the request log so requests(CONSUME) holds only this test's calls.
        host.server.clearLog();
    }

    /** The account gets points (bought elsewhere); the game logs in again and the SDK learns the balance. */
    private void givePoints(int points) {
        account.fields.put("rest_points", String.valueOf(points));
        // Logging in again is how the SDK picks up the new balance; the wait ends once
        // getRestPoint equals points.
        LilithSDK.getInstance().startLogin(host.game());
        assertTrue(await(() -> LilithSDK.getInstance().queryCurrentUser().userInfo.getRestPoint() == points));
    }

    /** The game pays with points and waits for the callback ("success code restAmount-or-error"). */
    private void pay(int price, String tradeSn, String notifyArea) {
        // The wait below ends as soon as at least one line beyond this count arrives.
        int before = results.size();
        new LilithSDKAbroadProxy().startPayWithDB(price, tradeSn, notifyArea, (ok, code, data) ->
                results.add(ok + " " + code + " " + (ok ? data.getString("restAmount") : data.getString("error_msg"))));
        assertTrue(await(() -> results.size() > before));
    }

    private boolean await(BooleanSupplier condition) {
        // True once the condition holds within the host's 20000 limit.
        return host.waitWhileTimePasses(condition, 20000);
    }
}
