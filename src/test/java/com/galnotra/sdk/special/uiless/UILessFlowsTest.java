/*
 * Plays the UI-less account screens through the example game. startGame clears the game's received
 * lines, removes guest_device from every user on the shared server, starts an initialized host and
 * forgets all saved accounts. Tests then call LilithUILess through sdk(), fill fields with type(),
 * tap with click(), and wait for screens with await(). Verification codes are read from the server
 * with code(). Results come from the game's event lines: mark() records the list's size, event()
 * waits for the first line of a type after that mark, and uid() reads its first argument. After
 * each test, leaveTheDevice turns guest-device limiting off and forgets accounts again.
 */
package com.galnotra.sdk.special.uiless;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galnotra.example.ExampleActivity;
import com.galnotra.example.ExampleApplication;
import com.galnotra.example.ExampleHost;
import com.galnotra.sdk.LilithSDK;
import com.galnotra.sdk.R;
import com.galnotra.sdk.account.AccountServiceFactory;
import com.galnotra.sdk.account.abroad.bean.EmailLoginParams;
import com.galnotra.sdk.account.abroad.bean.PassParams;
import com.galnotra.sdk.base.BaseActivity;
import com.galnotra.sdk.base.activity.LocalAccountsActivity;
import com.galnotra.sdk.base.autologin.AutoLoginUtil;
import com.galnotra.sdk.base.model.AutoLoginUser;
import com.galnotra.sdk.common.widget.LoadingDialog;
import com.galnotra.sdk.special.uiless.service.SendEmailCodeService;
import com.galnotra.standin.AccountRoutes;
import com.galnotra.standin.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The UI-less account screens, as a player runs them from the example game: the game
 * calls LilithUILess, the player types into the screens' fields and taps their buttons, and the
 * game's SDKObserver gets the event. Each test plays a new device (no guest, no saved accounts).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ExampleApplication.class)
public class UILessFlowsTest {

    /**
     * Every wait in this class's helpers is given up to 20000 ms.
     */
    private static final long WAIT = 20000;
    private static final String PASSWORD = "abc12345";

    private ExampleHost host;

    @Before
    public void startGame() {
        // RECEIVED is static and outlives a test, so clearing it makes this test's marks count
        // only its own lines.
        ExampleActivity.RECEIVED.clear();
        // The server is shared across tests, so no user may stay tied to a guest device from an
        // earlier test.
        for (StandInServer.Users.User u : StandInServer.startShared().users().all()) {
            u.fields.remove("guest_device");
        }
        host = ExampleHost.startInitialized();
        // The list was just cleared, so this initSuccess must come from this start.
        assertTrue("no initSuccess", ExampleActivity.RECEIVED.contains("initSuccess"));
        forgetAccounts();
    }

    /** The SDK's stores outlive a test in this JVM: the device is left as new. */
    @After
    public void leaveTheDevice() {
        // Undoes the guest-device limit that the device-used test turns on; it runs after every
        // test so a failed test cannot leave the limit on.
        AccountRoutes.limitGuestDevices(host.server, false);
        forgetAccounts();
    }

    // Login
    @Test
    public void startLoginLogsInTheGuestThenTheSavedAccountAndOffersThePickerForAStaleOne() {
        String guest = login();
        int mark = mark();
        sdk().startLogin(host.game());
        // The saved guest logs in again, so the uid in event 3 matches the first login.
        assertEquals("the saved account logs in again", uid(guest), uid(event(3, mark)));

        // a second saved account whose token the server no longer takes: the player picks the guest
        long stale = emailAccount(newEmail(), null);
        // emailAccount saves the new account on the device. Changing its token on the server to
        // "stale" means the server no longer accepts it, so startLogin shows the picker instead.
        host.server.users().get(stale).token = "stale";
        mark = mark();
        sdk().startLogin(host.game());
        assertTrue("the account picker shows", host.waitFor(() -> dialogWith(R.id.rl_select_auto_users) != null, WAIT));
        AlertDialog picker = dialogWith(R.id.rl_select_auto_users);
        click(picker.findViewById(R.id.rl_select_auto_users));
        // Tapping the picker's row opens a popup window, and the list of saved users is inside the
        // latest popup's content view.
        RecyclerView users = shadowOf(host.application).getLatestPopupWindow().getContentView().findViewById(R.id.rv_selected_auto_users);
        // The test expects the guest in row 1 of the list.
        click(row(users, 1).findViewById(R.id.ll_content));
        click(picker.findViewById(R.id.btn_common_dialog_btn_double_confirm));
        assertEquals(uid(guest), uid(event(3, mark)));
    }

    // Switch account, email and password login
    @Test
    public void showSwitchAccountLogsInWithEmailAndPassword() {
        String email = newEmail();
        // The account gets a password and is then forgotten, so the switch screen has to ask for
        // that password.
        long account = emailAccount(email, PASSWORD);
        forgetAccounts();
        login();

        int mark = mark();
        sdk().showSwitchAccount(host.game());
        Activity sw = await(UILessSwitchActivity.class);
        type(sw, R.id.et_lilith_park_abroad_common_login_email, email);
        click(sw, R.id.btn_lilith_park_abroad_login_next);
        // The password field appears only after the email is checked, so the test waits until it
        // is visible.
        assertTrue(host.waitFor(() -> sw.findViewById(R.id.ll_lilith_park_abroad_common_login_pwd).getVisibility() == View.VISIBLE, WAIT));
        type(sw, R.id.et_lilith_park_abroad_common_login_pwd, "wrong123");
        click(sw, R.id.btn_lilith_park_abroad_login_next);
        host.run(300);
        // A wrong password must leave the switch screen on top with no event 6 since the mark.
        assertTrue("a wrong password only shows a message", sw == host.top() && find(6, mark) == null);
        type(sw, R.id.et_lilith_park_abroad_common_login_pwd, PASSWORD);
        click(sw, R.id.btn_lilith_park_abroad_login_next);
        assertEquals(String.valueOf(account), uid(event(6, mark)));

        mark = mark();
        sdk().showSwitchAccount(host.game());
        click(await(UILessSwitchActivity.class), R.id.iv_common_title_right_btn);
        // Closing the screen without logging in sends event 6 with 10020014.
        assertTrue("closing reports a failed switch", event(6, mark).contains("10020014"));
    }

    // Register or log in by email code
    @Test
    public void newEmailRegistersByCodeFromTheSwitchScreen() {
        login();
        String email = newEmail();
        int mark = mark();
        sdk().showSwitchAccount(host.game());
        Activity sw = await(UILessSwitchActivity.class);
        type(sw, R.id.et_lilith_park_abroad_common_login_email, email);
        click(sw, R.id.btn_lilith_park_abroad_login_next);
        Activity reg = await(UILessRegisterActivity.class);
        type(reg, R.id.et_lilith_park_abroad_code_email, "000000");
        click(reg, R.id.btn_lilith_park_abroad_code_next);
        host.run(300);
        assertTrue("a wrong code only shows a message", reg == host.top() && find(6, mark) == null);
        // code(email) waits for the code the server recorded for this email, then types it.
        type(reg, R.id.et_lilith_park_abroad_code_email, code(email));
        click(reg, R.id.btn_lilith_park_abroad_code_next);
        String registered = event(6, mark);
        // The new account's uid must be the one the server created for this email.
        assertEquals(String.valueOf(AccountRoutes.byEmail(host.server, email).uid), uid(registered));
    }

    // Link or bind account
    @Test
    public void switchOrLinkAccountBindsAnEmailToTheGuest() {
        String guest = login();
        String email = newEmail();
        int mark = mark();
        sdk().switchOrLinkAccount(host.game());
        Activity bind = await(UILessBindActivity.class);
        type(bind, R.id.et_lilith_park_abroad_common_login_email, email);
        click(bind, R.id.btn_lilith_park_abroad_login_next);
        Activity reg = await(UILessRegisterActivity.class);
        type(reg, R.id.et_lilith_park_abroad_code_email, code(email));
        click(reg, R.id.btn_lilith_park_abroad_code_next);
        // An event 4 line looks like "event 4 [true, 123, tok]". Removing "true, " gives "[123,
        // tok]", so uid() reads 123.
        assertEquals(uid(guest), uid(event(4, mark).replace("[true, ", "[")));
        assertEquals(email, accountShown(await(UILessUserInfoActivity.class)));
        // The email belongs to the guest's uid on the server, so it was bound to the guest and no
        // new account was made.
        assertEquals(uid(guest), String.valueOf(AccountRoutes.byEmail(host.server, email).uid));
    }

    // Bind email
    @Test
    public void headlessEmailCodeAndBind() {
        login();
        String email = newEmail();
        int mark = mark();
        sdk().startSendEmailCode(host.game(), email);
        // startSendEmailCode starts an Android service instead of running the request itself, so
        // runService has to run that service.
        runService();
        assertTrue(event(45, mark).startsWith("event 45 [true"));

        mark = mark();
        sdk().startBindEmail(host.game(), email, "");
        runService();
        // An empty code fails with 10020205.
        assertTrue("an empty code fails", event(46, mark).contains("10020205"));
        mark = mark();
        sdk().startBindEmail(host.game(), email, "000000");
        runService();
        assertTrue("a wrong code fails", event(46, mark).startsWith("event 46 [false"));

        mark = mark();
        sdk().startSendEmailCode(host.game(), email);
        runService();
        // Waits until the second code has been sent before binding with it; the returned line is
        // not needed.
        event(45, mark);
        mark = mark();
        sdk().startBindEmail(host.game(), email, code(email));
        runService();
        assertTrue(event(46, mark).startsWith("event 46 [true"));

        mark = mark();
        sdk().startBindEmailUseSDK(host.game());
        // For an account that already has an email, startBindEmailUseSDK sends event 46 with
        // 10020203.
        assertTrue("the bind screen refuses a bound account", event(46, mark).contains("10020203"));
    }

    // User centre
    @Test
    public void bindEmailScreenThenUserCentreListsAndRemovesSavedAccounts() {
        String guest = login();
        String email = newEmail();
        int mark = mark();
        sdk().startBindEmailUseSDK(host.game());
        Activity bindEmail = await(UILessBindEmailActivity.class);
        type(bindEmail, R.id.et_lilith_park_abroad_common_login_email, email);
        // The retry link sends the code, which is then read from the server and typed.
        click(bindEmail, R.id.tv_lilith_park_abroad_bind_email_retry);
        type(bindEmail, R.id.et_lilith_park_abroad_bind_email, code(email));
        click(bindEmail, R.id.btn_lilith_park_abroad_bind_email_next);
        assertEquals(uid(guest), uid(event(4, mark).replace("[true, ", "[")));
        assertEquals(email, accountShown(await(UILessUserInfoActivity.class)));
        // Closing every screen lets openMore start again from the game.
        closeScreens();

        // with a second account saved on the device, the guest's entry can be removed
        emailAccount(newEmail(), null);
        // emailAccount also logged the player into the new account, and the list holds that
        // account and the guest.
        click(openMore(), R.id.tv_lilith_park_local_accounts);
        RecyclerView list = await(LocalAccountsActivity.class).findViewById(R.id.rv_local_accounts);
        assertEquals("the saved accounts are listed", 2, list.getAdapter().getItemCount());
        click(row(list, 1).findViewById(R.id.tv_delete_account));
        confirmDialog();
        assertEquals(1, list.getAdapter().getItemCount());
        // Deleting the row also removes the guest's auto-login entry from the device.
        assertNull("and removed from the device", AutoLoginUtil.INSTANCE.getAutoLoginUser(Long.parseLong(uid(guest))));
    }

    // Reset login
    @Test
    public void resetLoginGivesANewToken() {
        String email = newEmail();
        long account = emailAccount(email, null);
        // The token before the reset, to show that the reset changes it.
        String before = host.server.users().get(account).token;
        int mark = mark();
        click(openMore(), R.id.tv_lilith_park_more_reset);
        Activity reset = await(UILessResetLoginActivity.class);
        type(reset, R.id.et_lilith_park_abroad_reset_email, code(email));
        click(reset, R.id.btn_lilith_park_abroad_reset_next);
        confirmDialog();
        String reported = event(6, mark);
        String token = host.server.users().get(account).token;
        assertNotEquals(before, token);
        // The event 6 line must carry the new token the server now holds.
        assertTrue(reported, reported.contains(token));
    }

    // Passwords
    @Test
    public void passwordIsSetChangedAndForgotten() {
        String email = newEmail();
        emailAccount(email, null);
        // The server's user record is read to compare its email_pass field before and after each
        // step.
        StandInServer.Users.User user = AccountRoutes.byEmail(host.server, email);

        int mark = mark();
        click(openMore(), R.id.tv_lilith_park_more_change_pwd);
        Activity set = await(UILessSetPasswordsActivity.class);
        type(set, R.id.et_lilith_park_abroad_setpwd_email, code(email));
        type(set, R.id.et_lilith_park_abroad_common_login_pwd, PASSWORD);
        click(set, R.id.btn_lilith_park_abroad_setpwd_next);
        // Setting the password ends with event 3; the test waits for it before reading email_pass.
        event(3, mark);
        String first = user.fields.get("email_pass");
        assertNotNull("the password is set", first);
        closeScreens();

        click(openMore(), R.id.tv_lilith_park_more_change_pwd);
        Activity change = await(UILessChangePassActivity.class);
        type(change, R.id.et_lilith_park_abroad_change_pwd_old, PASSWORD);
        type(change, R.id.et_lilith_park_abroad_change_pwd_new, "abc67890");
        click(change, R.id.btn_lilith_park_abroad_change_pwd_next);
        // The change screen closes itself on success, so the test waits for isFinishing.
        assertTrue("the password is changed", host.waitFor(change::isFinishing, WAIT));
        String second = user.fields.get("email_pass");
        assertNotEquals(first, second);
        closeScreens();

        mark = mark();
        sdk().showSwitchAccount(host.game());
        Activity sw = await(UILessSwitchActivity.class);
        type(sw, R.id.et_lilith_park_abroad_common_login_email, email);
        click(sw, R.id.btn_lilith_park_abroad_login_next);
        // The forgot-password row appears only after the email is checked, so the test waits until
        // it is visible.
        assertTrue(host.waitFor(() -> sw.findViewById(R.id.ll_lilith_park_abroad_login_code_forget).getVisibility() == View.VISIBLE, WAIT));
        click(sw, R.id.tv_lilith_park_abroad_login_forget);
        Activity forget = await(UILessForgetPassActivity.class);
        type(forget, R.id.et_lilith_park_abroad_setpwd_email, code(email));
        type(forget, R.id.et_lilith_park_abroad_common_login_pwd, "xyz12345");
        click(forget, R.id.btn_lilith_park_abroad_setpwd_next);
        event(6, mark);
        // The password set through the forgot screen must differ from the changed one on the
        // server.
        assertNotEquals("the forgotten password is replaced", second, user.fields.get("email_pass"));
    }

    // Device-used login
    @Test
    public void deviceUsedByAnotherAccountLogsInOnTheDeviceUsedScreen() {
        String email = newEmail();
        long account = emailAccount(email, PASSWORD);
        forgetAccounts();
        // With the limit on, startLogin opens UILessUserDeviceUsedActivity instead of logging in a
        // guest, since the account is forgotten and the device has no saved user.
        AccountRoutes.limitGuestDevices(host.server, true);

        int mark = mark();
        sdk().startLogin(host.game());
        Activity used = await(UILessUserDeviceUsedActivity.class);
        type(used, R.id.et_lilith_park_abroad_common_login_email, email);
        click(used, R.id.btn_lilith_park_abroad_login_next);
        assertTrue(host.waitFor(() -> used.findViewById(R.id.ll_lilith_park_abroad_common_login_pwd).getVisibility() == View.VISIBLE, WAIT));
        type(used, R.id.et_lilith_park_abroad_common_login_pwd, PASSWORD);
        click(used, R.id.btn_lilith_park_abroad_login_next);
        assertEquals(String.valueOf(account), uid(event(3, mark)));
    }

    // ---------------------------------------------------------------- steps

    private static LilithUILess sdk() {
        return LilithSDK.getInstance(LilithUILess.class);
    }

    private static String newEmail() {
        // nanoTime makes each address new, so the shared server never already has an account for
        // it.
        return "player" + System.nanoTime() + "@example.com";
    }

    /** The player logs out and the device forgets its saved accounts. */
    private static void forgetAccounts() {
        LilithSDK.getInstance().logout();
        AutoLoginUser saved;
        // Deletes the most recent saved user until none is left, so it works for any number,
        // including none.
        while ((saved = AutoLoginUtil.INSTANCE.getLastAutoLoginUser()) != null) {
            AutoLoginUtil.INSTANCE.deleteAutoLoginUser(saved);
        }
    }

    /** startLogin on a device with no saved account: the guest logs in; returns the event. */
    private String login() {
        int mark = mark();
        sdk().startLogin(host.game());
        return event(3, mark);
    }

    /** An email account made through the account service (login by code, then a password if given); the player is logged into it. */
    private long emailAccount(String email, String password) {
        // Callbacks may add results from another thread, so the list is thread-safe. Its size
        // counts the steps: 2 after the code and the login, 4 after the second code and setPwd.
        List<Object> results = new CopyOnWriteArrayList<>();
        AccountServiceFactory.getInstance().sendEmailCode(email, results::add);
        EmailLoginParams params = new EmailLoginParams();
        params.setAccount(email);
        // code(email) waits until the server has recorded the code that sendEmailCode asked for.
        params.setCode(code(email));
        AccountServiceFactory.getInstance().loginOrRegister(host.game(), params, results::add);
        assertTrue(host.waitFor(() -> results.size() == 2, WAIT));
        if (password != null) {
            AccountServiceFactory.getInstance().sendEmailCode(email, results::add);
            assertTrue(host.waitFor(() -> results.size() == 3, WAIT));
            AccountServiceFactory.getInstance().setPwd(host.game(), new PassParams(email, code(email), password), results::add);
            assertTrue(host.waitFor(() -> results.size() == 4, WAIT));
        }
        // Each callback value's text must start with "Success"; otherwise the message lists all of
        // them.
        assertTrue(String.valueOf(results), results.stream().allMatch(r -> String.valueOf(r).startsWith("Success")));
        return AccountRoutes.byEmail(host.server, email).uid;
    }

    /** The bound user opens the user centre, then its more-functions menu. */
    private Activity openMore() {
        sdk().switchOrLinkAccount(host.game());
        // For a bound user, switchOrLinkAccount opens the user centre, and its more row opens the
        // menu.
        click(await(UILessUserInfoActivity.class), R.id.ll_lilith_park_userinfo_more);
        return await(UILessMoreFunctionActivity.class);
    }

    private static String accountShown(Activity info) {
        return ((TextView) info.findViewById(R.id.tv_lilith_park_userinfo_account)).getText().toString();
    }

    /** Closes the SDK's screens that are still open, as back would. */
    private void closeScreens() {
        // finishAll closes the SDK's activities, and pump runs the main-thread work that closing
        // them posts.
        BaseActivity.finishAll();
        host.pump();
    }

    private static AlertDialog dialogWith(int id) {
        // Returns the latest alert dialog only if it is showing and contains the view; otherwise
        // it returns null, so waitFor can keep polling.
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        return d != null && d.isShowing() && d.findViewById(id) != null ? d : null;
    }

    private void confirmDialog() {
        AlertDialog dialog = dialogWith(R.id.btn_common_dialog_btn_double_confirm);
        assertNotNull("a dialog asks first", dialog);
        click(dialog.findViewById(R.id.btn_common_dialog_btn_double_confirm));
    }

    /** Runs the service that LilithUILess started, as Android would. */
    private void runService() {
        // getNextStartedService takes the next intent the app started. The service is built with
        // that intent, created, and given one start with flags 0 and start id 1.
        android.content.Intent intent = shadowOf(host.application).getNextStartedService();
        assertNotNull("a service was started", intent);
        Robolectric.buildService(SendEmailCodeService.class, intent).create().startCommand(0, 1);
        host.pump();
    }

    private View row(RecyclerView list, int index) {
        // The RecyclerView gets a 1000 by 1000 layout so it creates child views; getChildAt then
        // returns the view at that position among the children laid out.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        host.pump();
        return list.getChildAt(index);
    }

    @SuppressWarnings("unchecked")
    private <T extends Activity> T await(Class<T> cls) {
        assertTrue(cls.getSimpleName() + " did not open", host.waitFor(() -> cls.isInstance(host.top()), WAIT));
        return (T) host.top();
    }

    private void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
        // Pumping runs any work the new text posts before the next step.
        host.pump();
    }

    private void click(Activity a, int id) {
        View v = a.findViewById(id);
        // If the view is missing, the message names its resource entry, such as
        // btn_lilith_park_abroad_login_next.
        assertNotNull("no view " + a.getResources().getResourceEntryName(id), v);
        click(v);
    }

    /** A second later (the SDK's buttons drop a tap within 500 ms of the last, and the clock starts at 100 ms) the player taps v. */
    private void click(View v) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        v.performClick();
        host.pump();
    }

    private String code(String email) {
        // The code is sent asynchronously, so the test waits until the server has one for this
        // email.
        assertTrue("no code sent to " + email, host.waitFor(() -> AccountRoutes.code(host.server, email) != null, WAIT));
        return AccountRoutes.code(host.server, email);
    }

    // The screens' loading dialog
    @Test
    public void loadingDialogShownAgainStaysItsOwnFiveSeconds() {
        LoadingDialog dialog = new LoadingDialog(host.game());
        // Times on the main looper clock: shown at 0 s, dismissed at 1 s, and shown again at 3 s.
        dialog.show();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        dialog.dismiss();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // shown again at 3 s: the first showing's five seconds end at 5 s and must not close it
        dialog.show();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        // At 5.5 s the dialog must still show, although 5 s have passed since the first show.
        assertTrue(dialog.isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // At 8.5 s, five seconds after the second show ended at 8 s, the dialog has closed.
        assertFalse(dialog.isShowing());
    }

    // ---------------------------------------------------------------- what the game received

    private static int mark() {
        return ExampleActivity.RECEIVED.size();
    }

    private static String find(int type, int from) {
        List<String> lines = ExampleActivity.RECEIVED;
        for (int i = from; i < lines.size(); i++) {
            // The trailing space after the type keeps "event 4 " from matching "event 45".
            if (lines.get(i).startsWith("event " + type + " ")) {
                return lines.get(i);
            }
        }
        return null;
    }

    /** Waits for the first event of type after mark and returns its line. */
    private String event(int type, int from) {
        // On timeout, the message lists every line the game received since the mark.
        assertTrue("no event " + type + "; the game got " + ExampleActivity.RECEIVED.subList(from, mark()),
                host.waitFor(() -> find(type, from) != null, WAIT));
        return find(type, from);
    }

    /** The uid of an "event N [uid, token, ...]" line. */
    private static String uid(String line) {
        // For example, "event 3 [123, tok]" gives "123, tok]" and then "123". A line with no comma
        // after the bracket throws.
        String args = line.substring(line.indexOf('[') + 1);
        return args.substring(0, args.indexOf(','));
    }
}
