package com.galnotra.sdk.base.strategy.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import com.galnotra.example.ExampleActivity;
import com.galnotra.example.ExampleApplication;
import com.galnotra.example.ExampleHost;
import com.galnotra.sdk.LilithSDK;
import com.galnotra.sdk.R;
import com.galnotra.sdk.abroad.LilithSDKAbroadProxy;
import com.galnotra.sdk.base.SDKRuntime;
import com.galnotra.sdk.base.model.ThirdPartyUserInfo;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.standin.CoreRoutes;
import com.galnotra.standin.StandInServer;
import com.galnotra.standin.StrategyRoutes;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Function;

/**
 * Third-party logins and binds from the account screens, getThirdPartyToken, the rules of the
 * strategy registry that decide which logins are offered, and cancelled or failed sign-ins; also
 * the Facebook actions that rest on a Facebook login or on the app's config.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ExampleApplication.class)
public class ThirdPartyLoginTest {

    private static final String[] SWITCHES = {"login_facebook", "login_google", "login_twitter", "login_steam"};
    private static final String[] SECTIONS = {"google", "line", "twitter", "facebook", "login_order_list"};
    private static final String GRAPH_HOST = "galnotra.facebook.graph.host";

    private StandInServer server;
    private ExampleHost host;

    /** Puts the app's config back and lets the SDK fetch it, so the next start does not use this test's. */
    @After
    public void restoreConfig() {
        System.clearProperty(GRAPH_HOST);
        CoreRoutes.App app = CoreRoutes.app(server, ExampleActivity.ENV);
        for (String s : SWITCHES) {
            app.setSwitch(s, 0);
        }
        for (String s : SECTIONS) {
            app.config.remove(s);
        }
        if (host != null) {
            useServerConfig(host, null);
        }
    }

    @Test
    public void facebookLoginFromTheSwitchScreen() throws Exception {
        ExampleHost host = startAsGuest(null);
        long uid = loginWithFacebook(host);
        assertNotNull(server.users().get(uid).fields.get("third:2"));
    }

    @Test
    public void acquireThirdPartyUserInfoAnswersTheFacebookProfile() throws Exception {
        ExampleHost host = startAsGuest(null);
        String facebookId = server.users().get(loginWithFacebook(host)).fields.get("third:2");
        // Graph is reached through its host setting (here this server).
        System.setProperty(GRAPH_HOST, server.getBaseUrl());
        AtomicReference<Object[]> answer = new AtomicReference<>();
        new LilithSDKAbroadProxy().acquireThirdPartyUserInfo(LoginType.TYPE_FACEBOOK_LOGIN,
                (success, code, data) -> answer.set(new Object[]{success, code, data}));
        assertTrue(host.waitFor(() -> answer.get() != null, 15000));
        assertEquals(true, answer.get()[0]);
        ThirdPartyUserInfo info = (ThirdPartyUserInfo) ((Bundle) answer.get()[2]).getSerializable("ThirdPartyUserInfo");
        assertEquals(facebookId, info.getOpenId());
        assertEquals(facebookId + "@facebook.standin", info.getEmail());
        assertTrue(info.getName(), info.getName().startsWith("Facebook User "));
    }

    @Test
    public void facebookAppInviteCountsTheCompletedInvite() throws Exception {
        // The invite links to the app link of the app's config.
        ExampleHost host = startAsGuest(null);
        AtomicReference<Object[]> answer = new AtomicReference<>();
        new LilithSDKAbroadProxy().facebookAppInvite(host.game(), server.getBaseUrl() + "/applink/preview.png",
                (success, code, data) -> answer.set(new Object[]{success, code, data}));
        assertTrue(host.waitFor(() -> answer.get() != null, 15000));
        assertEquals(true, answer.get()[0]);
        assertEquals(1, ((Bundle) answer.get()[2]).getInt("share_target_count"));
    }

    @Test
    public void googleLoginFromTheSwitchScreen() throws Exception {
        ExampleHost host = startAsGuest(null);
        openSwitchScreen(host);
        tapLogin(host, LoginType.TYPE_GOOGLE_LOGIN);
        long uid = awaitLogin(host, LoginType.TYPE_GOOGLE_LOGIN);
        assertNotNull(server.users().get(uid).fields.get("third:9"));
    }

    @Test
    public void twitterLoginThroughItsAuthorizePage() throws Exception {
        ExampleHost host = startAsGuest(null);
        String name = "tw-" + UUID.randomUUID();
        openSwitchScreen(host);
        tapLogin(host, LoginType.TYPE_TWITTER_LOGIN);
        signInOnPage(host, url -> StrategyRoutes.TWITTER_CONFIRM_PATH + "?oauth_token="
                + Uri.parse(url).getQueryParameter("oauth_token") + "&screen_name=" + name);
        long uid = awaitLogin(host, LoginType.TYPE_TWITTER_LOGIN);
        assertEquals(StrategyRoutes.twitterUserId(name), server.users().get(uid).fields.get("third:11"));
    }

    @Test
    public void steamLoginThroughItsSignInPage() throws Exception {
        ExampleHost host = startAsGuest(null);
        String name = "st-" + UUID.randomUUID();
        openSwitchScreen(host);
        tapLogin(host, LoginType.TYPE_STEAM_LOGIN);
        signInOnPage(host, url -> StrategyRoutes.STEAM_CONFIRM_PATH + "?login_id="
                + Uri.parse(url).getQueryParameter("login_id") + "&account=" + name);
        long uid = awaitLogin(host, LoginType.TYPE_STEAM_LOGIN);
        assertEquals(StrategyRoutes.steamId(name), server.users().get(uid).fields.get("third:16"));
    }

    @Test
    public void aGuestBindsATwitterAccount() throws Exception {
        ExampleHost host = startAsGuest(null);
        // The game logs out and in again: the device's guest account.
        assertTrue(LilithSDK.getInstance().logout());
        ExampleActivity.RECEIVED.clear();
        assertTrue(host.login());
        assertTrue(awaitEvent(host, "event 3 ").endsWith("TYPE_QUICK_LOGIN, 127.0.0.1]"));
        host.run(300);
        long guest = LilithSDK.getInstance().queryCurrentUser().getAppUid();
        String name = "tw-" + UUID.randomUUID();
        LilithSDK.getInstance().switchOrLinkAccount(host.game());
        host.pump();
        tapLogin(host, LoginType.TYPE_TWITTER_LOGIN);
        signInOnPage(host, url -> StrategyRoutes.TWITTER_CONFIRM_PATH + "?oauth_token="
                + Uri.parse(url).getQueryParameter("oauth_token") + "&screen_name=" + name);
        assertTrue(host.waitFor(() -> server.users().get(guest).fields.containsKey("third:11"), 15000));
        assertEquals(StrategyRoutes.twitterUserId(name), server.users().get(guest).fields.get("third:11"));
        assertEquals(guest, LilithSDK.getInstance().queryCurrentUser().getAppUid());
    }

    @Test
    public void getThirdPartyTokenSendsEvent44WithTheFacebookToken() throws Exception {
        ExampleHost host = startAsGuest(null);
        new LilithSDKAbroadProxy().getThirdPartyToken(host.game(), LoginType.TYPE_FACEBOOK_LOGIN);
        String event = awaitEvent(host, "event 44 ");
        // login type, success, token, application id, user id, graph domain
        assertTrue(event, event.startsWith("event 44 [2, true, EAA"));
        assertTrue(event, event.contains(", " + facebookAppId() + ", "));
        assertTrue(event.endsWith(", facebook]"));

        // A login type without a strategy in this build still answers, with a failure.
        new LilithSDKAbroadProxy().getThirdPartyToken(host.game(), LoginType.TYPE_WECHAT_LOGIN);
        assertTrue(awaitEvent(host, "event 44 ").startsWith("event 44 [5, false"));
    }

    @Test
    public void onlyValidLoginTypesAreOffered() throws Exception {
        // A server order list replaces the switches: LINE (no switch of its own) is offered, Steam
        // (switched on) is not, and Google (listed, switched off) is dropped while it has no client id.
        ExampleHost host = startAsGuest(app -> {
            app.setSwitch("login_google", 0);
            app.config.remove("google");
            app.config.put("login_order_list", StandInServer.obj("default", StandInServer.arr(11, 9, 10, 2)));
        });
        openSwitchScreen(host);
        assertEquals(List.of(11, 10, 2), offeredLogins(host));
    }

    @Test
    public void cancelledSignInsLeaveTheUserLoggedIn() throws Exception {
        ExampleHost host = startAsGuest(null);
        long guest = LilithSDK.getInstance().queryCurrentUser().getAppUid();
        openSwitchScreen(host);
        // The user, not signed in to Facebook, turns down the SDK's permission notice ...
        com.facebook.login.LoginManager.getInstance().logOut();
        tapLogin(host, LoginType.TYPE_FACEBOOK_LOGIN);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_common_dialog_btn_double_cancel).performClick();
        host.run(500);
        // ... and leaves Twitter's authorize page with the back button.
        tapLogin(host, LoginType.TYPE_TWITTER_LOGIN);
        assertTrue(host.tap(com.galnotra.sdk.base.strategy.login.twitter.AuthWebActivity.class, R.id.aw_ib_back));
        host.run(1000);
        assertTrue(host.top() instanceof com.galnotra.sdk.special.uiless.UILessSwitchActivity);
        assertNull(ShadowToast.getLatestToast());
        assertEquals(guest, LilithSDK.getInstance().queryCurrentUser().getAppUid());
        assertFalse(ExampleActivity.RECEIVED.stream().anyMatch(l -> l.startsWith("event 6 ")));
    }

    @Test
    public void refusedSignInsShowAnError() throws Exception {
        ExampleHost host = startAsGuest(null);
        long guest = LilithSDK.getInstance().queryCurrentUser().getAppUid();
        openSwitchScreen(host);
        // The user denies the app on Twitter's page: Twitter redirects without a verifier.
        tapLogin(host, LoginType.TYPE_TWITTER_LOGIN);
        signInOnPage(host, url -> StrategyRoutes.TWITTER_CONFIRM_PATH + "?deny=1&oauth_token="
                + Uri.parse(url).getQueryParameter("oauth_token"));
        assertNotNull(ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        // A Steam sign-in page answered twice: the second answer carries an unknown login id.
        tapLogin(host, LoginType.TYPE_STEAM_LOGIN);
        String page = host.top().getIntent().getStringExtra("extra_url");
        String confirm = StrategyRoutes.STEAM_CONFIRM_PATH + "?login_id=" + Uri.parse(page).getQueryParameter("login_id") + "&account=a";
        redirect(confirm);
        signInOnPage(host, url -> confirm);
        assertNotNull(ShadowToast.getTextOfLatestToast());
        assertEquals(guest, LilithSDK.getInstance().queryCurrentUser().getAppUid());
        assertFalse(ExampleActivity.RECEIVED.stream().anyMatch(l -> l.startsWith("event 6 ")));
    }

    // ------------------------------------------------------------------ steps

    /**
     * The game's app with the third-party logins switched on and configured (Google client id,
     * Twitter callback, LINE channel; Facebook app id and Play services in the app's meta-data),
     * changed further by configure; the game starts and the user plays as a guest.
     */
    private ExampleHost startAsGuest(Configure configure) throws Exception {
        server = StandInServer.startShared();
        Application application = RuntimeEnvironment.getApplication();
        CoreRoutes.App app = ExampleHost.app();
        for (String s : SWITCHES) {
            app.setSwitch(s, 1);
        }
        app.config.put("google", StandInServer.obj("client_id", "standin-game.apps.googleusercontent.com"));
        app.config.put("line", StandInServer.obj("channel_id", "1650000001"));
        app.config.put("facebook", StandInServer.obj("app_invite_url", server.getBaseUrl() + "/applink/standin"));
        // The callback URL also marks this start's config.
        String callback = server.getBaseUrl() + StrategyRoutes.TWITTER_CALLBACK_PATH + "?start=" + UUID.randomUUID();
        app.config.put("twitter", StandInServer.obj("callback_url", callback));
        if (configure != null) {
            configure.apply(app);
        }
        Bundle meta = new Bundle();
        meta.putString("com.facebook.sdk.ApplicationId", facebookAppId());
        meta.putInt("com.google.android.gms.version", 12451000);
        shadowOf(application.getPackageManager()).getInternalMutablePackageInfo(application.getPackageName()).applicationInfo.metaData = meta;
        ExampleActivity.RECEIVED.clear();
        host = ExampleHost.startInitialized();
        useServerConfig(host, callback);
        ShadowToast.reset();
        assertTrue(host.login());
        awaitEvent(host, "event 3 ");
        host.run(300);
        return host;
    }

    /**
     * The SDK starts with the config it cached and fetches the server's for its next start: the
     * game initialises it again until it runs with the config whose Twitter callback is callback.
     */
    private void useServerConfig(ExampleHost host, String callback) {
        for (int i = 0; i < 5 && !Objects.equals(callback, SDKRuntime.getInstance().getConfigParmsInfo().getTwitterCallbackUrl()); i++) {
            restartSdk(host);
        }
        assertEquals(callback, SDKRuntime.getInstance().getConfigParmsInfo().getTwitterCallbackUrl());
    }

    /** The game initialises the SDK again; waits until it is ready and has fetched the server's config. */
    private void restartSdk(ExampleHost host) {
        int fetched = configFetches();
        long inits = ExampleActivity.RECEIVED.stream().filter("initSuccess"::equals).count();
        host.game().initSDKConfig(ExampleActivity.configuration());
        assertTrue(host.waitFor(() -> configFetches() > fetched
                && ExampleActivity.RECEIVED.stream().filter("initSuccess"::equals).count() > inits, 15000));
        host.run(300);
    }

    private int configFetches() {
        return server.requests(CoreRoutes.PARKWAY_PREFIX + ExampleActivity.ENV + ".json").size();
    }

    private interface Configure {
        void apply(CoreRoutes.App app) throws Exception;
    }

    private static String facebookAppId() {
        return "4310000000000001";
    }

    private static void openSwitchScreen(ExampleHost host) {
        LilithSDK.getInstance().showSwitchAccount(host.game());
        host.pump();
    }

    /** The login types the top screen offers, in its order. */
    private static List<Integer> offeredLogins(ExampleHost host) {
        ListView list = thirdPartyList(host);
        List<Integer> types = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            types.add((Integer) list.getAdapter().getView(i, null, list).getTag());
        }
        return types;
    }

    /** The third-party list of the login, bind or user-info screen on top. */
    private static ListView thirdPartyList(ExampleHost host) {
        ListView list = host.top().findViewById(R.id.list_lilith_park_abroad_login_third);
        return list != null ? list : host.top().findViewById(R.id.list_lilith_park_abroad_userinfo_third);
    }

    /** The user taps the row of this login type on the top screen (the list takes one tap a second). */
    private static void tapLogin(ExampleHost host, LoginType type) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        ListView list = thirdPartyList(host);
        int position = offeredLogins(host).indexOf(type.getLoginType());
        assertTrue(type + " offered", position >= 0);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        host.run(500);
    }

    /**
     * The user signs in on the web page the top screen shows: page(url of the page) is the path
     * the user's answer goes to; the server's redirect is what the page's WebView then loads.
     */
    private void signInOnPage(ExampleHost host, Function<String, String> page) throws Exception {
        Activity top = host.top();
        WebView webView = findWebView(top.getWindow().getDecorView());
        String location = redirect(page.apply(top.getIntent().getStringExtra("extra_url")));
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, location);
        host.run(1500);
    }

    private String redirect(String path) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(server.getBaseUrl() + path).openConnection();
        conn.setInstanceFollowRedirects(false);
        assertEquals(302, conn.getResponseCode());
        return conn.getHeaderField("Location");
    }

    private static WebView findWebView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = findWebView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The user logs in with Facebook from the switch screen; the uid the game got. */
    private static long loginWithFacebook(ExampleHost host) {
        openSwitchScreen(host);
        tapLogin(host, LoginType.TYPE_FACEBOOK_LOGIN);
        // Without a Facebook session the SDK first explains why it asks for permissions.
        Dialog notice = ShadowDialog.getLatestDialog();
        View agree = notice != null && notice.isShowing() ? notice.findViewById(R.id.btn_common_dialog_btn_double_confirm) : null;
        if (agree != null) {
            agree.performClick();
        }
        return awaitLogin(host, LoginType.TYPE_FACEBOOK_LOGIN);
    }

    /** Waits for the switch-account event of a login of this type; the uid the game got. */
    private static long awaitLogin(ExampleHost host, LoginType type) {
        String event = awaitEvent(host, "event 6 ");
        assertTrue(event, event.endsWith(", " + type.name() + "]"));
        long uid = Long.parseLong(event.substring("event 6 [".length(), event.indexOf(',')));
        assertEquals(uid, LilithSDK.getInstance().queryCurrentUser().getAppUid());
        return uid;
    }

    private static String awaitEvent(ExampleHost host, String prefix) {
        assertTrue(prefix, host.waitFor(() -> ExampleActivity.RECEIVED.stream().anyMatch(l -> l.startsWith(prefix)), 15000));
        return ExampleActivity.RECEIVED.stream().filter(l -> l.startsWith(prefix)).reduce((a, b) -> b).get();
    }
}
