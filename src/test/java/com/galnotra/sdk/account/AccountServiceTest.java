/*
 * Exercises the AccountService returned by AccountServiceFactory against the routes AccountRoutes
 * and CoreRoutes put on the host's server. Each test calls start(), which launches the host and
 * logs out. Service methods then run through call(), which passes a callback in and blocks until a
 * CallResult arrives. ok() and code() unwrap the success data or the error code and fail on the
 * other kind. Codes sent by email or SMS are read back from the server's records, and last()
 * exposes the requests for checks on parameters and encryption. Tests that change routes or app
 * config restore them in finally blocks.
 */
package com.galnotra.sdk.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;

import com.galnotra.example.ExampleApplication;
import com.galnotra.example.ExampleHost;
import com.galnotra.sdk.LilithSDK;
import com.galnotra.sdk.account.abroad.bean.AbroadAutoLoginParams;
import com.galnotra.sdk.account.abroad.bean.AbroadResetAccountParams;
import com.galnotra.sdk.account.abroad.bean.ChangePassParams;
import com.galnotra.sdk.account.abroad.bean.CheckAccountResult;
import com.galnotra.sdk.account.abroad.bean.EmailLoginParams;
import com.galnotra.sdk.account.abroad.bean.PassParams;
import com.galnotra.sdk.account.abroad.bean.PassResult;
import com.galnotra.sdk.account.abroad.bean.ThirdAbroadParams;
import com.galnotra.sdk.account.domestic.params.PhoneParams;
import com.galnotra.sdk.account.interfaces.bean.AuthorizationParams;
import com.galnotra.sdk.account.interfaces.bean.AuthorizationParamsImpl;
import com.galnotra.sdk.account.interfaces.bean.ExtraInfo;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.base.strategy.login.DummyLoginStrategy;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.core.async.CallResult;
import com.galnotra.sdk.core.async.ResultCallback;
import com.galnotra.standin.AccountRoutes;
import com.galnotra.standin.CoreRoutes;
import com.galnotra.standin.StandInServer;
import com.tencent.captchasdk.TCaptchaDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import kotlin.Unit;

/** The account service the game gets from AccountServiceFactory, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ExampleApplication.class)
public class AccountServiceTest {

    /**
     * Shared by every test in the JVM; joined with nanoTime, it makes each address new even when
     * two calls fall in the same nanosecond.
     */
    private static final AtomicInteger EMAILS = new AtomicInteger();

    private ExampleHost host;
    private AccountService svc;
    private Activity game;

    @Test
    public void emailAccountRegistersWithCodeThenLogsInWithPassword() {
        start();
        // The factory hands out the same instance on each call.
        assertSame(svc, AccountServiceFactory.getInstance());
        String email = newEmail();
        User registered = register(email);
        assertTrue(registered.userInfo.isNewReg());
        assertEquals(email, svc.getLilithBindAccount());

        // The type arguments are given explicitly because the lambda alone does not fix T and E;
        // setPwd needs a fresh code.
        PassResult set = ok(this.<PassResult, Unit>call(cb -> svc.setPwd(game, new PassParams(email, sendCode(email), "abc12345"), cb)));
        assertEquals(registered.getAppUid(), set.getAppUid());
        User again = ok(login(email, null, "abc12345"));
        assertEquals(registered.getAppUid(), again.getAppUid());
        assertFalse(again.userInfo.isNewReg());
        assertTrue(again.userInfo.isHasPass());
        StandInServer.Request sent = last("/v2/api/sdk/login");
        // A password login is sent with login_mode 4.
        assertEquals("4", sent.param("login_mode"));
        // The password is not sent as typed.
        assertNotEquals("abc12345", sent.param("pass"));
    }

    /** The converters and guards refuse bad input with their own codes, and nothing is sent. */
    @Test
    public void badParamsFailWithTheirCodesBeforeAnyRequest() {
        start();
        // The count of all SDK requests before the checks; equality at the end shows that none of
        // the refused calls sent anything.
        int sent = host.server.requests("/v2/api/sdk/*").size();
        String email = newEmail();
        // A blank account is refused.
        assertEquals(40000006, code(login(" ", "123456", null)));
        // An email with neither code nor password is refused.
        assertEquals(40000011, code(login(email, null, null)));
        // A null activity gets the same code as missing credentials.
        assertEquals(40000011, code(this.<User, ExtraInfo>call(cb -> svc.loginOrRegister(null, emailParams(email, "123456", null), cb))));
        // A seven-digit phone number is refused.
        assertEquals(40000003, code(this.<User, ExtraInfo>call(cb -> svc.loginOrRegister(game, new PhoneParams("1380013", "123456"), cb))));
        // An account without "@" gets the same code as the blank one.
        assertEquals(40000006, code(this.<CheckAccountResult, Unit>call(cb -> svc.checkAccount("player.example.com", cb))));
        // A five-character password is refused.
        assertEquals(40000007, code(this.<PassResult, Unit>call(cb -> svc.setPwd(game, new PassParams(email, "123456", "short"), cb))));
        // An empty code is refused.
        assertEquals(40000008, code(this.<PassResult, Unit>call(cb -> svc.forgetPwd(game, new PassParams(email, "", "abc12345"), cb))));
        // A new password equal to the old one gets the same code as the short password.
        assertEquals(40000007, code(this.<Unit, Unit>call(cb -> svc.changePwd(game, new ChangePassParams(email, "abc12345", "abc12345"), cb))));
        // A name like "x1" and a four-character ID number each fail with their own code.
        assertEquals(40000001, code(this.<Unit, Unit>call(cb -> svc.cancelAccount("x1", "11010519491231002X", cb))));
        assertEquals(40000002, code(this.<Unit, Unit>call(cb -> svc.cancelAccount("张三", "1101", cb))));
        // a third-party type whose switch is off stops at the login-type check
        assertEquals(10020016, code(this.<User, ExtraInfo>call(cb -> svc.loginOrRegister(game, twitter("tw1"), cb))));
        // nobody is logged in: no bind, no reset login
        assertEquals(-3, code(this.<Unit, Unit>call(cb -> svc.bind(game, emailParams(email, "123456", null), cb))));
        // Reset login without a session is refused with one code for email params and another for
        // phone params.
        assertEquals(40000009, code(this.<User, ExtraInfo>call(cb -> svc.resetLogin(game, resetParams(email, "123456"), cb))));
        assertEquals(10020013, code(this.<User, ExtraInfo>call(cb -> svc.resetLogin(game, new PhoneParams("13800138000", "123456"), cb))));
        assertEquals(sent, host.server.requests("/v2/api/sdk/*").size());
    }

    /** A guest binds an emailed account; the server's refusals (wrong code, email of another account, wrong old password) reach the caller. */
    @Test
    public void guestBindsEmailAndServerRefusalsReachTheCaller() {
        start();
        String email = newEmail();
        String code = sendCode(email);
        // A code chosen to differ from the sent one, so the login fails with ERR_CODE.
        assertEquals(AccountRoutes.ERR_CODE, code(login(email, code.equals("000000") ? "111111" : "000000", null)));
        // An email nobody registered has no uid.
        assertFalse(ok(this.<CheckAccountResult, Unit>call(cb -> svc.checkAccount(email, cb))).getHasUid());

        // AbroadAutoLoginParams logs in a guest, of type QUICK_LOGIN.
        User guest = ok(this.<User, ExtraInfo>call(cb -> svc.loginOrRegister(game, new AbroadAutoLoginParams(), cb)));
        assertEquals(LoginType.TYPE_QUICK_LOGIN, guest.getLoginType());
        ok(this.<Unit, Unit>call(cb -> svc.bind(game, emailParams(email, code, null), cb)));
        assertEquals(email, svc.getLilithBindAccount());
        CheckAccountResult known = ok(this.<CheckAccountResult, Unit>call(cb -> svc.checkAccount(email, cb)));
        assertTrue(known.getHasUid());
        // Bound by code alone, so the account has no password yet.
        assertFalse(known.getHasPass());

        // Registering a second email logs in as that new account, so binding the first email to it
        // hits ERR_EMAIL_BOUND.
        register(newEmail());
        assertEquals(AccountRoutes.ERR_EMAIL_BOUND,
                code(this.<Unit, Unit>call(cb -> svc.bind(game, emailParams(email, sendCode(email), null), cb))));
        // The logged-in account was made by code and has no password, so any old password is
        // refused.
        assertEquals(AccountRoutes.ERR_OLD_PASSWORD,
                code(this.<Unit, Unit>call(cb -> svc.changePwd(game, new ChangePassParams(email, "old12345", "new12345"), cb))));
    }

    /** Setting a password and resetting the login renew the token; the game's user carries the new one. */
    @Test
    public void passwordsAndResetLoginKeepTheSessionToken() {
        start();
        String email = newEmail();
        User user = register(email);
        String first = user.getAppToken();
        ok(this.<PassResult, Unit>call(cb -> svc.setPwd(game, new PassParams(email, sendCode(email), "abc12345"), cb)));
        // After setPwd, the SDK's user holds the token now stored on the server, which differs
        // from the one given at registration.
        assertEquals(serverToken(email), LilithSDK.getInstance().queryCurrentUser().getAppToken());
        assertNotEquals(first, serverToken(email));

        // An emailed code resets the login on the same uid, and the token again follows the
        // server.
        User reset = ok(this.<User, ExtraInfo>call(cb -> svc.resetLogin(game, resetParams(email, sendCode(email)), cb)));
        assertEquals(user.getAppUid(), reset.getAppUid());
        assertEquals(serverToken(email), LilithSDK.getInstance().queryCurrentUser().getAppToken());

        ok(this.<Unit, Unit>call(cb -> svc.changePwd(game, new ChangePassParams(email, "abc12345", "xyz12345"), cb)));
        ok(this.<PassResult, Unit>call(cb -> svc.forgetPwd(game, new PassParams(email, sendCode(email), "new12345"), cb)));
        // forgetPwd replaced the password set by changePwd, so xyz12345 is refused and new12345
        // logs in.
        assertEquals(AccountRoutes.ERR_PASSWORD, code(login(email, null, "xyz12345")));
        assertEquals(user.getAppUid(), ok(login(email, null, "new12345")).getAppUid());
    }

    /** Phone numbers travel encrypted; a phone account logs in with its SMS code and resets its login with a new one. */
    @Test
    public void phoneAccountLogsInAndResetsLoginWithSmsCodes() {
        start();
        // "139" plus the last eight digits of nanoTime, zero-padded: 1234567890123 % 100000000 =
        // 67890123 gives "13967890123", eleven digits.
        String phone = String.format("139%08d", System.nanoTime() % 100000000L);
        User user = ok(this.<User, ExtraInfo>call(cb -> svc.loginOrRegister(game, new PhoneParams(phone, sendSms(phone)), cb)));
        assertEquals(LoginType.TYPE_MOBILE_LOGIN, user.getLoginType());
        for (String path : new String[]{"/v2/api/sdk/send_code/login", "/v2/api/sdk/login"}) {
            // Neither request body holds the number as typed, yet param("player_id") below reads
            // it back.
            assertFalse(path, last(path).body.contains(phone));
        }
        assertEquals(phone, last("/v2/api/sdk/login").param("player_id"));

        User reset = ok(this.<User, ExtraInfo>call(cb -> svc.resetLogin(game, new PhoneParams(phone, sendSms(phone)), cb)));
        assertEquals(user.getAppUid(), reset.getAppUid());
        assertEquals(phone, last("/v2/api/sdk/device/reset").param("player_id"));
    }

    /** A cancelled account is refused with its end time until it is activated with the refused login's uid. */
    @Test
    public void cancelledAccountLogsInOnlyAfterActivation() {
        start();
        String email = newEmail();
        User user = register(email);
        // A name and an 18-character ID number that pass the local checks; the cancellation is
        // then followed by logout.
        ok(this.<Unit, Unit>call(cb -> svc.cancelAccount("张三", "11010519491231002X", cb)));
        LilithSDK.getInstance().logout();

        CallResult<User, ExtraInfo> refused = login(email, sendCode(email), null);
        assertEquals(AccountRoutes.ERR_CANCELLING, code(refused));
        // The error's extra carries endTime equal to the cancel_end the server stored.
        ExtraInfo extra = ((CallResult.Error<User, ExtraInfo>) refused).getExtra();
        assertEquals(Long.parseLong(AccountRoutes.byEmail(host.server, email).fields.get("cancel_end")),
                ((Number) extra.getExtra().get("endTime")).longValue());

        // activeAccount takes no account, and the request sends the refused login's uid.
        ok(this.<Unit, Unit>call(svc::activeAccount));
        assertEquals(String.valueOf(user.getAppUid()), last("/v2/api/sdk/account/activate_account").param("app_uid"));
        // A second activation also succeeds before the login goes through.
        ok(this.<Unit, Unit>call(svc::activeAccount));
        assertEquals(user.getAppUid(), ok(login(email, sendCode(email), null)).getAppUid());
    }

    /** A success whose body has no app token is a failed login: nobody is left logged in. */
    @Test
    public void loginAnswerWithoutTokenLeavesNobodyLoggedIn() {
        start();
        // Replaces the login route with a success that has app_uid 0 and no app_token.
        host.server.route("/v2/api/sdk/login", (req, res) -> res.v2ok(StandInServer.obj("app_uid", 0)));
        try {
            assertEquals(10020011, code(login(newEmail(), null, "abc12345")));
            assertFalse(LilithSDK.getInstance().isLogin());
        } finally {
            // Registering AccountRoutes again restores the real login route for later tests.
            AccountRoutes.register(host.server);
        }
    }

    /** Asked for a captcha, the chain shows it until solved, then resends the same request with the ticket. */
    @Test
    public void captchaIsShownUntilSolvedThenTheLoginIsResent() {
        start();
        try {
            String email = newEmail();
            String code = sendCode(email);
            // The code is sent before the captcha is turned on, so only the login is asked for it.
            AccountRoutes.requireCaptcha(host.server, true);
            AtomicReference<CallResult<?, ?>> result = new AtomicReference<>();
            svc.loginOrRegister(game, emailParams(email, code, null), result::set);

            // Clicking button2 does not end the call: a new dialog follows, and clicking its
            // button1 solves it.
            Dialog first = captcha(null);
            first.findViewById(android.R.id.button2).performClick();
            captcha(first).findViewById(android.R.id.button1).performClick();
            assertTrue(host.waitFor(() -> result.get() != null, 20000));
            ok(result.get());

            List<StandInServer.Request> logins = host.server.requests("/v2/api/sdk/login");
            // The log also holds other logins, so only those for this email are kept: the one
            // answered with a captcha and the resend.
            logins.removeIf(r -> !email.equals(r.param("player_id")));
            assertEquals(2, logins.size());
            StandInServer.Request asked = logins.get(0);
            StandInServer.Request resent = logins.get(1);
            assertFalse(asked.has("captcha_ticket"));
            // The resent login carries a ticket and random string that TCaptchaDialog.checkTicket
            // accepts.
            assertTrue(TCaptchaDialog.checkTicket(resent.param("captcha_ticket"), resent.param("captcha_randstr")));
            assertEquals(asked.param("type"), resent.param("type"));
            // The resend repeats the first request's type and pass.
            assertEquals(asked.param("pass"), resent.param("pass"));
        } finally {
            AccountRoutes.requireCaptcha(host.server, false);
        }
    }

    /** authorize hands back the vendor's sign-in, which then logs in; offered types and the forbid flag follow the config. */
    @Test
    public void authorizedThirdPartyAccountLogsIn() throws Exception {
        CoreRoutes.App app = ExampleHost.app();
        try {
            // Switch, client id and account_setting are set before start(), so the SDK that starts
            // sees them.
            app.setSwitch("login_google", 1);
            app.config.put("google", StandInServer.obj("client_id", "standin-client.apps.example"));
            app.config.put("account_setting", StandInServer.obj("login_register_type", 1));
            Bundle meta = new Bundle();
            // The Play services version meta-data, which replaces the app's whole meta-data
            // bundle.
            meta.putInt("com.google.android.gms.version", 12451000);
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                    .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).applicationInfo.metaData = meta;
            ExampleHost.forgetStoredConfig();
            start();
            // With only login_google switched on, Google is the only type offered;
            // login_register_type 1 sets the forbid flag.
            assertEquals(Collections.singletonList(LoginType.TYPE_GOOGLE_LOGIN), svc.getAvailableLoginTypes());
            assertTrue(svc.isForbiddenLoginOrRegister());

            AuthorizationParams auth = ok(this.<AuthorizationParams, Unit>call(cb -> svc.authorize(game, LoginType.TYPE_GOOGLE_LOGIN, cb)));
            String playerId = auth.getInfo().get("player_id");
            assertNotNull(playerId);
            User user = ok(this.<User, ExtraInfo>call(cb -> svc.loginOrRegister(game, new ThirdAbroadParams(LoginType.TYPE_GOOGLE_LOGIN, auth), cb)));
            assertEquals(LoginType.TYPE_GOOGLE_LOGIN, user.getLoginType());
            // A third-party login leaves no bound account.
            assertEquals("", svc.getLilithBindAccount());
            // The login sends the numeric login type and the player_id that authorize gave.
            assertEquals(String.valueOf(LoginType.TYPE_GOOGLE_LOGIN.getLoginType()), last("/v2/api/sdk/login").param("type"));
            assertEquals(playerId, last("/v2/api/sdk/login").param("player_id"));
        } finally {
            // Switch and config are put back even when an assertion fails, so later tests start
            // from the default setup.
            app.setSwitch("login_google", 0);
            app.config.remove("google");
            app.config.remove("account_setting");
            ExampleHost.forgetStoredConfig();
        }
    }

    // ------------------------------------------------------------------ steps

    /** The SDK outlives the test in this JVM: the next test starts with nobody logged in, as this one does. */
    @After
    public void logout() {
        LilithSDK.getInstance().logout();
    }

    /** The game starts with the SDK initialised and nobody logged in (an earlier test may have left a user). */
    private void start() {
        host = ExampleHost.startInitialized();
        svc = AccountServiceFactory.getInstance();
        game = host.game();
        // An earlier test may have left a user logged in.
        LilithSDK.getInstance().logout();
    }

    /** Starts a call with a callback and waits for its result (CallResult is covariant in Kotlin, hence the cast). */
    @SuppressWarnings("unchecked")
    private <T, E> CallResult<T, E> call(Consumer<ResultCallback<T, E>> start) {
        // The callback may run on another thread; the wildcard matches the covariant Kotlin type,
        // and the cast at the end narrows it.
        AtomicReference<CallResult<? extends T, ? extends E>> result = new AtomicReference<>();
        start.accept(result::set);
        assertTrue("no result", host.waitFor(() -> result.get() != null, 20000));
        return (CallResult<T, E>) result.get();
    }

    private static <T> T ok(CallResult<T, ?> result) {
        // The failure message shows the result that came back.
        assertTrue(String.valueOf(result), result instanceof CallResult.Success);
        return ((CallResult.Success<T, ?>) result).getData();
    }

    private static int code(CallResult<?, ?> result) {
        assertTrue(String.valueOf(result), result instanceof CallResult.Error);
        return ((CallResult.Error<?, ?>) result).getErrCode();
    }

    private static String newEmail() {
        return "j15." + EMAILS.incrementAndGet() + "." + System.nanoTime() + "@example.com";
    }

    private String sendCode(String email) {
        ok(this.<Unit, Unit>call(cb -> svc.sendEmailCode(email, cb)));
        // The code is read from the server's record rather than from an email.
        return AccountRoutes.code(host.server, email);
    }

    private String sendSms(String phone) {
        ok(this.<Unit, Unit>call(cb -> svc.sendPhoneCode(phone, cb)));
        return AccountRoutes.code(host.server, phone);
    }

    /**
     * A null code or password is passed to the setter as it is.
     */
    private static EmailLoginParams emailParams(String email, String code, String password) {
        EmailLoginParams params = new EmailLoginParams();
        params.setAccount(email);
        params.setCode(code);
        params.setPassword(password);
        return params;
    }

    private static AbroadResetAccountParams resetParams(String email, String code) {
        AbroadResetAccountParams params = new AbroadResetAccountParams();
        params.setAccount(email);
        params.setCode(code);
        return params;
    }

    private static ThirdAbroadParams twitter(String id) {
        java.util.Map<String, String> info = new java.util.HashMap<>();
        info.put("player_id", id);
        // pass joins token and secret with "|_|".
        info.put("pass", "token|_|secret");
        return new ThirdAbroadParams(LoginType.TYPE_TWITTER_LOGIN,
                new AuthorizationParamsImpl(info, new DummyLoginStrategy(LoginType.TYPE_TWITTER_LOGIN)));
    }

    private CallResult<User, ExtraInfo> login(String email, String code, String password) {
        return call(cb -> svc.loginOrRegister(game, emailParams(email, code, password), cb));
    }

    /** Registers email with a sent code; the new account is logged in. */
    private User register(String email) {
        // A code login with an unknown email creates the account.
        return ok(login(email, sendCode(email), null));
    }

    private String serverToken(String email) {
        return AccountRoutes.byEmail(host.server, email).token;
    }

    private StandInServer.Request last(String path) {
        List<StandInServer.Request> requests = host.server.requests(path);
        assertFalse("nothing sent to " + path, requests.isEmpty());
        // The most recent request to the path; the test fails if there is none.
        return requests.get(requests.size() - 1);
    }

    /** Waits for the captcha dialog that follows previous (a new one each time it is shown). */
    private Dialog captcha(Dialog previous) {
        AtomicReference<Dialog> shown = new AtomicReference<>();
        assertTrue("no captcha shown", host.waitFor(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            // Only a new, showing dialog that has a button1 counts; one that equals previous is
            // the dialog already handled.
            if (d != null && d != previous && d.isShowing() && d.findViewById(android.R.id.button1) != null) {
                shown.set(d);
            }
            return shown.get() != null;
        }, 20000));
        return shown.get();
    }
}
