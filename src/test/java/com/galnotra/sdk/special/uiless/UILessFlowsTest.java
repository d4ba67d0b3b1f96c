package com.galnotra.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.galnotra.sdk.LilithSDK;
import com.galnotra.sdk.R;
import com.galnotra.sdk.base.autologin.AutoLoginUtil;
import com.galnotra.sdk.base.model.AutoLoginUser;
import com.galnotra.sdk.special.uiless.LilithUILess;
import com.galnotra.sdk.special.uiless.UILessBindActivity;
import com.galnotra.sdk.special.uiless.UILessChangePassActivity;
import com.galnotra.sdk.special.uiless.UILessForgetPassActivity;
import com.galnotra.sdk.special.uiless.UILessMoreFunctionActivity;
import com.galnotra.sdk.special.uiless.UILessRegisterActivity;
import com.galnotra.sdk.special.uiless.UILessResetLoginActivity;
import com.galnotra.sdk.special.uiless.UILessSetPasswordsActivity;
import com.galnotra.sdk.special.uiless.UILessSwitchActivity;
import com.galnotra.sdk.special.uiless.UILessUserInfoActivity;
import com.galnotra.sdk.special.uiless.service.SendEmailCodeService;
import com.galnotra.standin.AccountRoutes;
import com.galnotra.standin.StandInServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

/**
 * The UI-less account flows as a player runs them from the example game: each test starts the
 * game (a fresh guest on the stand-in server), opens the screens through LilithUILess, types into
 * their fields, clicks their buttons and waits for the event that the game's SDKObserver gets.
 * Run: mvn -B test -Pexample -Dtest=UILessFlowsRun -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ExampleApplication.class)
public class UILessFlowsRun {

    private static final long WAIT = 20000;
    private static int sEmail = 0;

    private ExampleHost host;

    @Before
    public void startGame() {
        ExampleActivity.RECEIVED.clear();
        // each test plays on a device of its own: the guest of an earlier test is not found again
        for (StandInServer.Users.User u : StandInServer.startShared().users().all()) {
            u.fields.remove("guest_device");
        }
        host = ExampleHost.startInitialized();
        assertTrue("no initSuccess", has("initSuccess"));
        // nor does the SDK remember the accounts of an earlier test (its stores live on in the JVM)
        LilithSDK.getInstance().logout();
        AutoLoginUser saved;
        while ((saved = AutoLoginUtil.INSTANCE.getLastAutoLoginUser()) != null) {
            AutoLoginUtil.INSTANCE.deleteAutoLoginUser(saved);
        }
    }

    private static LilithUILess sdk() {
        return LilithSDK.getInstance(LilithUILess.class);
    }

    private static String newEmail() {
        return "player" + (++sEmail) + "." + System.nanoTime() + "@example.com";
    }

    // ---------------------------------------------------------------- J6

    @Test
    public void guestLoginThenSavedAccount() {
        String guest = login();
        int mark = mark();
        sdk().startLogin(host.game());
        String again = event(3, mark);
        assertEquals("the saved account logs in again", uid(guest), uid(again));
    }

    @Test
    public void staleSavedAccountOpensThePicker() {
        String guest = login();
        int mark = mark();
        sdk().showSwitchAccount(host.game());
        Activity sw = await(UILessSwitchActivity.class);
        String email = newEmail();
        type(sw, R.id.et_lilith_park_abroad_common_login_email, email);
        click(sw, R.id.btn_lilith_park_abroad_login_next);
        Activity reg = await(UILessRegisterActivity.class);
        type(reg, R.id.et_lilith_park_abroad_code_email, code(email));
        click(reg, R.id.btn_lilith_park_abroad_code_next);
        String registered = event(6, mark);

        // the email account's saved token is no longer valid: auto login fails and the player picks the guest
        host.server.users().get(Long.parseLong(uid(registered))).token = "stale";
        mark = mark();
        sdk().startLogin(host.game());
        assertTrue("the account picker shows", host.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.rl_select_auto_users) != null, WAIT));
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        idle();
        picker.findViewById(R.id.rl_select_auto_users).performClick();
        host.pump();
        android.widget.PopupWindow popup = shadowOf(host.application).getLatestPopupWindow();
        androidx.recyclerview.widget.RecyclerView users = popup.getContentView().findViewById(R.id.rv_selected_auto_users);
        users.measure(0, 0);
        users.layout(0, 0, 1000, 1000);
        idle();
        users.getChildAt(1).findViewById(R.id.ll_content).performClick();
        host.pump();
        idle();
        picker.findViewById(R.id.btn_common_dialog_btn_double_confirm).performClick();
        String picked = event(3, mark);
        assertEquals(uid(guest), uid(picked));
    }

    // ---------------------------------------------------------------- J7, J8

    @Test
    public void registerByCodeThenEmailPasswordLogin() {
        login();
        String email = newEmail();
        String password = "abc12345";

        // J8: register by email code from the switch screen
        int mark = mark();
        sdk().showSwitchAccount(host.game());
        Activity sw = await(UILessSwitchActivity.class);
        type(sw, R.id.et_lilith_park_abroad_common_login_email, email);
        click(sw, R.id.btn_lilith_park_abroad_login_next);
        Activity reg = await(UILessRegisterActivity.class);
        type(reg, R.id.et_lilith_park_abroad_code_email, "000000");
        click(reg, R.id.btn_lilith_park_abroad_code_next);
        host.run(300);
        assertTrue("a wrong code only shows a message", reg == host.top() && !hasEvent(6, mark));
        type(reg, R.id.et_lilith_park_abroad_code_email, code(email));
        click(reg, R.id.btn_lilith_park_abroad_code_next);
        String registered = event(6, mark);

        // J13: set a password from the user centre's more-functions menu
        setPassword(email, password);

        // J7: showSwitchAccount with the email and its password
        mark = mark();
        sdk().showSwitchAccount(host.game());
        Activity sw2 = await(UILessSwitchActivity.class);
        type(sw2, R.id.et_lilith_park_abroad_common_login_email, email);
        click(sw2, R.id.btn_lilith_park_abroad_login_next);
        host.waitFor(() -> sw2.findViewById(R.id.ll_lilith_park_abroad_common_login_pwd).getVisibility() == View.VISIBLE, WAIT);
        type(sw2, R.id.et_lilith_park_abroad_common_login_pwd, password);
        click(sw2, R.id.btn_lilith_park_abroad_login_next);
        String switched = event(6, mark);
        assertEquals(uid(registered), uid(switched));

        // closing the switch screen reports a failed switch
        mark = mark();
        sdk().showSwitchAccount(host.game());
        Activity closed = await(UILessSwitchActivity.class);
        click(closed, R.id.iv_common_title_right_btn);
        assertTrue(event(6, mark).contains("10020014"));
    }

    // ---------------------------------------------------------------- J9, J11, J12, J13

    @Test
    public void linkEmailUserCentrePasswordsAndResetLogin() {
        String guest = login();
        String email = newEmail();

        // J9: switchOrLinkAccount binds an email to the guest by code
        int mark = mark();
        sdk().switchOrLinkAccount(host.game());
        Activity bind = await(UILessBindActivity.class);
        type(bind, R.id.et_lilith_park_abroad_common_login_email, email);
        click(bind, R.id.btn_lilith_park_abroad_login_next);
        Activity reg = await(UILessRegisterActivity.class);
        type(reg, R.id.et_lilith_park_abroad_code_email, code(email));
        click(reg, R.id.btn_lilith_park_abroad_code_next);
        String bound = event(4, mark);
        assertEquals(uid(guest), uid(bound.replace("[true, ", "[")));

        // J11: the user centre shows the bound email
        Activity info = await(UILessUserInfoActivity.class);
        assertEquals(email, ((TextView) info.findViewById(R.id.tv_lilith_park_userinfo_account)).getText().toString());
        ListView third = info.findViewById(R.id.list_lilith_park_abroad_userinfo_third);
        assertNotNull(third.getAdapter());
        closeScreens();

        // J13: set, change and forget the password
        setPassword(email, "abc12345");
        changePassword("abc12345", "abc67890");
        forgetPassword(email, "xyz12345");

        // J12: reset login from the more-functions menu
        mark = mark();
        Activity more = openMore();
        click(more, R.id.tv_lilith_park_more_reset);
        Activity reset = await(UILessResetLoginActivity.class);
        type(reset, R.id.et_lilith_park_abroad_reset_email, code(email));
        click(reset, R.id.btn_lilith_park_abroad_reset_next);
        confirmDialog();
        event(6, mark);
    }

    // ---------------------------------------------------------------- J10

    @Test
    public void headlessEmailCodeAndBind() {
        login();
        String email = newEmail();
        // the game reports its activity resumed, as its onResume does
        LilithSDK.getInstance().reportResume(host.game());

        int mark = mark();
        sdk().startSendEmailCode(host.game(), email);
        runService();
        assertTrue(event(45, mark).startsWith("event 45 [true"));

        mark = mark();
        sdk().startBindEmail(host.game(), email, "");
        runService();
        assertTrue("an empty code fails", event(46, mark).contains("10020205"));

        mark = mark();
        sdk().startBindEmail(host.game(), email, "000000");
        runService();
        assertTrue("a wrong code fails", event(46, mark).startsWith("event 46 [false"));

        mark = mark();
        sdk().startSendEmailCode(host.game(), email);
        runService();
        event(45, mark);
        mark = mark();
        sdk().startBindEmail(host.game(), email, code(email));
        runService();
        assertTrue(event(46, mark).startsWith("event 46 [true"));

        // the screen flow refuses an account that already has its email
        mark = mark();
        sdk().startBindEmailUseSDK(host.game());
        host.pump();
        assertTrue(event(46, mark).contains("10020203"));
    }

    @Test
    public void bindEmailScreenAndLocalAccounts() {
        String guest = login();
        String email = newEmail();

        // J10 on screen: startBindEmailUseSDK sends a code to the typed email and binds it
        int mark = mark();
        sdk().startBindEmailUseSDK(host.game());
        Activity bindEmail = await(com.galnotra.sdk.special.uiless.UILessBindEmailActivity.class);
        type(bindEmail, R.id.et_lilith_park_abroad_common_login_email, email);
        click(bindEmail, R.id.tv_lilith_park_abroad_bind_email_retry);
        type(bindEmail, R.id.et_lilith_park_abroad_bind_email, code(email));
        click(bindEmail, R.id.btn_lilith_park_abroad_bind_email_next);
        String bound = event(4, mark);
        assertEquals(uid(guest), uid(bound.replace("[true, ", "[")));
        Activity info = await(UILessUserInfoActivity.class);
        assertEquals(email, ((TextView) info.findViewById(R.id.tv_lilith_park_userinfo_account)).getText().toString());

        // J11: the more-functions menu lists the accounts saved on this device
        click(info, R.id.ll_lilith_park_userinfo_more);
        Activity more = await(UILessMoreFunctionActivity.class);
        click(more, R.id.tv_lilith_park_local_accounts);
        Activity local = await(com.galnotra.sdk.base.activity.LocalAccountsActivity.class);
        androidx.recyclerview.widget.RecyclerView list = local.findViewById(R.id.rv_local_accounts);
        assertTrue("the saved account is listed", list.getAdapter() != null && list.getAdapter().getItemCount() >= 1);
        closeScreens();
    }

    // ---------------------------------------------------------------- steps

    /** startLogin as a new player: the guest logs in; returns the event. */
    private String login() {
        int mark = mark();
        sdk().startLogin(host.game());
        return event(3, mark);
    }

    private Activity openMore() {
        sdk().switchOrLinkAccount(host.game());
        Activity info = await(UILessUserInfoActivity.class);
        click(info, R.id.ll_lilith_park_userinfo_more);
        return await(UILessMoreFunctionActivity.class);
    }

    private void setPassword(String email, String password) {
        int mark = mark();
        Activity more = openMore();
        click(more, R.id.tv_lilith_park_more_change_pwd);
        Activity set = await(UILessSetPasswordsActivity.class);
        type(set, R.id.et_lilith_park_abroad_setpwd_email, code(email));
        type(set, R.id.et_lilith_park_abroad_common_login_pwd, password);
        click(set, R.id.btn_lilith_park_abroad_setpwd_next);
        event(3, mark);
    }

    private void changePassword(String oldPwd, String newPwd) {
        Activity more = openMore();
        click(more, R.id.tv_lilith_park_more_change_pwd);
        Activity change = await(UILessChangePassActivity.class);
        type(change, R.id.et_lilith_park_abroad_change_pwd_old, oldPwd);
        type(change, R.id.et_lilith_park_abroad_change_pwd_new, newPwd);
        click(change, R.id.btn_lilith_park_abroad_change_pwd_next);
        assertTrue("the password is changed", host.waitFor(change::isFinishing, WAIT));
        closeScreens();
    }

    private void forgetPassword(String email, String password) {
        int mark = mark();
        sdk().showSwitchAccount(host.game());
        Activity sw = await(UILessSwitchActivity.class);
        type(sw, R.id.et_lilith_park_abroad_common_login_email, email);
        click(sw, R.id.btn_lilith_park_abroad_login_next);
        host.waitFor(() -> sw.findViewById(R.id.ll_lilith_park_abroad_login_code_forget).getVisibility() == View.VISIBLE, WAIT);
        click(sw, R.id.tv_lilith_park_abroad_login_forget);
        Activity forget = await(UILessForgetPassActivity.class);
        type(forget, R.id.et_lilith_park_abroad_setpwd_email, code(email));
        type(forget, R.id.et_lilith_park_abroad_common_login_pwd, password);
        click(forget, R.id.btn_lilith_park_abroad_setpwd_next);
        event(6, mark);
    }

    /** Closes the SDK's screens that are still open, as back would. */
    private void closeScreens() {
        com.galnotra.sdk.base.BaseActivity.finishAll();
        host.pump();
    }

    private void confirmDialog() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull("a dialog asks first", dialog);
        dialog.findViewById(R.id.btn_common_dialog_btn_double_confirm).performClick();
        host.pump();
    }

    /** Runs the service that LilithUILess started, as Android would. */
    private void runService() {
        android.content.Intent intent = shadowOf(host.application).getNextStartedService();
        assertNotNull("a service was started", intent);
        Robolectric.buildService(SendEmailCodeService.class, intent).create().startCommand(0, 1);
        host.pump();
    }

    // ---------------------------------------------------------------- player's hands

    @SuppressWarnings("unchecked")
    private <T extends Activity> T await(Class<T> cls) {
        assertTrue(cls.getSimpleName() + " did not open", host.waitFor(() -> cls.isInstance(host.top()), WAIT));
        return (T) host.top();
    }

    private void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
        host.pump();
    }

    /** Some time passes: the SDK's buttons drop a second tap within 500 ms. */
    private void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private void click(Activity a, int id) {
        idle();
        View v = a.findViewById(id);
        assertNotNull("no view " + a.getResources().getResourceEntryName(id), v);
        v.performClick();
        host.pump();
    }

    private String code(String email) {
        assertTrue("no code sent to " + email, host.waitFor(() -> AccountRoutes.code(host.server, email) != null, WAIT));
        return AccountRoutes.code(host.server, email);
    }

    // ---------------------------------------------------------------- what the game received

    private static int mark() {
        return ExampleActivity.RECEIVED.size();
    }

    private static boolean has(String prefix) {
        return ExampleActivity.RECEIVED.stream().anyMatch(l -> l.startsWith(prefix));
    }

    private static boolean hasEvent(int type, int from) {
        return find(type, from) != null;
    }

    private static String find(int type, int from) {
        for (int i = from; i < ExampleActivity.RECEIVED.size(); i++) {
            String l = ExampleActivity.RECEIVED.get(i);
            if (l.startsWith("event " + type + " ")) {
                return l;
            }
        }
        return null;
    }

    /** Waits for event type after mark and returns its line. */
    private String event(int type, int from) {
        assertTrue("no event " + type + "; the game got " + ExampleActivity.RECEIVED.subList(from, ExampleActivity.RECEIVED.size()),
                host.waitFor(() -> hasEvent(type, from), WAIT));
        String line = find(type, from);
        ExampleHost.host("flow event: " + line);
        return line;
    }

    /** The uid of an "event N [uid, token, ...]" line. */
    private static String uid(String line) {
        String args = line.substring(line.indexOf('[') + 1);
        return args.substring(0, args.indexOf(','));
    }
}
