package com.galnotra.sdk.compliance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.galnotra.example.ExampleActivity;
import com.galnotra.example.ExampleApplication;
import com.galnotra.example.ExampleHost;
import com.galnotra.sdk.LilithSDK;
import com.galnotra.sdk.R;
import com.galnotra.sdk.abroad.activity.UILessRealNameActivity;
import com.galnotra.sdk.base.model.LLHConfiguration;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.base.strategy.DependencyManager;
import com.galnotra.sdk.common.constant.AreaCodeType;
import com.galnotra.sdk.common.constant.CommonSwitchType;
import com.galnotra.sdk.compliance.abuse.HeartBeatType;
import com.galnotra.sdk.compliance.identify.bean.AbroadIdentifyParams;
import com.galnotra.sdk.compliance.identify.bean.DomesticIdentifyParams;
import com.galnotra.sdk.compliance.identify.interfaces.IIdentifyParams;
import com.galnotra.sdk.compliance.identify.interfaces.IdentifyCallback;
import com.galnotra.standin.ComplianceRoutes;
import com.galnotra.standin.CoreRoutes;
import com.galnotra.standin.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Real-name checks and the anti-addiction heartbeat. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ExampleApplication.class)
public class ComplianceTest {

    /**
     * One hour in milliseconds, 3,600,000; it is the guest time limit restored after tests that
     * set it to 0.
     */
    private static final long HOUR = 60 * 60 * 1000L;

    @Test
    public void guestTimeoutLeadsTheGuestToTheVietnamRealNameScreen() {
        ExampleHost host = ExampleHost.startInitialized();
        try {
            vietnamBuild(host, true);
            // A zero guest limit makes the first heartbeat for a guest report a timeout.
            ComplianceRoutes.setGuestTimeLimit(host.server, 0);
            // Clears the identification of any user left logged in before this login; the result
            // is unused and is null when nobody is logged in.
            guest(host);
            assertTrue(host.login());
            // Called again after login to clear and fetch the new guest's server record.
            StandInServer.Users.User user = guest(host);

            // the game's activity resumes as the login screen closes (beats closer than 500 ms are dropped)
            host.run(600);
            LilithSDK.getInstance().reportResume(host.game());
            // The timeout dialog must show, and a heartbeat request must have gone out, before the
            // dialog's confirm button is pressed.
            assertTrue("guest timeout dialog (event 26)", host.waitFor(() -> dialogShowing() != null, 15000));
            assertFalse(host.server.requests(ComplianceRoutes.HEART_BEAT).isEmpty());
            dialogShowing().findViewById(R.id.btn_common_dialog_btn_double_confirm).performClick();
            // Confirming the dialog leads on to the real-name screen rather than just closing it.
            assertTrue(host.waitFor(() -> host.top() instanceof UILessRealNameActivity, 10000));

            Activity screen = host.top();
            type(screen, R.id.et_lilith_park_abroad_rn_name, "Nguyen Van A");
            type(screen, R.id.et_lilith_park_abroad_rn_id_number, "012345678901");
            type(screen, R.id.et_lilith_park_abroad_rn_place, "Ha Noi");
            type(screen, R.id.et_lilith_park_abroad_rn_email, "van.a@example.org");
            type(screen, R.id.et_lilith_park_abroad_rn_phone, "0912345678");
            // DatePickerDialog months count from 0, so month 2 is March: 1990, 2, 5 is sent as
            // "19900305" and 2012, 5, 1 as "20120601".
            pickDate(screen, R.id.tv_lilith_park_abroad_rn_birthday, 1990, 2, 5);
            pickDate(screen, R.id.tv_lilith_park_abroad_rn_birthday_date, 2012, 5, 1);
            click(screen, R.id.btn_lilith_park_abroad_real_name_next);

            assertTrue("identified, the screen closes", host.waitFor(screen::isFinishing, 10000));
            assertTrue(LilithSDK.getInstance().queryCurrentUserInfo().isIdentified());
            StandInServer.Request sent = last(host.server.requests(ComplianceRoutes.VIETNAM_REAL_NAME));
            assertEquals("19900305", sent.param("birthday"));
            assertEquals("20120601", sent.param("identity_date"));
            assertEquals("van.a@example.org", sent.param("identity_email"));
            assertEquals("0912345678", sent.param("identity_phone"));
            assertEquals("1", user.fields.get("identified"));
        } finally {
            // Puts back the one-hour limit, stops the heartbeat the resume started, returns to a
            // non-Vietnam build and clears the user's identification.
            ComplianceRoutes.setGuestTimeLimit(host.server, HOUR);
            ComplianceServiceFactory.getInstance().cancelHeartBeat();
            vietnamBuild(host, false);
            guest(host);
        }
    }

    @Test
    public void vietnamRealNameGoesOutWithoutTheIdDate() {
        ExampleHost host = ExampleHost.startLoggedIn();
        try {
            vietnamBuild(host, true);
            StandInServer.Users.User user = guest(host);
            host.game().startActivity(new Intent(host.game(), UILessRealNameActivity.class));
            assertTrue(host.waitFor(() -> host.top() instanceof UILessRealNameActivity, 10000));

            // The ID date is left unpicked; Next does not ask for it.
            Activity screen = host.top();
            type(screen, R.id.et_lilith_park_abroad_rn_name, "Nguyen Van B");
            type(screen, R.id.et_lilith_park_abroad_rn_id_number, "012345678");
            pickDate(screen, R.id.tv_lilith_park_abroad_rn_birthday, 1991, 6, 9);
            click(screen, R.id.btn_lilith_park_abroad_real_name_next);

            assertTrue("identified, the screen closes", host.waitFor(screen::isFinishing, 10000));
            // The unpicked ID date is still sent, as an empty identity_date parameter.
            assertEquals("", last(host.server.requests(ComplianceRoutes.VIETNAM_REAL_NAME)).param("identity_date"));
            assertEquals("1", user.fields.get("identified"));
        } finally {
            vietnamBuild(host, false);
            guest(host);
        }
    }

    @Test
    public void domesticIdentifyChecksNameAndIdNumber() {
        ExampleHost host = ExampleHost.startInitialized();
        assertTrue(host.login());
        try {
            // A valid name and ID number identify the user.
            assertEquals("ok", identify(host, new DomesticIdentifyParams("张三", "11010519491231002X")));
            assertTrue(LilithSDK.getInstance().queryCurrentUserInfo().isIdentified());
            // Request count so far, used to show that the two refused inputs below send nothing.
            int asked = host.server.requests(ComplianceRoutes.IDENTIFY).size();
            // An empty name and an ID number that fails its check each fail with their own code.
            assertEquals("fail 40000001", identify(host, new DomesticIdentifyParams("", "11010519491231002X")));
            assertEquals("a wrong check character", "fail 40000002", identify(host, new DomesticIdentifyParams("张三", "110105194912310021")));
            assertEquals("refused ones are not sent", asked, host.server.requests(ComplianceRoutes.IDENTIFY).size());
        } finally {
            guest(host);
        }
    }

    @Test
    public void heartbeatReportsEachResultType() {
        ExampleHost host = ExampleHost.startInitialized();
        List<HeartBeatType> results = new CopyOnWriteArrayList<>();
        ComplianceService compliance = ComplianceServiceFactory.getInstance();
        try {
            assertTrue(host.login());
            StandInServer.Users.User user = guest(host);
            // Only the result type is kept; the seconds argument is ignored.
            compliance.setHeartBeatCallback((type, seconds) -> results.add(type));
            int asked = host.server.requests(ComplianceRoutes.HEART_BEAT).size();
            // Outside a Vietnam build the trigger sends nothing; the 700 ms run gives a beat time
            // to go out before the counts are compared.
            compliance.triggerHeartBeat();
            host.run(700);
            assertEquals("abroad outside Vietnam: no heartbeat", asked, host.server.requests(ComplianceRoutes.HEART_BEAT).size());

            // From here each beat restarts the heartbeat, and the server is changed before each
            // one to get a different type: normal, guest timeout, children forbidden, children
            // timeout.
            vietnamBuild(host, true);
            assertEquals(HeartBeatType.TYPE_NORMAL, beat(host, results));
            ComplianceRoutes.setGuestTimeLimit(host.server, 0);
            assertEquals(HeartBeatType.TYPE_GUEST_TIMEOUT, beat(host, results));
            // the server knows the user as an identified child (the SDK does not)
            user.fields.put("identified", "1");
            user.fields.put("age", "12");
            ComplianceRoutes.setMinorsForbidden(host.server, true);
            assertEquals(HeartBeatType.TYPE_CHILDREN_FORBIDDEN, beat(host, results));
            ComplianceRoutes.setMinorsForbidden(host.server, false);
            // With minors allowed again, a zero minor time limit gives a children timeout instead.
            ComplianceRoutes.setMinorTimeLimit(host.server, 0);
            assertEquals(HeartBeatType.TYPE_CHILDREN_TIMEOUT, beat(host, results));

            // Identifying in the Vietnam build with abroad params; after this, restarting the
            // heartbeat sends no request.
            assertEquals("ok", identify(host, new AbroadIdentifyParams("Nguyen Van A", "123456789", "19900305", "0",
                    "Ha Noi", "20120601", "", "")));
            asked = host.server.requests(ComplianceRoutes.HEART_BEAT).size();
            compliance.cancelHeartBeat();
            compliance.triggerHeartBeat();
            host.run(700);
            assertEquals("an identified Vietnam user: no heartbeat", asked, host.server.requests(ComplianceRoutes.HEART_BEAT).size());
        } finally {
            // Stops the heartbeat and puts back the server settings: one hour for guests, 90
            // minutes (5,400,000 ms) for minors, and minors allowed.
            compliance.cancelHeartBeat();
            ComplianceRoutes.setGuestTimeLimit(host.server, HOUR);
            ComplianceRoutes.setMinorTimeLimit(host.server, 90 * 60 * 1000L);
            ComplianceRoutes.setMinorsForbidden(host.server, false);
            vietnamBuild(host, false);
            guest(host);
        }
    }

    /** Starts a new heartbeat (the last one stopped) and returns its result. */
    private static HeartBeatType beat(ExampleHost host, List<HeartBeatType> results) {
        // Count before the restart; the returned type is the first one added after it, not the
        // latest.
        int before = results.size();
        host.run(600); // sends closer than 500 ms to the last one are dropped
        ComplianceServiceFactory.getInstance().cancelHeartBeat();
        ComplianceServiceFactory.getInstance().triggerHeartBeat();
        assertTrue(host.waitFor(() -> results.size() > before, 10000));
        return results.get(before);
    }

    /** The game's app is (or no longer is) a Vietnam build; the game inits again until the SDK runs with it. */
    private static void vietnamBuild(ExampleHost host, boolean on) {
        // Both switches are set on the app entry for the example's environment.
        CoreRoutes.app(host.server, ExampleActivity.ENV).setSwitch("is_vietnam", on ? 1 : 0).setSwitch("is_vietnam_pb", on ? 1 : 0);
        LLHConfiguration configuration = ExampleActivity.configuration();
        // The area code is set only when turning the build on; turning it off relies on the server
        // switches alone.
        if (on) {
            configuration.setAreaCodeType(AreaCodeType.TYPE_VIETNAM);
        }
        // initSDKConfig applies the config it stored last and fetches the new one in the background
        assertTrue(host.waitFor(() -> {
            // The mark makes an initSuccess from an earlier init not count for this try.
            int mark = ExampleActivity.RECEIVED.size();
            host.game().initSDKConfig(configuration);
            // The inner wait's result is ignored; if this init times out, the switch check decides
            // and the outer wait tries again.
            host.waitFor(() -> ExampleActivity.RECEIVED.subList(mark, ExampleActivity.RECEIVED.size()).contains("initSuccess"), 10000);
            host.run(300);
            return DependencyManager.getInstance().commonSwitchValid(CommonSwitchType.TYPE_IS_VIETNAM) == on;
        }, 30000));
    }

    /** The logged-in user, a guest the server has not identified. */
    private static StandInServer.Users.User guest(ExampleHost host) {
        User current = LilithSDK.getInstance().queryCurrentUser();
        StandInServer.Users.User user = current == null ? null : host.server.users().get(current.getAppUid());
        if (user != null) {
            user.fields.remove("identified");
            user.fields.remove("age");
        }
        return user;
    }

    private static String identify(ExampleHost host, IIdentifyParams params) {
        List<String> answer = new CopyOnWriteArrayList<>();
        // The callback turns success into "ok" and failure into "fail " plus the error code, for
        // example "fail 40000001".
        ComplianceServiceFactory.getInstance().identify(host.game(), params, new IdentifyCallback() {
            @Override
            public void onSuccess(User user) {
                answer.add("ok");
            }

            @Override
            public void onFail(int errCode, String errMsg) {
                answer.add("fail " + errCode);
            }
        });
        assertTrue(host.waitFor(() -> !answer.isEmpty(), 10000));
        // Only the first answer counts.
        return answer.get(0);
    }

    private static Dialog dialogShowing() {
        // Only the latest dialog is looked at, and it counts only while showing, so waitFor keeps
        // polling until it appears.
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /** The user taps the view (the screen takes taps more than half a second apart). */
    private static void click(Activity screen, int id) {
        // The clock moves one second on each call, so consecutive clicks, including the ones in
        // pickDate, are not dropped as too close together.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        screen.findViewById(id).performClick();
    }

    /** The user opens the date picker of the field and picks the day. */
    private static void pickDate(Activity screen, int id, int year, int month, int day) {
        click(screen, id);
        // The picker is taken to be the latest dialog, the one the click opened.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs what the positive button posted to the main looper, so the picked date reaches the
        // field before the next step.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static <T> T last(List<T> list) {
        // An empty list makes get(-1) fail with an index error.
        return list.get(list.size() - 1);
    }
}
