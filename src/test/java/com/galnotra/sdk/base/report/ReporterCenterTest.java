/*
 * Tests that the SDK's report calls become tracked events in the Adjust and AppsFlyer libraries,
 * and lines in the Aliyun log producer's persistent files. Events reach Adjust through the
 * "adjust" map of the app's report config. Also tests that a failed log send refreshes the
 * producer's credentials only outside a time window and never twice at once, and that an OAID
 * asked for early is delivered once stored. The libraries' call and event lists are read here
 * without being reset, so tests take counts before acting, or tag events with a random mark and
 * filter by it. Delivery is asynchronous, so host.waitFor polls each check.
 */
package com.galnotra.sdk.base.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.appsflyer.AppsFlyerLib;
import com.aliyun.sls.android.producer.LogProducerConfig;
import com.galnotra.example.ExampleActivity;
import com.galnotra.example.ExampleApplication;
import com.galnotra.example.ExampleHost;
import com.galnotra.sdk.LilithSDK;
import com.galnotra.sdk.base.model.RoleInfo;
import com.galnotra.sdk.common.util.ReportUtil;
import com.galnotra.sdk.logalihelper.loggercenter.AliLogerLocalParmsCenter;
import com.galnotra.standin.CoreRoutes;
import com.galnotra.standin.ReportRoutes;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/** The game's reports reach the Adjust and AppsFlyer stand-ins and the log producer's files. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ExampleApplication.class)
public class ReporterCenterTest {

    @Test
    public void reportsReachAdjustAppsFlyerAndTheLogService() throws Exception {
        // Snapshots taken before the host starts; later checks look only past these counts.
        int calls = Adjust.getCalls().size();
        long starts = afStarts();
        ExampleHost host = ExampleHost.startInitialized();
        // The app config served by host.server for this environment; its report section maps event
        // names to Adjust tokens and aliases.
        CoreRoutes.App app = CoreRoutes.app(host.server, ExampleActivity.ENV);
        LilithSDK sdk = LilithSDK.getInstance();
        // the game's onCreate starts AppsFlyer once the SDK's init has its parameters
        assertTrue(host.waitFor(() -> afStarts() > starts, 10000));
        assertTrue(host.login());
        // A random mark lets the lookups pick out this test's events among earlier ones.
        String mark = UUID.randomUUID().toString();
        Activity game = host.game();
        // Resume and pause are expected to reach Adjust as "onResume" and "onPause" calls.
        sdk.reportResume(game);
        sdk.reportPause(game);

        sdk.report("login", "app", mark);
        sdk.reportWithRevenue("purchase", "app", "USD", 1.99, mark);
        // Each key names an event and holds a "token" and an "alias", both of which adjustEvent
        // matches.
        JSONObject adjust = app.report.getJSONObject("adjust");
        assertTrue(host.waitFor(() -> adjustEvent(adjust, "login", mark) != null && adjustEvent(adjust, "purchase", mark) != null, 10000));
        // Checked after the wait, since adjustEvent returns null until the event is tracked.
        assertEquals(Double.valueOf(1.99), adjustEvent(adjust, "purchase", mark).getRevenue());
        // AppsFlyer receives the same names with an "af_" prefix.
        assertTrue(host.waitFor(() -> afEvent("af_login", mark) && afEvent("af_purchase", mark), 5000));
        // subList starts at the snapshot so only this test's calls count; containsAll checks
        // presence, not order.
        assertTrue(host.waitFor(() -> Adjust.getCalls().subList(calls, Adjust.getCalls().size())
                .containsAll(List.of("appWillOpenUrl null", "onResume", "onPause")), 5000));

        RoleInfo role = new RoleInfo();
        role.setRoleId("r1");
        role.setRoleName(mark);
        // Each of these goes to one of three producer configs (error, cp or game), as the wait
        // below checks.
        sdk.reportRoleInfo(game, 1, role);
        sdk.reportBeginLogin(1, mark);
        sdk.reportEndLogin(1, mark, "", false);
        sdk.reportToLilithImmediate("level_up", mark);
        sdk.reportGameDebugEvent("boss", mark, 3);
        AliLogerLocalParmsCenter logs = AliLogerLocalParmsCenter.getInstance();
        assertTrue(host.waitFor(() -> logged(logs.errorLogConfig, "role_info_re", mark)
                && logged(logs.errorLogConfig, "begin_login", mark) && logged(logs.errorLogConfig, "end_login", mark)
                && logged(logs.cpLogConfig, "level_up", mark) && logged(logs.gameLogConfig, "boss", mark), 10000));
        // the producer got its credentials from the stand-in server
        List<JSONObject> issued = ReportRoutes.issued(host.server);
        // Polls until the most recently issued credentials are the ones the error config holds.
        assertTrue(host.waitFor(() -> issued.get(issued.size() - 1).optString("accessKeyId").equals(logs.errorLogConfig.getAccessKeyId()), 5000));
    }

    @Test
    public void eventsGoOnlyWhereTheReportConfigNamesThem() throws Exception {
        ExampleHost host = ExampleHost.startInitialized();
        CoreRoutes.App app = CoreRoutes.app(host.server, ExampleActivity.ENV);
        LilithSDK sdk = LilithSDK.getInstance();
        String mark = UUID.randomUUID().toString();
        JSONObject adjust = app.report.getJSONObject("adjust");

        sdk.report("Login", "app", mark); // only "purchase" is matched in any letter case
        sdk.report("level_up", "app", mark); // in no map
        sdk.report("tutorial", "app", mark); // AppsFlyer only
        // Capital P: this still maps to the Adjust "purchase" entry, unlike "Login" above.
        sdk.reportWithRevenue("Purchase", "app", "EUR", 5, mark);
        assertTrue(host.waitFor(() -> afEvent("af_tutorial", mark) && adjustEvent(adjust, "purchase", mark) != null, 10000));
        assertTrue(host.waitFor(() -> afEvent("af_purchase", mark), 5000));
        // Lets late events arrive, so the exact counts below are not met merely by timing.
        host.run(500);
        // The currency passed in is kept on the Adjust event.
        assertEquals("EUR", adjustEvent(adjust, "purchase", mark).getCurrency());
        // Only the purchase carries the mark in Adjust: "Login", "level_up" and "tutorial"
        // produced none.
        assertEquals(1, Adjust.getTrackedEvents().stream().filter(e -> mark.equals(e.getCallbackParameters().get("event_value1"))).count());
        // Two AppsFlyer events: af_tutorial and af_purchase.
        assertEquals(2, AppsFlyerLib.getInstance().getLoggedEvents().stream().filter(e -> mark.equals(e.values.get("event_value1"))).count());
    }

    @Test
    public void credentialsAreRefreshedAtMostOncePerWindow() {
        ExampleHost host = ExampleHost.startInitialized();
        AliLogerLocalParmsCenter center = AliLogerLocalParmsCenter.getInstance();
        // Waits for the refresh made at startup to finish; its request count becomes the baseline.
        assertTrue(host.waitFor(() -> center.isRefreshTokenSucceed() && !center.isRefreshTokenRequesting(), 10000));
        int before = host.server.requests(ReportRoutes.SLS_TOKEN_PATH).size();

        center.mLastClick = System.currentTimeMillis() - 30_000; // after a success: 60 s apart
        unauthorized(host, center, 6);
        center.setRefreshTokenSucceed(false); // before a success: 5 s apart
        center.mLastClick = System.currentTimeMillis() - 3_000;
        unauthorized(host, center, 11);
        // Puts the last attempt far in the past, so only the requesting flag can hold back the
        // next refresh.
        center.mLastClick = 0;
        center.setRefreshTokenRequesting(true); // one running already
        unauthorized(host, center, 6);
        center.setRefreshTokenRequesting(false);
        unauthorized(host, center, 0); // sent: nothing to refresh
        // None of the five results so far reached the token route.
        assertEquals(before, host.server.requests(ReportRoutes.SLS_TOKEN_PATH).size());

        // All blockers cleared (no earlier success, no running request, old timestamp), so result
        // 6 sends one request.
        unauthorized(host, center, 6);
        assertTrue(host.waitFor(() -> host.server.requests(ReportRoutes.SLS_TOKEN_PATH).size() == before + 1
                && center.isRefreshTokenSucceed() && !center.isRefreshTokenRequesting(), 10000));
        // Right after that success the 60 s window applies again, so no second request follows.
        unauthorized(host, center, 11);
        host.run(500);
        assertEquals(before + 1, host.server.requests(ReportRoutes.SLS_TOKEN_PATH).size());
    }

    @Test
    public void anOaIdAskedForBeforeItIsStoredComesOnceItIs() {
        ExampleHost host = ExampleHost.startInitialized();
        List<String> answers = new CopyOnWriteArrayList<>();
        // The callback is registered while no OAID is stored yet.
        ReportUtil.getOaId(host.application, answers::add);
        // the wait outlives a garbage collection
        System.gc();
        System.gc();
        // Storing the value is expected to answer the waiting callback.
        ReportUtil.INSTANCE.putOaId(host.application, "oaid-1");
        assertTrue(host.waitFor(() -> answers.contains("oaid-1"), 5000));
    }

    /** The log producer reports a send result to the SDK's callback. */
    private static void unauthorized(ExampleHost host, AliLogerLocalParmsCenter center, int result) {
        // Calls the producer's callback directly with the result code, using empty strings and
        // zeros for the rest; the 300 ms run lets any refresh it starts reach the server.
        center.callbackListener.onCall(result, "", "", 0, 0);
        host.run(300);
    }

    private static AdjustEvent adjustEvent(JSONObject adjust, String event, String mark) {
        try {
            // Throws JSONException when the event has no entry in the map; it is rethrown
            // unchecked so the lookup can run inside waitFor lambdas. Returns the first event with
            // the mapped token, the alias under "new_event_name" and the mark under
            // "event_value1", or null.
            JSONObject mapped = adjust.getJSONObject(event);
            return Adjust.getTrackedEvents().stream()
                    .filter(e -> e.getEventToken().equals(mapped.optString("token"))
                            && mapped.optString("alias").equals(e.getCallbackParameters().get("new_event_name"))
                            && mark.equals(e.getCallbackParameters().get("event_value1")))
                    .findFirst().orElse(null);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static long afStarts() {
        // Counts recorded calls beginning "start ", so a rise means AppsFlyer was started again.
        return AppsFlyerLib.getInstance().getCalls().stream().filter(c -> c.startsWith("start ")).count();
    }

    private static boolean afEvent(String name, String mark) {
        return AppsFlyerLib.getInstance().getLoggedEvents().stream()
                .anyMatch(e -> e.name.equals(name) && mark.equals(e.values.get("event_value1")));
    }

    /** Whether the producer's persistent file of config holds a log of event carrying mark. */
    private static boolean logged(LogProducerConfig config, String event, String mark) {
        // A null config or a missing file gives false, so waitFor keeps polling until the producer
        // has written. A line matches when it holds the mark and the event as either "event_name"
        // or "log_tag".
        File file = config == null ? null : new File(config.getPersistentFilePath());
        try {
            return file != null && file.exists() && Files.readAllLines(file.toPath()).stream()
                    .anyMatch(l -> l.contains(mark) && (l.contains("\"event_name\":\"" + event + "\"") || l.contains("\"log_tag\":\"" + event + "\"")));
        } catch (IOException e) {
            // A read failure counts as not yet logged.
            return false;
        }
    }
}
