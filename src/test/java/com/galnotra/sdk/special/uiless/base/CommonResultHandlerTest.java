package com.galnotra.sdk.special.uiless.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.widget.TextView;

import com.galnotra.example.ExampleActivity;
import com.galnotra.example.ExampleApplication;
import com.galnotra.example.ExampleHost;
import com.galnotra.sdk.LilithSDK;
import com.galnotra.sdk.R;
import com.galnotra.sdk.special.uiless.LilithUILess;
import com.galnotra.sdk.special.uiless.UILessSwitchActivity;
import com.galnotra.sdk.special.uiless.UILessUserDeviceUsedActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * The login failure policy: what CommonResultHandler shows and reports for each login failure code,
 * called on a screen of the SDK (the switch screen the game opened) as the UI-less screens call it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ExampleApplication.class)
public class CommonResultHandlerTest {

    private static final long WAIT = 20000;

    private ExampleHost host;

    @Before
    public void startGame() {
        ExampleActivity.RECEIVED.clear();
        host = ExampleHost.startInitialized();
    }

    @After
    public void sdkDialogs() {
        LilithSDK.getInstance().setShowCustomDialog(false);
    }

    @Test
    public void loginFailShowsTheSdksDialogOrToastAndKeepsTheScreen() {
        Activity act = screen();
        int mark = mark();

        // a forbidden register asks to switch account: the switch screen opens over this one
        assertTrue(CommonResultHandler.handleCommonLoginFail(act, 11202));
        assertEquals(act.getString(R.string.lilith_park_sdk_uiless_forbidden_register), dialogText());
        tap(R.id.btn_common_dialog_btn_double_confirm);
        Activity sw = host.top();
        assertNotSame(act, sw);
        assertEquals(3, sw.getIntent().getIntExtra("ACTION_TYPE", 0));
        sw.finish();
        host.pump();

        // cancel leaves the player where he was
        assertTrue(CommonResultHandler.handleCommonLoginFail(act, 1));
        assertEquals(act.getString(R.string.lilith_sdk_abroad_register_forbid_for_ip), dialogText());
        tap(R.id.btn_common_dialog_btn_double_cancel);
        assertTrue(CommonResultHandler.handleCommonLoginFail(act, 137));
        assertEquals(act.getString(R.string.lilith_sdk_abroad_server_user_forbidden), dialogText());
        tap(R.id.btn_common_dialog_btn_double_cancel);
        assertTrue(CommonResultHandler.handleCommonLoginFail(act, 11001));
        assertEquals(act.getString(R.string.lilith_sdk_abroad_register_or_login_forbid), dialogText());
        tap(R.id.btn_common_dialog_btn_single_confirm);

        // a wrong code or password only says so
        assertTrue(CommonResultHandler.handleCommonLoginFail(act, 11023));
        assertEquals(act.getString(R.string.lilith_sdk_verify_code_fail), toast());
        assertTrue(CommonResultHandler.handleCommonLoginFail(act, 11401));
        assertEquals(act.getString(R.string.lilith_sdk_abroad_server_lilith_login_valid_failed), toast());

        // a code of no rule is left to the caller, or shown as a common error when asked
        int toasts = ShadowToast.shownToastCount();
        assertFalse(CommonResultHandler.handleUILoginFail(act, 4242, false));
        host.pump();
        assertEquals(toasts, ShadowToast.shownToastCount());
        assertFalse(CommonResultHandler.handleCommonLoginFail(act, 4242));
        host.pump();
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertSame(act, host.top());
        assertNull("nothing was reported", event(3, mark));

        // the captcha limit ends the attempt
        assertTrue(CommonResultHandler.handleCommonLoginFail(act, 11029));
        assertEquals(act.getString(R.string.lilith_sdk_server_captcha_limit), toast());
        assertTrue(event(3, mark).contains("11029"));
        assertTrue(act.isFinishing());
    }

    @Test
    public void customDialogModeReportsToTheGameAndClosesTheSdksScreens() {
        LilithSDK.getInstance().setShowCustomDialog(true);
        Activity under = screen();
        Activity act = screen();
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        int mark = mark();
        assertTrue(CommonResultHandler.handleCommonLoginFail(act, 137));
        host.pump();
        assertSame("no dialog of the SDK's", before, ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(event(24, mark) != null && event(3, mark).contains("137"));
        assertTrue("all its screens close", act.isFinishing() && under.isFinishing());

        // auto and quick login close only their own screen
        under = screen();
        act = screen();
        mark = mark();
        assertTrue(CommonResultHandler.handleAutoAndQuickLoginFail(act, 11202, true));
        assertTrue(event(3, mark).contains("11202"));
        assertTrue(act.isFinishing());
        assertFalse(under.isFinishing());

        // a used device opens the device-used screen whatever the mode
        act = screen();
        assertTrue(CommonResultHandler.handleCommonLoginFail(act, 139));
        host.pump();
        assertDeviceUsedScreenReplaced(act);
    }

    @Test
    public void autoAndQuickLoginFailEndTheAttemptOnTheirScreen() {
        // cancel reports the failed login
        Activity act = screen();
        int mark = mark();
        assertTrue(CommonResultHandler.handleAutoAndQuickLoginFail(act, 11202, true));
        tap(R.id.btn_common_dialog_btn_double_cancel);
        assertTrue(event(3, mark).contains("11202") && act.isFinishing());

        // a forbidden user who cancels is reported as such, not as a failed login
        act = screen();
        mark = mark();
        assertTrue(CommonResultHandler.handleAutoAndQuickLoginFail(act, 137, true));
        tap(R.id.btn_common_dialog_btn_double_cancel);
        assertTrue(event(24, mark) != null && event(3, mark) == null && act.isFinishing());

        // switch replaces the screen with the switch screen, whose close reports the failed login
        act = screen();
        assertTrue(CommonResultHandler.handleAutoAndQuickLoginFail(act, 11203, true));
        tap(R.id.btn_common_dialog_btn_double_confirm);
        Activity sw = host.top();
        assertTrue(act.isFinishing() && sw instanceof UILessSwitchActivity);
        assertEquals(4, sw.getIntent().getIntExtra("FROM_TYPE", 0));

        // confirm of the forbidden-login message and a wrong code both end the attempt
        act = screen();
        mark = mark();
        assertTrue(CommonResultHandler.handleAutoAndQuickLoginFail(act, 11201, true));
        tap(R.id.btn_common_dialog_btn_single_confirm);
        assertTrue(event(3, mark).contains("11201") && act.isFinishing());
        act = screen();
        mark = mark();
        assertTrue(CommonResultHandler.handleAutoAndQuickLoginFail(act, 11010, true));
        assertEquals(act.getString(R.string.lilith_sdk_verify_code_fail), toast());
        assertTrue(event(3, mark).contains("11010") && act.isFinishing());

        // an unknown code of a quick login is left to the caller
        act = screen();
        int toasts = ShadowToast.shownToastCount();
        assertFalse(CommonResultHandler.handleAutoAndQuickLoginFail(act, 4242, false));
        host.pump();
        assertTrue(toasts == ShadowToast.shownToastCount() && !act.isFinishing());

        // the local code of a used device
        assertTrue(CommonResultHandler.handleAutoAndQuickLoginFail(act, 10020012, true));
        host.pump();
        assertDeviceUsedScreenReplaced(act);
    }

    // ---------------------------------------------------------------- steps

    /** The game opens the switch screen; returns it. */
    private Activity screen() {
        Activity before = host.top();
        LilithSDK.getInstance(LilithUILess.class).showSwitchAccount(host.game());
        assertTrue(host.waitFor(() -> host.top() instanceof UILessSwitchActivity && host.top() != before, WAIT));
        return host.top();
    }

    private void assertDeviceUsedScreenReplaced(Activity act) {
        assertTrue(act.isFinishing());
        assertTrue(host.top() instanceof UILessUserDeviceUsedActivity);
        assertEquals(5, host.top().getIntent().getIntExtra("ACTION_TYPE", 0));
    }

    private static String dialogText() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue("a dialog shows", dialog != null && dialog.isShowing());
        return ((TextView) dialog.findViewById(R.id.tv_common_dialog_content)).getText().toString();
    }

    /** The player taps the button of the dialog shown (a second after the last tap). */
    private void tap(int id) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ShadowAlertDialog.getLatestAlertDialog().findViewById(id).performClick();
        host.pump();
    }

    private String toast() {
        host.pump();
        return ShadowToast.getTextOfLatestToast();
    }

    private static int mark() {
        return ExampleActivity.RECEIVED.size();
    }

    /** The first event of type the game got after mark, or null. */
    private String event(int type, int from) {
        host.pump();
        for (String line : ExampleActivity.RECEIVED.subList(from, mark())) {
            if (line.startsWith("event " + type + " ")) {
                return line;
            }
        }
        return null;
    }
}
