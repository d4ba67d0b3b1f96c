// Stand-in routes of the account server: login/register, bind, reset login, codes, passwords, activate, cancel, bind list, Twitter auth, device query.
package com.galnotra.standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import static com.galnotra.standin.StandInServer.obj;

/**
 * Accounts live in {@link StandInServer#users()}; each user's fields hold what it is bound to:
 * {@code email}, {@code email_pass} (the MD5 the SDK sends), {@code phone}, {@code third:<type>} (open
 * id), {@code pgs}, {@code guest_device}, {@code cancel_end} (seconds, while the account is being
 * cancelled). Codes sent by the send-code paths are kept per account (email or phone) and read by
 * tests with {@link #code}. A test may make the next login or bind ask for a captcha with
 * {@link #requireCaptcha}.
 * <p>
 * Error codes are the ones the SDK handles: 903 unknown account, 11023 wrong code, 11401 wrong
 * password, 11404 bad app_uid/app_token, 113 bad auto-login token, 11016 wrong old password,
 * 12006 email bound to another account, 12022 account (or third-party account) already bound,
 * 11027 captcha needed, 11030 account being cancelled, 139 device used by another account
 * (while {@link #limitGuestDevices} is on), 1001 bad params.
 */
public class AccountRoutes {

    public static final int ERR_PARAMS = 1001;
    public static final int ERR_UNKNOWN_ACCOUNT = 903;
    public static final int ERR_CODE = 11023;
    public static final int ERR_PASSWORD = 11401;
    public static final int ERR_TOKEN = 11404;
    public static final int ERR_AUTO_LOGIN = 113;
    public static final int ERR_OLD_PASSWORD = 11016;
    public static final int ERR_EMAIL_BOUND = 12006;
    public static final int ERR_ACCOUNT_BOUND = 12022;
    public static final int ERR_CAPTCHA = 11027;
    public static final int ERR_CANCELLING = 11030;
    public static final int ERR_DEVICE_USED = 139;

    /** Seconds an account stays in cancellation before it is gone. */
    public static final long CANCEL_SECONDS = 7 * 24 * 3600;

    private static final int TYPE_QUICK = 0;
    private static final int TYPE_PLATFORM = 1;
    private static final int TYPE_AUTO = 7;
    private static final int AUTH_MOBILE = 1;
    private static final long LILITH_ID_BASE = 900000000L;

    private static final SecureRandom RANDOM = new SecureRandom();

    public static void register(StandInServer server) {
        server.route("/v2/api/sdk/login", (req, res) -> login(server, req, res));
        server.route("/v2/api/sdk/device/reset", (req, res) -> resetLogin(server, req, res));
        server.route("/v2/api/sdk/account/account_bind", (req, res) -> accountBind(server, req, res));
        server.route("/v2/api/sdk/account/bind", (req, res) -> bindThird(server, req, res));
        server.route("/v2/api/sdk/account/pgs_link", (req, res) -> pgsLink(server, req, res));
        server.route("/v2/api/sdk/account/pgs_unlink", (req, res) -> pgsUnlink(server, req, res));
        server.route("/v2/api/sdk/lilith_account/check_account", (req, res) -> checkAccount(server, req, res));
        server.route("/v2/api/sdk/lilith_account/send_code", (req, res) -> sendCode(server, req.param("account"), res));
        server.route("/v2/api/sdk/send_code/login", (req, res) -> sendCode(server, req.param("id"), res));
        server.route("/v2/api/sdk/lilith_account/verify_code", (req, res) -> verifyCode(server, req, res));
        server.route("/v2/api/sdk/lilith_account/reset_pass_with_login", (req, res) -> setPass(server, req, res));
        server.route("/v2/api/sdk/lilith_account/reset_pass_by_code", (req, res) -> forgetPass(server, req, res));
        server.route("/v2/api/sdk/lilith_account/reset_pass_by_pass", (req, res) -> changePass(server, req, res));
        server.route("/v2/api/sdk/account/activate_account", (req, res) -> activate(server, req, res));
        server.route("/v2/api/sdk/account/cancel_account", (req, res) -> cancel(server, req, res));
        server.route("/v2/api/sdk/account/user", (req, res) -> userInfo(server, req, res));
        server.route("/v2/api/sdk/account/twitter_request_token", (req, res) -> twitterRequestToken(server, res));
        server.route("/v2/api/sdk/account/twitter_access_token", (req, res) -> twitterAccessToken(server, req, res));
        server.route("/v2/api/sdk/account/query_device", (req, res) -> queryDevice(server, req, res));
    }

    // ------------------------------------------------------------------ for tests

    /** The last code sent to account (an email or a phone number), or null. */
    public static String code(StandInServer server, String account) {
        return account == null ? null : codes(server).get(account.trim());
    }

    /** While on, a login or bind without captcha_ticket answers 11027. */
    public static void requireCaptcha(StandInServer server, boolean on) {
        server.store().put("account.captcha", on);
    }

    /** While on, a guest login that would make a new guest on a device another account has used answers 139. */
    public static void limitGuestDevices(StandInServer server, boolean on) {
        server.store().put("account.guest_devices", on);
    }

    /** The account bound to email, or null. */
    public static StandInServer.Users.User byEmail(StandInServer server, String email) {
        return email == null ? null : server.users().findBy("email", email.trim());
    }

    // ------------------------------------------------------------------ login

    private static void login(StandInServer server, StandInServer.Request req, StandInServer.Response res) {
        if (captchaNeeded(server, req, res)) {
            return;
        }
        int type = req.intParam("type", -1);
        int authType = req.intParam("auth_type", -1);
        String playerId = trim(req.param("player_id"));
        String pass = trim(req.param("pass"));
        StandInServer.Users.User user;
        boolean isReg = false;
        if (type == TYPE_AUTO) {
            user = server.users().check(playerId, pass);
            if (user == null) {
                res.v2error(ERR_AUTO_LOGIN, "auto login token invalid");
                return;
            }
        } else if (type == TYPE_QUICK) {
            String device = device(req);
            user = server.users().findBy("guest_device", device);
            if (user == null && Boolean.TRUE.equals(server.store().get("account.guest_devices"))
                    && server.users().findBy("device", device) != null) {
                res.v2error(ERR_DEVICE_USED, "device used by another account");
                return;
            }
            if (user == null) {
                user = server.users().create();
                user.fields.put("guest_device", device);
                isReg = true;
            }
        } else if (type == TYPE_PLATFORM) {
            String field = authType == AUTH_MOBILE ? "phone" : "email";
            String mode = req.param("login_mode", "1");
            if (isEmpty(playerId) && !"2".equals(mode)) {
                res.v2error(ERR_PARAMS, "player_id is empty");
                return;
            }
            if ("2".equals(mode)) {
                // Carrier one-tap login: the carrier's token stands for the phone number.
                if (isEmpty(pass)) {
                    res.v2error(ERR_PARAMS, "token is empty");
                    return;
                }
                playerId = pass;
            }
            user = server.users().findBy(field, playerId);
            if ("4".equals(mode)) {
                if (user == null) {
                    res.v2error(ERR_PASSWORD, "unknown account");
                    return;
                }
                if (pass == null || !pass.equals(user.fields.get(field + "_pass"))) {
                    res.v2error(ERR_PASSWORD, "wrong password");
                    return;
                }
            } else if (!"2".equals(mode)) {
                if (!takeCode(server, playerId, pass)) {
                    res.v2error(ERR_CODE, "wrong code");
                    return;
                }
            }
            if (user == null) {
                user = server.users().create();
                user.fields.put(field, playerId);
                isReg = true;
            }
        } else if (type > TYPE_PLATFORM) {
            String openId = isEmpty(playerId) ? pass : playerId;
            if (isEmpty(openId) || isEmpty(pass)) {
                res.v2error(ERR_PARAMS, "third-party token is empty");
                return;
            }
            user = server.users().findBy("third:" + type, openId);
            if (user == null) {
                user = server.users().create();
                user.fields.put("third:" + type, openId);
                isReg = true;
            }
        } else {
            res.v2error(ERR_PARAMS, "unknown login type " + type);
            return;
        }
        if (isCancelling(user)) {
            res.v2(ERR_CANCELLING, "account is being cancelled", obj(
                    "app_uid", user.uid,
                    "app_token", user.token,
                    "cancellation", obj("end_time", Long.parseLong(user.fields.get("cancel_end")))));
            return;
        }
        res.v2ok(userData(server, user, isReg, req));
    }

    /** Re-verifies the account of app_uid with a code (or a third-party token) and gives it a new token. */
    private static void resetLogin(StandInServer server, StandInServer.Request req, StandInServer.Response res) {
        int type = req.intParam("type", req.intParam("login_type", -1));
        int authType = req.intParam("auth_type", -1);
        String playerId = trim(req.param("player_id"));
        String pass = trim(req.param("pass"));
        if (isEmpty(playerId) || isEmpty(pass)) {
            res.v2error(ERR_PARAMS, "player_id or pass is empty");
            return;
        }
        String field = type == TYPE_PLATFORM ? (authType == AUTH_MOBILE ? "phone" : "email") : "third:" + type;
        StandInServer.Users.User owner = server.users().findBy(field, playerId);
        StandInServer.Users.User user = req.has("app_uid") ? server.users().get(req.longParam("app_uid", -1)) : owner;
        if (owner == null || user == null || owner.uid != user.uid) {
            res.v2error(ERR_PASSWORD, "account does not belong to this user");
            return;
        }
        if (type == TYPE_PLATFORM && !takeCode(server, playerId, pass)) {
            res.v2error(ERR_CODE, "wrong code");
            return;
        }
        String token = server.users().renewToken(user);
        res.v2ok(obj("app_uid", user.uid, "app_token", token));
    }

    // ------------------------------------------------------------------ bind

    /** Binds an email or phone (with its code) or a third-party account to the user of app_uid/app_token. */
    private static void accountBind(StandInServer server, StandInServer.Request req, StandInServer.Response res) {
        if (captchaNeeded(server, req, res)) {
            return;
        }
        StandInServer.Users.User user = req.user(server);
        if (user == null) {
            res.v2error(ERR_TOKEN, "app_uid or app_token invalid");
            return;
        }
        int type = req.intParam("type", -1);
        String playerId = trim(req.param("player_id"));
        String pass = trim(req.param("pass"));
        if (isEmpty(playerId) || isEmpty(pass)) {
            res.v2error(ERR_PARAMS, "player_id or pass is empty");
            return;
        }
        if (type != TYPE_PLATFORM) {
            if (!bindTo(server, user, "third:" + type, playerId, ERR_ACCOUNT_BOUND, res)) {
                return;
            }
            res.v2ok(obj("app_uid", user.uid, "app_token", user.token, "player_id", playerId));
            return;
        }
        String field = req.intParam("auth_type", -1) == AUTH_MOBILE ? "phone" : "email";
        if (!"1".equals(req.param("login_mode", "1")) || !takeCode(server, playerId, pass)) {
            res.v2error(ERR_CODE, "wrong code");
            return;
        }
        if (!bindTo(server, user, field, playerId, ERR_EMAIL_BOUND, res)) {
            return;
        }
        res.v2ok(obj("app_uid", user.uid, "app_token", user.token, "player_id", playerId,
                "lilith_id", LILITH_ID_BASE + user.uid, "access_token", lilithToken(server, user)));
    }

    /** Binds the third-party account of the request (abroad third-party bind). */
    private static void bindThird(StandInServer server, StandInServer.Request req, StandInServer.Response res) {
        if (captchaNeeded(server, req, res)) {
            return;
        }
        StandInServer.Users.User user = req.user(server);
        if (user == null) {
            res.v2error(ERR_TOKEN, "app_uid or app_token invalid");
            return;
        }
        int type = req.intParam("type", -1);
        String playerId = trim(req.param("player_id"));
        String openId = isEmpty(playerId) ? trim(req.param("pass")) : playerId;
        if (type <= TYPE_PLATFORM || type == TYPE_AUTO || isEmpty(openId) || isEmpty(req.param("pass"))) {
            res.v2error(ERR_PARAMS, "bad third-party account");
            return;
        }
        if (!bindTo(server, user, "third:" + type, openId, ERR_ACCOUNT_BOUND, res)) {
            return;
        }
        res.v2ok(obj("app_uid", user.uid, "type", type));
    }

    private static void pgsLink(StandInServer server, StandInServer.Request req, StandInServer.Response res) {
        StandInServer.Users.User user = req.user(server);
        if (user == null) {
            res.v2error(ERR_TOKEN, "app_uid or app_token invalid");
            return;
        }
        String playerId = trim(req.param("player_id"));
        if (isEmpty(playerId) || isEmpty(req.param("auth_code"))) {
            res.v2error(ERR_PARAMS, "auth_code or player_id is empty");
            return;
        }
        if (!bindTo(server, user, "pgs", playerId, ERR_ACCOUNT_BOUND, res)) {
            return;
        }
        user.fields.put("pgs_name", "Player " + playerId);
        res.v2ok(obj("pgs_nickname", user.fields.get("pgs_name"), "app_token", user.token));
    }

    private static void pgsUnlink(StandInServer server, StandInServer.Request req, StandInServer.Response res) {
        StandInServer.Users.User user = req.user(server);
        if (user == null) {
            res.v2error(ERR_TOKEN, "app_uid or app_token invalid");
            return;
        }
        user.fields.remove("pgs");
        user.fields.remove("pgs_name");
        res.v2ok(obj("app_uid", user.uid));
    }

    // ------------------------------------------------------------------ codes

    private static void checkAccount(StandInServer server, StandInServer.Request req, StandInServer.Response res) {
        String account = trim(req.param("account"));
        if (isEmpty(account)) {
            res.v2error(ERR_PARAMS, "account is empty");
            return;
        }
        StandInServer.Users.User owner = server.users().findBy("email", account);
        if (owner == null) {
            res.v2error(ERR_UNKNOWN_ACCOUNT, "account does not exist");
            return;
        }
        res.v2ok(obj("has_app_uid", true, "has_pass", owner.fields.containsKey("email_pass")));
    }

    private static void sendCode(StandInServer server, String account, StandInServer.Response res) {
        account = trim(account);
        if (isEmpty(account)) {
            res.v2error(ERR_PARAMS, "account is empty");
            return;
        }
        String code = String.format("%06d", RANDOM.nextInt(1000000));
        codes(server).put(account, code);
        System.out.println("[standin] code for " + account + ": " + code);
        res.v2ok(new JSONObject());
    }

    private static void verifyCode(StandInServer server, StandInServer.Request req, StandInServer.Response res) {
        String account = trim(req.param("account"));
        String code = trim(req.param("code"));
        if (isEmpty(account) || code == null || !code.equals(codes(server).get(account))) {
            res.v2error(ERR_CODE, "wrong code");
            return;
        }
        res.v2ok(new JSONObject());
    }

    // ------------------------------------------------------------------ passwords

    /** Logged in: sets the password of the user's own email after a code; the user gets a new token. */
    private static void setPass(StandInServer server, StandInServer.Request req, StandInServer.Response res) {
        StandInServer.Users.User user = req.user(server);
        if (user == null) {
            res.v2error(ERR_TOKEN, "app_uid or app_token invalid");
            return;
        }
        String account = trim(req.param("account"));
        StandInServer.Users.User owner = server.users().findBy("email", account);
        if (owner == null) {
            res.v2error(ERR_UNKNOWN_ACCOUNT, "account does not exist");
            return;
        }
        if (owner.uid != user.uid) {
            res.v2error(ERR_EMAIL_BOUND, "email belongs to another account");
            return;
        }
        if (!passAndCode(server, req, res, account)) {
            return;
        }
        owner.fields.put("email_pass", req.param("pass"));
        String token = server.users().renewToken(owner);
        res.v2ok(obj("app_uid", owner.uid, "app_token", token));
    }

    /** Forgotten password: sets it after a code sent to the email. */
    private static void forgetPass(StandInServer server, StandInServer.Request req, StandInServer.Response res) {
        String account = trim(req.param("account"));
        StandInServer.Users.User owner = server.users().findBy("email", account);
        if (owner == null) {
            res.v2error(ERR_UNKNOWN_ACCOUNT, "account does not exist");
            return;
        }
        if (!passAndCode(server, req, res, account)) {
            return;
        }
        owner.fields.put("email_pass", req.param("pass"));
        res.v2ok(obj("app_uid", owner.uid, "app_token", owner.token));
    }

    /** Changes the password when old_pass is the current one. */
    private static void changePass(StandInServer server, StandInServer.Request req, StandInServer.Response res) {
        String account = trim(req.param("account"));
        StandInServer.Users.User owner = server.users().findBy("email", account);
        if (owner == null) {
            res.v2error(ERR_UNKNOWN_ACCOUNT, "account does not exist");
            return;
        }
        String oldPass = req.param("old_pass");
        if (oldPass == null || !oldPass.equals(owner.fields.get("email_pass"))) {
            res.v2error(ERR_OLD_PASSWORD, "wrong old password");
            return;
        }
        if (isEmpty(req.param("pass"))) {
            res.v2error(ERR_PARAMS, "pass is empty");
            return;
        }
        owner.fields.put("email_pass", req.param("pass"));
        res.v2ok(obj("app_uid", owner.uid));
    }

    private static boolean passAndCode(StandInServer server, StandInServer.Request req, StandInServer.Response res, String account) {
        if (isEmpty(req.param("pass"))) {
            res.v2error(ERR_PARAMS, "pass is empty");
            return false;
        }
        if (!takeCode(server, account, trim(req.param("code")))) {
            res.v2error(ERR_CODE, "wrong code");
            return false;
        }
        return true;
    }

    // ------------------------------------------------------------------ cancel, activate

    private static void cancel(StandInServer server, StandInServer.Request req, StandInServer.Response res) {
        StandInServer.Users.User user = req.user(server);
        if (user == null) {
            res.v2error(ERR_TOKEN, "app_uid or app_token invalid");
            return;
        }
        if (isEmpty(req.param("name")) || isEmpty(req.param("identity_number"))) {
            res.v2error(ERR_PARAMS, "name or identity_number is empty");
            return;
        }
        long end = System.currentTimeMillis() / 1000 + CANCEL_SECONDS;
        user.fields.put("cancel_end", String.valueOf(end));
        res.v2ok(obj("app_uid", user.uid, "cancellation", obj("end_time", end)));
    }

    private static void activate(StandInServer server, StandInServer.Request req, StandInServer.Response res) {
        StandInServer.Users.User user = req.user(server);
        if (user == null) {
            res.v2error(ERR_TOKEN, "app_uid or app_token invalid");
            return;
        }
        user.fields.remove("cancel_end");
        res.v2ok(obj("app_uid", user.uid));
    }

    // ------------------------------------------------------------------ queries

    /** The user's bound types and third-party accounts. */
    private static void userInfo(StandInServer server, StandInServer.Request req, StandInServer.Response res) {
        StandInServer.Users.User user = req.user(server);
        if (user == null) {
            res.v2error(ERR_TOKEN, "app_uid or app_token invalid");
            return;
        }
        JSONArray thirds = new JSONArray();
        for (Map.Entry<String, String> e : user.fields.entrySet()) {
            if (e.getKey().startsWith("third:")) {
                thirds.put(obj("avatar", "", "name", e.getValue(), "email", "",
                        "bind_type", Integer.parseInt(e.getKey().substring(6))));
            }
        }
        if (user.fields.containsKey("pgs")) {
            thirds.put(obj("avatar", "", "name", user.fields.get("pgs_name"), "email", "", "bind_type", 14));
        }
        res.v2ok(obj("app_uid", user.uid, "bindings", new JSONArray(bindings(user)), "third_party_info", thirds));
    }

    private static void twitterRequestToken(StandInServer server, StandInServer.Response res) {
        String token = server.users().newToken();
        String secret = server.users().newToken();
        twitterSecrets(server).put(token, secret);
        res.v2ok(obj("oauth_token", token, "oauth_token_secret", secret));
    }

    /** Answers the Twitter user that the verifier names, for a request token this server gave out. */
    private static void twitterAccessToken(StandInServer server, StandInServer.Request req, StandInServer.Response res) {
        String token = req.param("token");
        String secret = token == null ? null : twitterSecrets(server).get(token);
        if (secret == null || !secret.equals(req.param("token_secret")) || isEmpty(req.param("verifier"))) {
            res.v2error(ERR_TOKEN, "bad request token or verifier");
            return;
        }
        res.v2ok(obj("oauth_token", server.users().newToken(), "oauth_token_secret", server.users().newToken(),
                "user_id", req.param("verifier")));
    }

    /** Whether an account has been made on the requesting device. */
    private static void queryDevice(StandInServer server, StandInServer.Request req, StandInServer.Response res) {
        String device = device(req);
        boolean registered = false;
        for (StandInServer.Users.User u : server.users().all()) {
            registered |= device.equals(u.fields.get("device"));
        }
        res.v2ok(obj("is_register", registered));
    }

    // ------------------------------------------------------------------ helpers

    private static JSONObject userData(StandInServer server, StandInServer.Users.User user, boolean isReg,
                                       StandInServer.Request req) {
        user.fields.put("device", device(req));
        JSONArray lilith = new JSONArray();
        long lilithId = LILITH_ID_BASE + user.uid;
        if (user.fields.containsKey("email")) {
            lilith.put(obj("id", user.fields.get("email"), "lilith_id", lilithId, "access_token", lilithToken(server, user),
                    "type", 0, "has_pass", user.fields.containsKey("email_pass")));
        }
        if (user.fields.containsKey("phone")) {
            lilith.put(obj("id", user.fields.get("phone"), "lilith_id", lilithId, "access_token", lilithToken(server, user),
                    "type", AUTH_MOBILE, "has_pass", false));
        }
        return obj(
                "app_uid", user.uid,
                "app_token", user.token,
                "uid", user.uid,
                "is_reg", isReg,
                "bindings", new JSONArray(bindings(user)),
                "lilith_bindings", lilith,
                "identity", obj("is_adult", true, "is_rn", false, "is_auto_rn", false, "age_level", Integer.parseInt(user.fields.getOrDefault("age_level", "0"))),
                "ip", req.remoteAddress,
                "region", "",
                "sdk_region", "",
                "open_id", "open" + user.uid,
                "gm_openid", "gm" + user.uid,
                "rest_points", Integer.parseInt(user.fields.getOrDefault("rest_points", "0")),
                "svr_time", (int) (System.currentTimeMillis() / 1000),
                "need_bind_account", false,
                "pgs_nickname", user.fields.containsKey("pgs_name") ? user.fields.get("pgs_name") : "");
    }

    private static List<Integer> bindings(StandInServer.Users.User user) {
        List<Integer> out = new ArrayList<>();
        if (user.fields.containsKey("email") || user.fields.containsKey("phone")) {
            out.add(TYPE_PLATFORM);
        }
        for (String key : user.fields.keySet()) {
            if (key.startsWith("third:")) {
                out.add(Integer.parseInt(key.substring(6)));
            }
        }
        if (user.fields.containsKey("pgs")) {
            out.add(14);
        }
        return out;
    }

    /** Binds field=value to user; answers boundCode when another account holds it, or the user already has another one. */
    private static boolean bindTo(StandInServer server, StandInServer.Users.User user, String field, String value,
                                  int boundCode, StandInServer.Response res) {
        StandInServer.Users.User holder = server.users().findBy(field, value);
        if (holder != null && holder.uid != user.uid) {
            res.v2error(boundCode, field + " is bound to another account");
            return false;
        }
        String current = user.fields.get(field);
        if (current != null && !current.equals(value)) {
            res.v2error(ERR_ACCOUNT_BOUND, "this account already has a " + field);
            return false;
        }
        user.fields.put(field, value);
        return true;
    }

    private static boolean captchaNeeded(StandInServer server, StandInServer.Request req, StandInServer.Response res) {
        if (Boolean.TRUE.equals(server.store().get("account.captcha")) && isEmpty(req.param("captcha_ticket"))) {
            res.v2(ERR_CAPTCHA, "captcha needed", new JSONObject());
            return true;
        }
        return false;
    }

    /** True when code is the one sent to account; a code is good for one use. */
    private static boolean takeCode(StandInServer server, String account, String code) {
        if (account == null || code == null) {
            return false;
        }
        return codes(server).remove(account, code);
    }

    private static boolean isCancelling(StandInServer.Users.User user) {
        String end = user.fields.get("cancel_end");
        return end != null && Long.parseLong(end) > System.currentTimeMillis() / 1000;
    }

    private static String lilithToken(StandInServer server, StandInServer.Users.User user) {
        return user.fields.computeIfAbsent("lilith_token", k -> server.users().newToken());
    }

    private static String device(StandInServer.Request req) {
        for (String key : new String[]{"android_id", "install_id", "google_aid"}) {
            if (req.has(key)) {
                return req.param(key);
            }
        }
        return req.remoteAddress;
    }

    private static Map<String, String> codes(StandInServer server) {
        return server.shared("account.codes", ConcurrentHashMap::new);
    }

    private static Map<String, String> twitterSecrets(StandInServer server) {
        return server.shared("account.twitter", ConcurrentHashMap::new);
    }

    private static String trim(String s) {
        return s == null ? null : s.trim();
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
