// Stand-in route of the log service's credentials request (SlsHttpClient): answers the fields of SLSCallbackInfo.
package com.galnotra.standin;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * {@code POST /api/park/sdk/sls/token}. Before login the app signs its parameters (MD5 of app_id,
 * channel_id, lang, nonce_str, os_type, version sorted by name as name=value joined with '&'); after
 * login app_uid and app_token name an account of this server. The app_id must be a registered app
 * (its env_id's, else any). The answer carries fresh credentials (kept in {@link #issued}) and the
 * app's projects and logstores.
 */
public class ReportRoutes {

    public static final String SLS_TOKEN_PATH = "/api/park/sdk/sls/token";
    static final String[] SIGNED = {"app_id", "channel_id", "lang", "nonce_str", "os_type", "version"};

    /** The credentials handed out, oldest first. */
    public static List<JSONObject> issued(StandInServer server) {
        return server.shared("report.slsCredentials", () -> Collections.synchronizedList(new ArrayList<>()));
    }

    public static void register(StandInServer server) {
        server.route(SLS_TOKEN_PATH, (req, res) -> {
            CoreRoutes.App app = findApp(server, req.param("env_id"), req.param("app_id"));
            if (app == null) {
                res.v2error(404, "unknown app_id " + req.param("app_id"));
                return;
            }
            if (req.has("app_uid") || req.has("app_token")) {
                if (req.user(server) == null) {
                    res.v2error(401, "app_uid or app_token invalid");
                    return;
                }
            } else if (!sign(req.params).equalsIgnoreCase(req.param("sign", ""))) {
                res.v2error(403, "sign mismatch");
                return;
            }
            String appId = app.appId();
            String gameId = app.gameId();
            String endpoint = server.getBaseUrl();
            JSONObject credentials = StandInServer.obj(
                    "accessKeyId", "STS." + server.users().newToken().substring(0, 16),
                    "accessKeySecret", server.users().newToken(),
                    "securityToken", server.users().newToken() + server.users().newToken(),
                    "endpoint", endpoint,
                    "expedite_endpoint", endpoint,
                    "project", "park-sdk-" + appId,
                    "logstore", "sdk-log",
                    "dgc_project_name", "park-diagnose-" + appId,
                    "dgc_log_store_name", "diagnose-log",
                    "sdk_error_logstore", "sdk-error-log",
                    "project_game", "park-game-" + gameId,
                    "logstore_game", "game-log");
            issued(server).add(credentials);
            res.v2ok(credentials);
        });
    }

    private static CoreRoutes.App findApp(StandInServer server, String env, String appId) {
        if (appId == null) {
            return null;
        }
        CoreRoutes.App app = env == null ? null : CoreRoutes.app(server, env);
        if (app != null && appId.equals(app.appId())) {
            return app;
        }
        for (CoreRoutes.App other : CoreRoutes.apps(server).values()) {
            if (appId.equals(other.appId())) {
                return other;
            }
        }
        return null;
    }

    static String sign(Map<String, String> params) throws Exception {
        Map<String, String> sorted = new TreeMap<>();
        for (String key : SIGNED) {
            String value = params.get(key);
            sorted.put(key, value == null ? "" : value);
        }
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> e : sorted.entrySet()) {
            if (text.length() > 0) {
                text.append('&');
            }
            text.append(e.getKey()).append('=').append(e.getValue());
        }
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.toString().getBytes(StandardCharsets.UTF_8));
        StringBuilder hex = new StringBuilder();
        for (byte b : digest) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }
}
