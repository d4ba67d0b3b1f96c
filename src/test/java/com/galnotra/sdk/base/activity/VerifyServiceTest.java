/*
 * Runs the verify-service captcha and the game's own captcha screen end to end. The game starts
 * each one, and the test taps a button of the latest dialog. It then matches three things: the
 * events the game printed, the broadcasts caught on the SDK's outside action, and the requests the
 * server recorded. start() fixes the app config, logs in and registers the receiver that fills
 * outside, so it runs before each test's first SDK call. Tokens and captcha ids are read back from
 * the recorded server responses, so the asserts do not depend on which values the server hands
 * out.
 */
package com.galnotra.sdk.base.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.galnotra.example.ExampleActivity;
import com.galnotra.example.ExampleApplication;
import com.galnotra.example.ExampleHost;
import com.galnotra.sdk.LilithSDK;
import com.galnotra.sdk.common.constant.Constants;
import com.galnotra.standin.CoreRoutes;
import com.galnotra.standin.StandInServer;
import com.galnotra.standin.WebRoutes;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The captcha of the verify service (events 31 and outside 1005) and the game's captcha (event 49). */
@RunWith(RobolectricTestRunner.class)
@Config(application = ExampleApplication.class)
public class VerifyServiceTest {

    /**
     * Holds the extras of each outside-action broadcast in arrival order. outside.get(0) is the
     * first result.
     */
    private final List<Bundle> outside = new CopyOnWriteArrayList<>();

    @Test
    public void solvedCaptchaIsVerifiedByTheServer() throws Exception {
        ExampleHost host = start();
        LilithSDK.getInstance().startVerifyService(host.game(), "qq", "order-9", "https://game.example/notify", "flag-1");
        host.pump();
        assertTrue(String.valueOf(host.top()), host.top() instanceof VerifyServiceActivity);
        // button1 is the dialog's positive button. Here it solves the captcha, after which the
        // server is asked to check it.
        captcha(android.R.id.button1);
        // Both the event 31 line and exactly one outside broadcast must arrive within 10 s.
        assertTrue(host.waitFor(() -> event("event 31 ") != null && outside.size() == 1, 10000));

        StandInServer.Request check = last(host, WebRoutes.CAPTCHA_SERVICE);
        assertEquals("qq", check.param("captcha_type"));
        // The token is taken from the server's own response body, so the test needs no fixed
        // value.
        String token = answer(check).getJSONObject("data").getString("token");
        // The event's arguments start with true and the token. For token abc the line begins
        // "event 31 [true, abc, ".
        assertTrue(event("event 31 "), event("event 31 ").startsWith("event 31 [true, " + token + ", "));
        Bundle result = outside.get(0);
        // Type 1005 marks the verify result on the outside action.
        assertEquals(1005, result.getInt("type"));
        assertTrue(result.getBoolean("success"));
        assertEquals(token, result.getString("token"));
        assertEquals("flag-1", result.getString("flag"));
        assertEquals("https://game.example/notify", new JSONObject(result.getString("notify_result")).getString("notify_url"));
        assertTrue(host.top() instanceof ExampleActivity);

        // The game starts LilithCaptchaActivity itself, not through an SDK method.
        host.game().startActivity(new Intent(host.game(), LilithCaptchaActivity.class));
        host.pump();
        captcha(android.R.id.button1);
        assertTrue(host.waitFor(() -> event("event 49 ") != null, 10000));
        // The captcha id the game receives must be the one in the validate route's latest
        // response.
        String captchaId = answer(last(host, WebRoutes.CAPTCHA_VALIDATE)).getJSONObject("data").getString("captcha_id");
        assertEquals("event 49 [true, 0, " + captchaId + "]", event("event 49 "));
    }

    @Test
    public void closedOrBusyCaptchaAnswersFailure() throws Exception {
        ExampleHost host = start();
        LilithSDK.getInstance().startVerifyService(host.game(), "qq", "order-9", "https://game.example/notify", "flag-1");
        host.pump();
        // while the first captcha shows, a second call is refused at once
        LilithSDK.getInstance().startVerifyService(host.game(), "qq", "order-10", "https://game.example/notify", "flag-2");
        host.pump();
        String busy = event("event 1005 ");
        // The refusal belongs to the second call: it reports false, carries flag-2 and has 100
        // among its arguments.
        assertTrue(String.valueOf(busy), busy != null && busy.startsWith("event 1005 [false") && busy.contains("flag-2")
                && busy.contains(", 100, "));

        int checks = host.server.requests(WebRoutes.CAPTCHA_SERVICE).size();
        // button2 is the dialog's negative button, which closes the captcha unsolved.
        captcha(android.R.id.button2);
        assertTrue(host.waitFor(() -> event("event 31 ") != null && outside.size() == 1, 10000));
        assertTrue(event("event 31 "), event("event 31 ").startsWith("event 31 [false, "));
        // error_code -1001 and flag-1 tie this failure broadcast to the first call, not the
        // refused one.
        assertEquals(-1001, outside.get(0).getInt("error_code"));
        assertEquals("flag-1", outside.get(0).getString("flag"));
        assertEquals("nothing to check", checks, host.server.requests(WebRoutes.CAPTCHA_SERVICE).size());

        host.game().startActivity(new Intent(host.game(), LilithCaptchaActivity.class));
        host.pump();
        captcha(android.R.id.button2);
        assertTrue(host.waitFor(() -> event("event 49 ") != null, 10000));
        // A closed game captcha reports false, code 10990103 and an empty captcha id.
        assertEquals("event 49 [false, 10990103, ]", event("event 49 "));
    }

    /**
     * The game's app has a captcha app id (an earlier test may have taken it away); the game starts
     * the SDK (a user logs in) and listens on the SDK's outside action.
     */
    private ExampleHost start() throws Exception {
        CoreRoutes.App app = ExampleHost.app();
        // The app gets a captcha entry, with its own app id, only when it has none.
        if (!app.config.has("captcha")) {
            app.config.put("captcha", StandInServer.obj("app_id", app.appId()));
        }
        // the next start reads the app's config, not the one the SDK stored at an earlier start of this run
        ExampleHost.forgetStoredConfig();
        // event() returns the first match, so lines left by an earlier test would be found instead
        // of this test's lines.
        ExampleActivity.RECEIVED.clear();
        ExampleHost host = ExampleHost.startInitialized();
        assertTrue(host.login());
        // Login is complete once the game prints event 3.
        assertTrue(host.waitFor(() -> event("event 3 ") != null, 10000));
        Context context = RuntimeEnvironment.getApplication();
        // The receiver is registered after login, so broadcasts sent before this point never reach
        // outside.
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                outside.add(intent.getExtras());
            }
        }, new IntentFilter(Constants.BroadcastConstants.getRequiredOutsideAction(context)));
        return host;
    }

    /** The user taps a button of the captcha dialog. */
    private static void captcha(int button) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Fails when no dialog was shown or the latest one is already closed.
        assertTrue(dialog != null && dialog.isShowing());
        dialog.findViewById(button).performClick();
    }

    /** The first event the game printed that starts with prefix, or null. */
    private static String event(String prefix) {
        // Returns the earliest match, not the latest.
        return ExampleActivity.RECEIVED.stream().filter(l -> l.startsWith(prefix)).findFirst().orElse(null);
    }

    private static JSONObject answer(StandInServer.Request request) throws Exception {
        // Decodes the recorded response bytes as UTF-8 JSON.
        return new JSONObject(new String(request.response.body, java.nio.charset.StandardCharsets.UTF_8));
    }

    private static StandInServer.Request last(ExampleHost host, String path) {
        List<StandInServer.Request> requests = host.server.requests(path);
        // This is the most recent request on path. An empty list makes get(-1) throw.
        return requests.get(requests.size() - 1);
    }
}
