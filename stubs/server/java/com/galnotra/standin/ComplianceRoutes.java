// Stand-in routes of the compliance server: user agreement (and its pages), domestic and Vietnam real-name checks, anti-addiction heartbeat.
package com.galnotra.standin;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * Answers from each request and what the server keeps:
 * <ul>
 * <li>user agreement: each app has one agreement (id "eula-&lt;app_id&gt;", version 1 until
 * {@link #publishAgreement} raises it), its pages served under /user_agreement/;</li>
 * <li>real name: the ID is checked (domestic: 18 characters with a valid birth date and check
 * character; Vietnam: 9 or 12 digits, valid dates, email with "@", phone of digits) and the user
 * is marked identified, with its age from the birth date;</li>
 * <li>heartbeat: the play time of a user counts from its first heartbeat. A guest (quick-login
 * account with nothing bound and no real name) whose play time reached
 * {@link #setGuestTimeLimit} (default 60 min; 0 times out at once) gets online_limit
 * "guest_timeout"; an identified minor gets "children_forbidden" while {@link #setMinorsForbidden}
 * is on, else "children_timeout" once {@link #setMinorTimeLimit} (default 90 min) is reached;
 * everyone else "normal". age_limit is 1 for an identified child under 8 (domestic builds act on
 * it), else 0.</li>
 * </ul>
 */
public class ComplianceRoutes {

    public static final String USER_AGREEMENT = "/api/park/sdk/common/user_agreement";
    public static final String USER_AGREEMENT_PAGES = "/user_agreement/";
    public static final String IDENTIFY = "/v2/api/sdk/account/identity_authorize";
    public static final String VIETNAM_REAL_NAME = "/v2/api/sdk/rn_auth/vietnam";
    public static final String HEART_BEAT = "/v2/api/sdk/account/heart_beat";

    public static final int ERR_PARAMS = 1001;
    public static final int ERR_TOKEN = 11404;
    public static final int ERR_IDENTITY_INVALID = 11026;

    private static final long MINUTE = 60 * 1000L;

    private static final String[][] AGREEMENT_PAGES = {
            {"privacy_url", "privacy"}, {"term_url", "term"}, {"user_rule_url", "user_rule"},
            {"childsafety_url", "childsafety"}, {"personal_info_url", "personal_info"},
            {"third_share_info_url", "third_share_info"}, {"privacy_outline_url", "privacy_outline"},
    };

    public static void register(StandInServer server) {
        server.route(USER_AGREEMENT, (req, res) -> userAgreement(server, req, res));
        server.route(USER_AGREEMENT_PAGES + "*", (req, res) -> {
            String name = req.path.substring(USER_AGREEMENT_PAGES.length()).replace(".html", "");
            res.html("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + name + "</title></head>"
                    + "<body><h1>" + name.replace('_', ' ') + "</h1><p>Version "
                    + agreementVersions(server).getOrDefault(req.param("app_id", ""), 1L) + "</p></body></html>");
        });
        server.route(IDENTIFY, (req, res) -> identify(server, req, res));
        server.route(VIETNAM_REAL_NAME, (req, res) -> vietnamRealName(server, req, res));
        server.route(HEART_BEAT, (req, res) -> heartBeat(server, req, res));
    }

    // ---------------------------------------------------------------- settings

    /** Publishes a new version of the app's agreement (users must accept it again). */
    public static void publishAgreement(StandInServer server, String appId, long version) {
        agreementVersions(server).put(appId, version);
    }

    public static void setGuestTimeLimit(StandInServer server, long millis) {
        server.store().put("compliance.guestLimit", millis);
    }

    public static void setMinorTimeLimit(StandInServer server, long millis) {
        server.store().put("compliance.minorLimit", millis);
    }

    public static void setMinorsForbidden(StandInServer server, boolean forbidden) {
        server.store().put("compliance.minorsForbidden", forbidden);
    }

    // ---------------------------------------------------------------- user agreement

    private static void userAgreement(StandInServer server, StandInServer.Request req, StandInServer.Response res)
            throws Exception {
        String appId = req.param("app_id");
        if (appId == null || appId.isEmpty()) {
            res.v2error(ERR_PARAMS, "app_id missing");
            return;
        }
        long version = agreementVersions(server).computeIfAbsent(appId, k -> 1L);
        JSONObject urls = new JSONObject();
        for (String[] page : AGREEMENT_PAGES) {
            urls.put(page[0], server.getBaseUrl() + USER_AGREEMENT_PAGES + page[1] + ".html?app_id=" + appId);
        }
        res.v2ok(StandInServer.obj("eula_id", "eula-" + appId, "eula_version", version, "eula_url_info", urls));
    }

    private static Map<String, Long> agreementVersions(StandInServer server) {
        return server.shared("compliance.agreements", ConcurrentHashMap::new);
    }

    // ---------------------------------------------------------------- real name

    private static final int[] ID_WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final String ID_CHECKS = "10X98765432";

    /** Domestic check: identity_name, identity_code (18 characters). */
    private static void identify(StandInServer server, StandInServer.Request req, StandInServer.Response res) {
        StandInServer.Users.User user = req.user(server);
        if (user == null) {
            res.v2error(ERR_TOKEN, "app_uid or app_token invalid");
            return;
        }
        String name = req.param("identity_name", "").trim();
        String code = req.param("identity_code", "").trim().toUpperCase(Locale.ROOT);
        Date birthday = code.length() == 18 ? parseDate(code.substring(6, 14)) : null;
        if (name.isEmpty() || birthday == null || !code.substring(0, 17).matches("\\d{17}")
                || code.charAt(17) != idCheckCharacter(code)) {
            res.v2error(ERR_IDENTITY_INVALID, "identity information invalid");
            return;
        }
        int age = age(birthday);
        markIdentified(user, age);
        res.v2ok(StandInServer.obj("is_rn", true, "is_adult", age >= 18, "age_level", ageLevel(age)));
    }

    /** Vietnam check: name, birthday and identity_date (yyyyMMdd), identity_code, email, phone. */
    private static void vietnamRealName(StandInServer server, StandInServer.Request req, StandInServer.Response res) {
        StandInServer.Users.User user = req.user(server);
        if (user == null) {
            res.v2error(ERR_TOKEN, "app_uid or app_token invalid");
            return;
        }
        String name = req.param("name", "").trim();
        String code = req.param("identity_code", "").trim();
        Date birthday = parseDate(req.param("birthday", ""));
        String issued = req.param("identity_date", "");
        Date issueDate = issued.isEmpty() ? null : parseDate(issued);
        String email = req.param("identity_email", "").trim();
        String phone = req.param("identity_phone", "").trim();
        boolean valid = !name.isEmpty()
                && code.matches("\\d{9}|\\d{12}")
                && birthday != null
                && (issued.isEmpty() || (issueDate != null && !issueDate.before(birthday)))
                && (email.isEmpty() || email.contains("@"))
                && (phone.isEmpty() || phone.matches("\\d+"));
        if (!valid) {
            res.v2error(ERR_IDENTITY_INVALID, "identity information invalid");
            return;
        }
        markIdentified(user, age(birthday));
        user.fields.put("rn_email", email);
        user.fields.put("rn_phone", phone);
        res.v2ok(StandInServer.obj("result", "success"));
    }

    private static void markIdentified(StandInServer.Users.User user, int age) {
        user.fields.put("identified", "1");
        user.fields.put("age", String.valueOf(age));
    }

    private static char idCheckCharacter(String code) {
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (code.charAt(i) - '0') * ID_WEIGHTS[i];
        }
        return ID_CHECKS.charAt(sum % 11);
    }

    /** yyyyMMdd, not in the future and not before 1900; else null. */
    private static Date parseDate(String yyyyMMdd) {
        if (yyyyMMdd == null || !yyyyMMdd.matches("\\d{8}")) {
            return null;
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.ROOT);
        format.setLenient(false);
        try {
            Date date = format.parse(yyyyMMdd);
            boolean inRange = !date.after(new Date()) && Integer.parseInt(yyyyMMdd.substring(0, 4)) >= 1900;
            return inRange ? date : null;
        } catch (ParseException e) {
            return null;
        }
    }

    private static int age(Date birthday) {
        Calendar born = Calendar.getInstance();
        born.setTime(birthday);
        Calendar now = Calendar.getInstance();
        int age = now.get(Calendar.YEAR) - born.get(Calendar.YEAR);
        if (now.get(Calendar.MONTH) < born.get(Calendar.MONTH) || (now.get(Calendar.MONTH) == born.get(Calendar.MONTH)
                && now.get(Calendar.DAY_OF_MONTH) < born.get(Calendar.DAY_OF_MONTH))) {
            age--;
        }
        return age;
    }

    /** 1 under 8, 2 from 8 to 15, 3 from 16 to 17, 4 adult. */
    private static int ageLevel(int age) {
        return age < 8 ? 1 : age < 16 ? 2 : age < 18 ? 3 : 4;
    }

    // ---------------------------------------------------------------- heartbeat

    private static void heartBeat(StandInServer server, StandInServer.Request req, StandInServer.Response res) {
        StandInServer.Users.User user = req.user(server);
        if (user == null) {
            res.v2error(ERR_TOKEN, "app_uid or app_token invalid");
            return;
        }
        Map<Long, Long> firstBeat = server.shared("compliance.firstBeat", ConcurrentHashMap::new);
        long now = System.currentTimeMillis();
        long played = now - firstBeat.computeIfAbsent(user.uid, k -> now);
        boolean identified = "1".equals(user.fields.get("identified"));
        int age = identified ? Integer.parseInt(user.fields.getOrDefault("age", "18")) : -1;
        String onlineLimit = "normal";
        if (!identified && isGuest(user)) {
            if (played >= (Long) server.store().getOrDefault("compliance.guestLimit", 60 * MINUTE)) {
                onlineLimit = "guest_timeout";
            }
        } else if (identified && age < 18) {
            if (Boolean.TRUE.equals(server.store().get("compliance.minorsForbidden"))) {
                onlineLimit = "children_forbidden";
            } else if (played >= (Long) server.store().getOrDefault("compliance.minorLimit", 90 * MINUTE)) {
                onlineLimit = "children_timeout";
            }
        }
        int ageLimit = identified && age < 8 ? 1 : 0;
        res.v2ok(StandInServer.obj("online_limit", onlineLimit, "age_limit", ageLimit,
                "play_time", played / 1000));
    }

    /** A quick-login account with no email, phone, third-party or Play Games account bound. */
    private static boolean isGuest(StandInServer.Users.User user) {
        if (!user.fields.containsKey("guest_device")) {
            return false;
        }
        for (String key : user.fields.keySet()) {
            if (key.equals("email") || key.equals("phone") || key.equals("pgs") || key.startsWith("third:")) {
                return false;
            }
        }
        return true;
    }
}
