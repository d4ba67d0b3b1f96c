/*
 * Runs the SDK's user agreement against the example game and its local server. Each test starts an
 * initialized host, raises the agreement version the server publishes, and makes the agreement
 * screen appear in one of two ways: by calling initSDKConfig again, or through
 * LilithSDKAbroadProxy.startProtocolViewV2Confirm. What the game heard is read from
 * ExampleActivity.RECEIVED, a static list of printed lines. Before each step the test records the
 * list's size as a mark, and since() returns only the lines after that mark, so lines from earlier
 * steps cannot satisfy a later check. status() asks UserAgreementServiceFactory's service for the
 * stored answer. publishNewAgreement takes the next version from the server's last agreement
 * response.
 */
package com.galnotra.sdk.compliance.useragreement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galnotra.example.ExampleActivity;
import com.galnotra.example.ExampleApplication;
import com.galnotra.example.ExampleHost;
import com.galnotra.sdk.LilithSDK;
import com.galnotra.sdk.R;
import com.galnotra.sdk.abroad.LilithSDKAbroadProxy;
import com.galnotra.sdk.abroad.activity.ProtocolV2Activity;
import com.galnotra.standin.ComplianceRoutes;
import com.galnotra.standin.CoreRoutes;
import com.galnotra.standin.StandInServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/** The user agreement at init and on the game's request, and how answers are kept. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ExampleApplication.class)
public class UserAgreementTest {

    @Test
    public void newAgreementIsShownAtInitAndAgainOnRequest() throws Exception {
        ExampleHost host = ExampleHost.startInitialized();
        List<String> lines = ExampleActivity.RECEIVED;
        // RECEIVED is static and may hold lines from earlier starts, so the check compares the
        // last occurrences: initSuccess must come after the latest "calls init".
        assertTrue(lines.lastIndexOf("initSuccess") > lines.lastIndexOf("calls init"));

        // The new version must be on the server before init runs again; otherwise the init check
        // finds an agreement already answered and shows nothing.
        publishNewAgreement(host);
        // The mark is taken before the init call, so only the initSuccess and event 29 lines from
        // this init are counted.
        int mark = ExampleActivity.RECEIVED.size();
        host.game().initSDKConfig(ExampleActivity.configuration());
        // host.waitFor has up to 20000 ms for acceptAgreement to succeed, because the screen opens
        // asynchronously after init.
        assertTrue("the new agreement is shown and accepted", host.waitFor(host::acceptAgreement, 20000));
        assertTrue(host.waitFor(() -> since(mark).contains("initSuccess"), 20000));
        assertTrue(since(mark).contains("event 29 []"));

        // A new mark is needed because the event 29 from the acceptance at init is already in the
        // list and would satisfy the next wait at once.
        int again = ExampleActivity.RECEIVED.size();
        new LilithSDKAbroadProxy().startProtocolViewV2Confirm(host.game());
        assertTrue("shown again on request", host.waitFor(host::acceptAgreement, 10000));
        assertTrue(host.waitFor(() -> since(again).contains("event 29 []"), 10000));
        assertEquals(UserAgreementStatus.ACCEPTED, status(host));
    }

    @Test
    public void answersCountOnlyForTheirAgreementVersion() throws Exception {
        ExampleHost host = ExampleHost.startInitialized();
        // The test relies on startInitialized leaving the currently published agreement accepted.
        assertEquals(UserAgreementStatus.ACCEPTED, status(host));

        publishNewAgreement(host);
        assertEquals("an accepted older version does not count", UserAgreementStatus.NOT_ACCEPTED, status(host));

        int mark = ExampleActivity.RECEIVED.size();
        new LilithSDKAbroadProxy().startProtocolViewV2Confirm(host.game());
        // The test waits for ProtocolV2Activity to be on top; otherwise closeSDKUI could run
        // before the screen exists and close nothing.
        assertTrue(host.waitFor(() -> host.top() instanceof ProtocolV2Activity, 10000));
        LilithSDK.getInstance().closeSDKUI();
        assertTrue("closed without an answer", host.waitFor(() -> since(mark).contains("event 56 []"), 10000));
        assertEquals(UserAgreementStatus.NOT_ACCEPTED, status(host));

        // Closing gave no answer, so the same unanswered version is offered again and can now be
        // accepted.
        new LilithSDKAbroadProxy().startProtocolViewV2Confirm(host.game());
        assertTrue(host.waitFor(host::acceptAgreement, 10000));
        assertEquals(UserAgreementStatus.ACCEPTED, status(host));
    }

    @Test
    public void decliningTheAgreementIsStoredAndQuitsTheGame() throws Exception {
        ExampleHost host = ExampleHost.startInitialized();
        int mark = ExampleActivity.RECEIVED.size();
        new LilithSDKAbroadProxy().startProtocolViewV2Confirm(host.game());
        // waitFor repeats the tap until a ProtocolV2Activity with the cancel button is on top.
        assertTrue(host.waitFor(() -> host.tap(ProtocolV2Activity.class, R.id.btn_abroad_protocol_g2_cancel), 10000));
        // Cancel only opens a confirmation; the decline is final after
        // btn_protocol_confirm_noagree is tapped.
        assertTrue("asked to confirm", host.tap(ProtocolV2Activity.class, R.id.btn_protocol_confirm_noagree));
        assertTrue(host.waitFor(() -> since(mark).contains("event 23 []"), 10000));
        assertTrue("the agreement screen closed", host.waitFor(() -> !(host.top() instanceof ProtocolV2Activity), 10000));
        // The game now quits (System.exit is posted 300 ms ahead on the main looper; this test
        // leaves the clock where it is). The next start shows the agreement again.
        assertEquals(UserAgreementStatus.NOT_ACCEPTED, status(host));
    }

    /** The lines the game printed after the first mark of them. */
    private static List<String> since(int mark) {
        return ExampleActivity.RECEIVED.subList(mark, ExampleActivity.RECEIVED.size());
    }

    /** Publishes the next version of the game's agreement on the server (the one it last answered, plus 1). */
    private static void publishNewAgreement(ExampleHost host) throws Exception {
        // At least one USER_AGREEMENT request must already be logged; get(size - 1) throws on an
        // empty list.
        List<StandInServer.Request> asked = host.server.requests(ComplianceRoutes.USER_AGREEMENT);
        JSONObject last = new JSONObject(asked.get(asked.size() - 1).response.bodyText());
        // For example, a last response with eula_version 3 makes the server publish version 4.
        long version = last.getJSONObject("data").getLong("eula_version");
        String appId = CoreRoutes.app(host.server, ExampleActivity.ENV).appId();
        ComplianceRoutes.publishAgreement(host.server, appId, version + 1);
    }

    /** What the SDK finds when it checks the agreement now. */
    private static UserAgreementStatus status(ExampleHost host) {
        // The callback can run on another thread, so the AtomicReference carries its value to the
        // test thread. If the result is an error, getOrNull leaves it null, and the 10000 ms wait
        // then fails the assertion.
        AtomicReference<UserAgreementStatus> status = new AtomicReference<>();
        UserAgreementServiceFactory.getInstance().checkAgreementStatusAsync(host.application,
                result -> status.set(result.getOrNull()));
        assertTrue(host.waitFor(() -> status.get() != null, 10000));
        return status.get();
    }
}
