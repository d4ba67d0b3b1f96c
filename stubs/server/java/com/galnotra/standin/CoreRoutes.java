// Stand-in routes of the config server (ParkWay <env>.json and <env>_report.json) and the IP echo; apps are registered by the run.
package com.galnotra.standin;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * ParkWay config: a run registers its app for an env with {@link #registerApp}; the server then
 * answers {@code /park/parkway/<env>.json} and {@code /park/parkway/<env>_report.json} from that
 * registration (404 for an env nobody registered). Every host in the config is this server.
 * The returned objects are live: a route class or test may change them (e.g. a feature switch)
 * and the next fetch carries the change.
 */
public class CoreRoutes {

    public static final String PARKWAY_PREFIX = "/park/parkway/";
    public static final String REPORT_SUFFIX = "_report";

    /** The feature switches of a new app, all off except those listed in {@link #SWITCHES_ON}. */
    public static final String[] SWITCHES = {
            "show_protocol_before_register", "login_lilith", "login_quick", "login_mobile", "login_qrcode",
            "login_qq", "login_twitter", "login_wechat", "login_weibo", "login_google",
            "login_google_play_games_services", "login_tiktok", "login_steam", "login_facebook",
            "show_farlight", "hide_logo", "show_origin", "show_lilith_element", "show_ori_protocol",
            "show_protocol_en", "daike_email", "is_stop_report_sls_cp", "p_huawei", "p_wechat", "p_ali",
            "sdk_sls", "game_sls_report", "is_debug", "is_audit", "p_google", "diagnose_network",
            "show_vip_entrance", "p_mycard", "show_vip", "is_vietnam", "login_auto",
            "show_term_view_by_server", "is_vest", "show_banana_dog", "is_force_bind_or_realname",
            "visitors_scan_code_and_authorize_login", "report_adjust", "report_adjust_india",
            "report_apps_flyer", "report_gdt", "report_adwords", "report_kuaishou", "report_toutiao",
            "report_firebase", "report_facebook", "report_play_phone", "report_baidu",
            "hide_cancel_account", "show_login_exit_sec_confirm", "alipay_agreement_sign", "is_vietnam_pb",
            "login_longtu",
    };
    public static final String[] SWITCHES_ON = {"login_lilith", "login_quick", "login_auto", "p_google", "game_sls_report"};

    /** A registered app: its ParkWay config and report config. */
    public static class App {
        public final String env;
        public final JSONObject config;
        public final JSONObject report;

        App(String env, JSONObject config, JSONObject report) {
            this.env = env;
            this.config = config;
            this.report = report;
        }

        public String appId() {
            return config.optJSONObject("app_info").optString("app_id");
        }

        public String gameId() {
            return config.optJSONObject("app_info").optString("game_id");
        }

        /** Sets a feature switch (1 on, 0 off). */
        public App setSwitch(String name, int value) {
            try {
                config.getJSONObject("feature_switch").put(name, value);
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            return this;
        }
    }

    public static void register(StandInServer server) {
        server.route(PARKWAY_PREFIX + "*", (req, res) -> {
            String name = req.path.substring(PARKWAY_PREFIX.length());
            if (!name.endsWith(".json")) {
                res.status(404).v1error(404, "not found");
                return;
            }
            name = name.substring(0, name.length() - ".json".length());
            boolean report = name.endsWith(REPORT_SUFFIX);
            String env = report ? name.substring(0, name.length() - REPORT_SUFFIX.length()) : name;
            App app = apps(server).get(env);
            if (app == null) {
                res.status(404).v1error(404, "no app registered for env " + env);
                return;
            }
            res.json(report ? app.report : app.config);
        });
        // The caller's IP address as this server sees it (IPv6 probe, base_url.park_ipv6).
        server.route("/api/myip", (req, res) -> res.v2ok(StandInServer.obj("ip", req.remoteAddress)));
    }

    @SuppressWarnings("unchecked")
    public static Map<String, App> apps(StandInServer server) {
        return server.shared("core.apps", ConcurrentHashMap::new);
    }

    public static App app(StandInServer server, String env) {
        return apps(server).get(env);
    }

    /**
     * Registers (or replaces) the app of env: a new app id and game id (also its captcha app id), the given package name,
     * every base URL pointing at this server, switches off but {@link #SWITCHES_ON}, log level 2 (traces), an Adjust app token, and a report
     * config that maps the events "login" and "purchase" for Adjust and AppsFlyer, and "tutorial" for AppsFlyer only.
     */
    public static App registerApp(StandInServer server, String env, String packName) {
        AtomicInteger ids = server.shared("core.nextAppId", () -> new AtomicInteger(1001));
        int id = ids.getAndIncrement();
        String base = server.getBaseUrl();
        try {
            JSONObject switches = new JSONObject();
            for (String s : SWITCHES) {
                switches.put(s, 0);
            }
            for (String s : SWITCHES_ON) {
                switches.put(s, 1);
            }
            JSONObject config = StandInServer.obj(
                    "app_info", StandInServer.obj("app_id", String.valueOf(id), "game_id", String.valueOf(id)),
                    "pack_info", StandInServer.obj("pack_name", packName, "channel_id", String.valueOf(id),
                            "main_pack_upgrade_url", "", "distribution_pack_upgrade_url", ""),
                    "meta_info", StandInServer.obj("environment", env),
                    "base_url", StandInServer.obj(
                            "sdk", base,
                            "sdk_server_list", StandInServer.arr(base),
                            "park_ipv6", base,
                            "park_captcha", base,
                            "diagnose", base,
                            "qrcode_login", base,
                            "file_upload", base + "/",
                            "device_score", base + "/"),
                    "feature_switch", switches,
                    "user_agreement", StandInServer.obj(
                            "term_url", base + "/user_agreement/term.html",
                            "privacy_url", base + "/user_agreement/privacy.html",
                            "user_rule_url", base + "/user_agreement/user_rule.html",
                            "childsafety_url", base + "/user_agreement/childsafety.html",
                            "personal_info_url", base + "/user_agreement/personal_info.html",
                            "third_share_info_url", base + "/user_agreement/third_share_info.html",
                            "privacy_outline_url", base + "/user_agreement/privacy_outline.html"),
                    "vip_service", StandInServer.obj("api", base, "web", base + "/vip/"),
                    "captcha", StandInServer.obj("app_id", String.valueOf(id)),
                    "sls_log", StandInServer.obj("log_level", "2"),
                    "adjust", StandInServer.obj("app_token", token(server)),
                    "report", StandInServer.obj("report_trac", 0));
            JSONObject report = StandInServer.obj(
                    "adjust", StandInServer.obj(
                            "login", StandInServer.obj("alias", "login", "token", token(server)),
                            "purchase", StandInServer.obj("alias", "purchase", "token", token(server))),
                    "appsflyer", StandInServer.obj("login", "af_login", "purchase", "af_purchase", "tutorial", "af_tutorial"));
            App app = new App(env, config, report);
            apps(server).put(env, app);
            return app;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A six-letter event token, as the attribution services hand out. */
    private static String token(StandInServer server) {
        return server.users().newToken().substring(0, 6);
    }
}
