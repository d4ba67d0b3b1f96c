// Stand-in routes of the game-kit servers: custom key-value data, LAB query, mobile score, device score and file upload (FAU).
package com.galnotra.standin;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * Answers from each request and what the server keeps:
 * <ul>
 * <li>custom kv: a value saved (POST key/value) for an app and user is the value loaded (GET with
 * key);</li>
 * <li>LAB: the signature must match the access key's secret; the lab data names the parameter,
 * the attributes sent and a group ("A" or "B") fixed by apikey and param_key;</li>
 * <li>mobile score and device score: computed from the soc, gpu and board names sent (the same
 * device always gets the same score);</li>
 * <li>FAU: upload_url gives an upload address and form fields for a known uid; the multipart POST
 * there stores the file, which the cdn address then serves (the server keeps request bodies as
 * text, so a binary file's bytes are its UTF-8 text).</li>
 * </ul>
 */
public class GameKitRoutes {

    public static final String CUSTOM_KV = "/api/park/sdk/kvserver/user/customkv";
    public static final String LAB_QUERY = "/api/park/sdk/lab/query";
    public static final String MOBILE_SCORE = "/v2/api/sdk/mobile_soc";
    public static final String DEVICE_SCORE = "/device_score/api/v1/android_score";
    public static final String FAU_UPLOAD_URL = "/fau/v1/upload_url";
    public static final String FAU_UPLOAD = "/fau/v1/upload/";
    public static final String FAU_CDN = "/fau/cdn/";

    public static final int ERR_PARAMS = 1001;
    public static final int ERR_TOKEN = 11404;
    public static final int ERR_SIGNATURE = 10403;

    /** The LAB access keys issued to the SDK and their secrets. */
    private static final Map<String, String> LAB_SECRETS = new LinkedHashMap<>();

    static {
        LAB_SECRETS.put("YOUR_ACCESS_KEY_DEBUG", "YOUR_ACCESS_SECRET_DEBUG");
        LAB_SECRETS.put("YOUR_ACCESS_KEY_RELEASE", "YOUR_ACCESS_SECRET_RELEASE");
    }

    public static void register(StandInServer server) {
        server.route(CUSTOM_KV, (req, res) -> customKv(server, req, res));
        server.route(LAB_QUERY, (req, res) -> labQuery(req, res));
        server.route(MOBILE_SCORE, (req, res) -> mobileScore(req, res));
        server.route(DEVICE_SCORE, (req, res) -> deviceScore(req, res));
        server.route(FAU_UPLOAD_URL, (req, res) -> fauUploadUrl(server, req, res));
        server.route(FAU_UPLOAD + "*", (req, res) -> fauUpload(server, req, res));
        server.route(FAU_CDN + "*", (req, res) -> {
            Upload upload = uploads(server).get(req.path.substring(FAU_CDN.length()));
            if (upload == null || upload.content == null) {
                res.status(404).v1error(404, "no such file");
            } else {
                res.body("application/octet-stream", upload.content);
            }
        });
    }

    // ---------------------------------------------------------------- custom kv

    private static void customKv(StandInServer server, StandInServer.Request req, StandInServer.Response res) {
        StandInServer.Users.User user = req.user(server);
        String key = req.param("key");
        if (user == null) {
            res.status(401).v2error(ERR_TOKEN, "app_uid or app_token invalid");
            return;
        }
        if (key == null || key.isEmpty()) {
            res.status(400).v2error(ERR_PARAMS, "key missing");
            return;
        }
        Map<String, String> values = server.shared("gamekit.customKv", ConcurrentHashMap::new);
        String slot = req.param("app_id", "") + "/" + user.uid + "/" + key;
        if ("GET".equals(req.method)) {
            res.v2ok(StandInServer.obj("key", key, "value", values.getOrDefault(slot, "")));
        } else {
            values.put(slot, req.param("value", ""));
            res.v2ok(StandInServer.obj("key", key));
        }
    }

    // ---------------------------------------------------------------- LAB

    private static void labQuery(StandInServer.Request req, StandInServer.Response res) throws Exception {
        String accessKey = req.param("access_key", "");
        String apikey = req.param("apikey");
        String attributes = req.param("attributes");
        String paramKey = req.param("param_key");
        String secret = LAB_SECRETS.get(accessKey);
        String expected = secret == null ? null : md5("access_key=" + accessKey + "apikey=" + apikey
                + "attributes=" + attributes + "param_key=" + paramKey + secret);
        String signature = req.queryParams.getOrDefault("signature", req.param("sign", ""));
        if (expected == null || !expected.equalsIgnoreCase(signature)) {
            res.v2(ERR_SIGNATURE, "signature mismatch",
                    StandInServer.obj("success", false, "message", "signature mismatch", "lab_data", ""));
            return;
        }
        String group = (md5(apikey + "/" + paramKey).charAt(0) % 2 == 0) ? "A" : "B";
        JSONObject labData = StandInServer.obj("param_key", paramKey, "group", group,
                "attributes", attributes == null ? "" : attributes);
        res.v2ok(StandInServer.obj("success", true, "message", "", "lab_data", labData.toString()));
    }

    // ---------------------------------------------------------------- scores

    private static void mobileScore(StandInServer.Request req, StandInServer.Response res) throws Exception {
        String soc = req.param("soc_model", "");
        String gpu = req.param("gpu_model", "");
        String model = req.param("device_model", "");
        int seed = score(soc + "/" + gpu);
        JSONObject item = StandInServer.obj(
                "match_result", soc.isEmpty() && gpu.isEmpty() ? "unmatched" : "matched",
                "soc_model", soc,
                "gpu_model", gpu,
                "device_model", model,
                "cpu_core", 4 + seed % 5,
                "cpu_freq_ghz", 1.5 + (seed % 16) / 10.0,
                "gpu_freq_mhz", 500 + seed % 500,
                "gpu_gflops", 100.0 + seed % 900,
                "mb_geekbench", 400.0 + seed * 2 % 1600,
                "android_opengl_ver", "3.2",
                "android_vulkan_ver", "1.1");
        res.v2ok(StandInServer.obj("list", StandInServer.arr(item)));
    }

    private static void deviceScore(StandInServer.Request req, StandInServer.Response res) {
        String key = req.param("board_platform", "") + "/" + req.param("hardware", "") + "/"
                + req.param("product_board", "") + "/" + req.param("gpu_model", "");
        int score = 40 + score(key) % 61;
        String level = score >= 80 ? "high" : score >= 60 ? "mid" : "low";
        res.json(StandInServer.obj("code", 0, "msg", "ok", "data", StandInServer.obj(
                "score", score, "level", level,
                "product_board", req.param("product_board", ""),
                "hardware", req.param("hardware", ""),
                "gpu_model", req.param("gpu_model", ""))));
    }

    /** A stable number 0..999 from a name. */
    private static int score(String name) {
        return Math.abs(name.hashCode() % 1000);
    }

    // ---------------------------------------------------------------- FAU

    /** An upload slot: its token and, once uploaded, its bytes. */
    public static class Upload {
        public final long uid;
        public final String token;
        public volatile byte[] content;
        public volatile String fileName;

        Upload(long uid, String token) {
            this.uid = uid;
            this.token = token;
        }
    }

    public static Map<String, Upload> uploads(StandInServer server) {
        return server.shared("gamekit.uploads", ConcurrentHashMap::new);
    }

    private static void fauUploadUrl(StandInServer server, StandInServer.Request req, StandInServer.Response res) {
        long uid = req.longParam("uid", -1);
        String file = req.param("file", "");
        if (server.users().get(uid) == null || file.isEmpty()) {
            res.json(StandInServer.obj("code", ERR_PARAMS, "msg", "uid or file invalid", "data", new JSONObject()));
            return;
        }
        String key = uid + "/" + file + "-" + UUID.randomUUID().toString().substring(0, 8);
        Upload upload = new Upload(uid, server.users().newToken());
        uploads(server).put(key, upload);
        String base = server.getBaseUrl();
        res.json(StandInServer.obj("code", 0, "msg", "ok", "data", StandInServer.obj(
                "url", base + FAU_UPLOAD + key,
                "cdn", base + FAU_CDN + key,
                "fields", StandInServer.obj("key", key, "token", upload.token))));
    }

    private static void fauUpload(StandInServer server, StandInServer.Request req, StandInServer.Response res) {
        String key = req.path.substring(FAU_UPLOAD.length());
        Upload upload = uploads(server).get(key);
        Map<String, String> fields = new LinkedHashMap<>();
        Map<String, String> file = new LinkedHashMap<>();
        req.multipart(fields, file);
        if (upload == null || !upload.token.equals(fields.get("token")) || !key.equals(fields.get("key"))) {
            res.status(403).v1error(403, "upload not allowed");
            return;
        }
        if (!file.containsKey("content")) {
            res.status(400).v1error(400, "file missing");
            return;
        }
        upload.content = file.get("content").getBytes(StandardCharsets.UTF_8);
        upload.fileName = file.get("filename");
        res.status(204);
    }

    private static String md5(String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        StringBuilder sb = new StringBuilder();
        for (byte x : digest) {
            sb.append(String.format("%02x", x));
        }
        return sb.toString();
    }
}
