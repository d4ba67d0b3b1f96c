// Stand-in server routes of the third-party sign-in web pages: Twitter's authorize page and Steam's login URL, login page and redirect result.
package com.galnotra.standin;

import org.json.JSONObject;

import java.math.BigInteger;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import static com.galnotra.standin.StandInServer.obj;

/**
 * <ul>
 * <li>Twitter: the request and access tokens are AccountRoutes' paths; here is the page the SDK opens
 * with a request token ({@code /oauth/authenticate?oauth_token=...}, the path of Twitter's own page).
 * Confirming it as a screen name ({@code /oauth/authenticate/confirm?oauth_token=...&screen_name=...})
 * redirects to the app's Twitter callback URL with the token and a verifier that names the Twitter
 * user (a numeric id derived from the screen name), which twitter_access_token answers as user_id.
 * Denying it redirects with {@code denied=<token>}. The callback URL is the "twitter.callback_url" of
 * a registered app's config, else {@link #TWITTER_CALLBACK_PATH} on this server.</li>
 * <li>Steam: {@code /v2/api/sdk/account/login_url} hands out a login id and the URL of the sign-in
 * page; signing in there as an account name ({@code /steam/login/confirm?login_id=...&account=...})
 * redirects to {@code /v2/api/sdk/account/login_redirect_result?state=<json>} with
 * {"result":{"code":0},"data":{"player_id":<SteamID64 of the name>,"pass":<login token>}}; a login
 * id used twice or unknown gives {"result":{"code":10026503}}.</li>
 * </ul>
 */
public final class StrategyRoutes {

    public static final String TWITTER_AUTHENTICATE_PATH = "/oauth/authenticate";
    public static final String TWITTER_CONFIRM_PATH = "/oauth/authenticate/confirm";
    public static final String TWITTER_CALLBACK_PATH = "/oauth/callback";
    public static final String STEAM_LOGIN_URL_PATH = "/v2/api/sdk/account/login_url";
    public static final String STEAM_LOGIN_PAGE_PATH = "/steam/login";
    public static final String STEAM_CONFIRM_PATH = "/steam/login/confirm";
    public static final String STEAM_REDIRECT_RESULT_PATH = "/v2/api/sdk/account/login_redirect_result";

    /** A Steam login id that is unknown or already used. */
    public static final int ERR_STEAM_LOGIN_ID = 10026503;

    /** SteamID64 of account number 0 in the public universe. */
    private static final BigInteger STEAM_ID_BASE = new BigInteger("76561197960265728");

    private StrategyRoutes() {
    }

    public static void register(StandInServer server) {
        server.route(TWITTER_AUTHENTICATE_PATH, (req, res) -> twitterAuthenticate(req, res));
        server.route(TWITTER_CONFIRM_PATH, (req, res) -> twitterConfirm(server, req, res));
        server.route(TWITTER_CALLBACK_PATH, (req, res) -> res.html(page("Twitter", "You can return to the game.")));
        server.route(STEAM_LOGIN_URL_PATH, (req, res) -> steamLoginUrl(server, res));
        server.route(STEAM_LOGIN_PAGE_PATH, (req, res) -> steamLoginPage(req, res));
        server.route(STEAM_CONFIRM_PATH, (req, res) -> steamConfirm(server, req, res));
        server.route(STEAM_REDIRECT_RESULT_PATH, (req, res) -> res.html(page("Steam", "You can return to the game.")));
    }

    // ------------------------------------------------------------------ for tests

    /** The Twitter user id that signing in as screenName gives. */
    public static String twitterUserId(String screenName) {
        return new BigInteger(1, sha256("twitter|" + screenName)).mod(BigInteger.TEN.pow(18)).toString();
    }

    /** The SteamID64 that signing in as accountName gives. */
    public static String steamId(String accountName) {
        return STEAM_ID_BASE.add(new BigInteger(1, sha256("steam|" + accountName)).mod(BigInteger.ONE.shiftLeft(32))).toString();
    }

    // ------------------------------------------------------------------ Twitter

    private static void twitterAuthenticate(StandInServer.Request req, StandInServer.Response res) {
        String token = req.param("oauth_token");
        if (isEmpty(token)) {
            res.status(400).html(page("Twitter", "The request token is missing."));
            return;
        }
        String t = esc(token);
        res.html("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Authorize app</title></head><body>"
                + "<h1>Authorize the game to use your Twitter account?</h1>"
                + "<form action=\"" + TWITTER_CONFIRM_PATH + "\" method=\"get\">"
                + "<input type=\"hidden\" name=\"oauth_token\" value=\"" + t + "\">"
                + "<label>Screen name <input name=\"screen_name\" value=\"\"></label>"
                + "<button type=\"submit\">Authorize app</button></form>"
                + "<form action=\"" + TWITTER_CONFIRM_PATH + "\" method=\"get\">"
                + "<input type=\"hidden\" name=\"oauth_token\" value=\"" + t + "\">"
                + "<input type=\"hidden\" name=\"deny\" value=\"1\">"
                + "<button type=\"submit\">Cancel</button></form></body></html>");
    }

    private static void twitterConfirm(StandInServer server, StandInServer.Request req, StandInServer.Response res) {
        String token = req.param("oauth_token");
        String callback = twitterCallback(server);
        if (isEmpty(token)) {
            res.status(400).html(page("Twitter", "The request token is missing."));
            return;
        }
        String sep = callback.contains("?") ? "&" : "?";
        if ("1".equals(req.param("deny"))) {
            res.status(302).header("Location", callback + sep + "denied=" + enc(token)).html("");
            return;
        }
        String screenName = req.param("screen_name");
        if (isEmpty(screenName)) {
            res.status(400).html(page("Twitter", "Enter a screen name to sign in."));
            return;
        }
        res.status(302).header("Location", callback + sep + "oauth_token=" + enc(token)
                + "&oauth_verifier=" + enc(twitterUserId(screenName.trim()))).html("");
    }

    private static String twitterCallback(StandInServer server) {
        for (CoreRoutes.App app : CoreRoutes.apps(server).values()) {
            JSONObject twitter = app.config.optJSONObject("twitter");
            if (twitter != null && !isEmpty(twitter.optString("callback_url"))) {
                return twitter.optString("callback_url");
            }
        }
        return server.getBaseUrl() + TWITTER_CALLBACK_PATH;
    }

    // ------------------------------------------------------------------ Steam

    private static void steamLoginUrl(StandInServer server, StandInServer.Response res) {
        String loginId = server.users().newToken();
        steamLogins(server).put(loginId, "");
        res.v2ok(obj("login_id", loginId, "url", server.getBaseUrl() + STEAM_LOGIN_PAGE_PATH + "?login_id=" + loginId));
    }

    private static void steamLoginPage(StandInServer.Request req, StandInServer.Response res) {
        String loginId = req.param("login_id");
        if (isEmpty(loginId)) {
            res.status(400).html(page("Steam", "The login id is missing."));
            return;
        }
        res.html("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Sign in through Steam</title></head><body>"
                + "<h1>Sign in through Steam</h1>"
                + "<form action=\"" + STEAM_CONFIRM_PATH + "\" method=\"get\">"
                + "<input type=\"hidden\" name=\"login_id\" value=\"" + esc(loginId) + "\">"
                + "<label>Steam account name <input name=\"account\" value=\"\"></label>"
                + "<button type=\"submit\">Sign in</button></form></body></html>");
    }

    private static void steamConfirm(StandInServer server, StandInServer.Request req, StandInServer.Response res) {
        String loginId = req.param("login_id");
        String account = req.param("account");
        if (isEmpty(account)) {
            res.status(400).html(page("Steam", "Enter an account name to sign in."));
            return;
        }
        JSONObject state;
        // A login id is good for one sign-in.
        if (isEmpty(loginId) || !steamLogins(server).remove(loginId, "")) {
            state = obj("result", obj("code", ERR_STEAM_LOGIN_ID, "msg", "unknown or used login id"));
        } else {
            String pass = server.users().newToken();
            steamLogins(server).put(loginId, pass);
            state = obj("result", obj("code", 0, "msg", "ok"),
                    "data", obj("player_id", steamId(account.trim()), "pass", pass));
        }
        res.status(302).header("Location", server.getBaseUrl() + STEAM_REDIRECT_RESULT_PATH + "?state=" + enc(state.toString())).html("");
    }

    private static Map<String, String> steamLogins(StandInServer server) {
        return server.shared("strategy.steamLogins", ConcurrentHashMap::new);
    }

    // ------------------------------------------------------------------ helpers

    private static String page(String title, String text) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head><body><p>"
                + esc(text) + "</p></body></html>";
    }

    private static boolean isEmpty(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static String enc(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static byte[] sha256(String s) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
