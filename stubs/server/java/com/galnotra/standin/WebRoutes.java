// Stand-in routes of the web screens' servers: VIP red point and page, captcha checks, share link, scan-login confirm, and the customer-service (PSP) server.
package com.galnotra.standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Paths the web screens call. Users are the server's own ({@link StandInServer.Users}); state is
 * kept in the server's store under "web.*". Helpers for runs and tests: {@link #vip} (gifts of a
 * user), {@link #createQrCode} (what a PC login page would show), {@link #notify} (a reply from
 * customer service).
 */
public class WebRoutes {

    public static final String VIP_RED_POINT = "/public/v1/vip/red_point";
    public static final String VIP_PAGE = "/vip/";
    public static final String CAPTCHA_VALIDATE = "/api/toc/validate";
    public static final String CAPTCHA_SERVICE = "/v2/api/sdk/account/captcha";
    public static final String SHARE_LINK = "/sharelink";
    public static final String SHARE_PAGE = "/share/";
    public static final String SCAN_PAGE = "/scanlogin/confirm";
    public static final String SCAN_CREATE = "/scanlogin/api/create";
    public static final String SCAN_CONFIRM = "/scanlogin/api/confirm";
    public static final String SCAN_STATUS = "/scanlogin/api/status";
    public static final String PSP_PAGE = "/psp/index.html";
    public static final String PSP_RED_POINT = "/psp/v1/red_point";
    public static final String PSP_TICKET = "/psp/v1/ticket";
    public static final String PSP_UPLOAD = "/psp/v1/upload";
    public static final String PSP_FILES = "/psp/files/";

    /** The VIP state of one user. */
    public static class Vip {
        public volatile boolean enabled = true;
        public volatile int gifts;
        public volatile String notifyText = "";
    }

    /** A QR code shown by a PC login page and, once confirmed, the user who confirmed it. */
    public static class QrCode {
        public final String code;
        public volatile Long confirmedUid;
        public volatile String issuedToken;

        QrCode(String code) {
            this.code = code;
        }
    }

    /** A customer-service notification for a user. */
    public static class Notification {
        public final String id;
        public final int type;
        public final String text;
        public volatile boolean delivered;

        Notification(String id, int type, String text) {
            this.id = id;
            this.type = type;
            this.text = text;
        }
    }

    public static void register(StandInServer server) {
        // ---- VIP: red point (v1 layout) and the page
        server.route(VIP_RED_POINT, (req, res) -> {
            StandInServer.Users.User user = req.user(server);
            if (user == null) {
                res.v1error(11404, "app_uid or app_token invalid");
                return;
            }
            Vip vip = vip(server, user.uid);
            res.v1(StandInServer.obj("result", "success", "enabled", vip.enabled ? 1 : 0,
                    "gift_count", vip.gifts, "notify_text", vip.notifyText));
        });
        server.route(VIP_PAGE + "*", (req, res) -> res.html(page("VIP",
                "<p>Role " + esc(req.param("role_name", "")) + " on " + esc(req.param("server_name", "")) + "</p>"
                        + "<a href=\"jsbridge://lilith_vip_close\">Close</a>")));

        // ---- captcha: the game's check (v1, data.captcha_id) and the SDK's service check (v2)
        server.route(CAPTCHA_VALIDATE, (req, res) -> {
            if (!useTicket(server, req.param("captcha_ticket"), req.param("captcha_randstr"))) {
                res.v1error(10990104, "captcha ticket invalid");
                return;
            }
            String captchaId = UUID.randomUUID().toString();
            res.json(StandInServer.obj("data", StandInServer.obj("captcha_id", captchaId)));
        });
        server.route(CAPTCHA_SERVICE, (req, res) -> {
            if (!useTicket(server, req.param("captcha_ticket"), req.param("captcha_randstr"))) {
                res.v2error(10990104, "captcha ticket invalid");
                return;
            }
            JSONObject notify = StandInServer.obj("captcha_type", req.param("captcha_type", ""),
                    "notify_url", req.param("notify_url", ""), "context", req.param("ext", ""));
            res.v2ok(StandInServer.obj("token", server.users().newToken(), "notify_result", notify.toString()));
        });

        // ---- share link (GM host) and its landing page
        server.route(SHARE_LINK, (req, res) -> {
            String pool = req.param("pool_id", "");
            if (pool.isEmpty()) {
                res.json(StandInServer.obj("msg", "pool_id missing", "data", new JSONArray()));
                return;
            }
            Map<String, String> links = server.shared("web.shareLinks", ConcurrentHashMap::new);
            String link = links.computeIfAbsent(pool, p -> server.getBaseUrl() + SHARE_PAGE + p + "?code="
                    + server.users().newToken().substring(0, 8));
            res.json(StandInServer.obj("msg", "success", "data", StandInServer.arr(link)));
        });
        server.route(SHARE_PAGE + "*", (req, res) -> res.html(page("Join",
                "<p>Invitation to app " + esc(req.path.substring(SHARE_PAGE.length())) + "</p>")));

        // ---- scan login: a PC page makes a QR code, the phone confirms it, the PC reads the result
        server.route(SCAN_CREATE, (req, res) -> res.v2ok(StandInServer.obj("qr_code", createQrCode(server).code)));
        StandInServer.Handler scanPage = (req, res) -> {
            QrCode qr = qrCodes(server).get(req.param("qrCode", ""));
            String body = qr == null
                    ? "<p>This QR code is unknown or expired.</p>"
                    : "<p>Log in as " + esc(req.param("nickName", "")) + " on the other device?</p>"
                    + "<form method=\"post\" action=\"" + SCAN_CONFIRM + "\">"
                    + hidden("qrCode", req.param("qrCode", "")) + hidden("appUid", req.param("appUid", ""))
                    + hidden("appToken", req.param("appToken", "")) + "<button type=\"submit\">Confirm</button></form>";
            res.html(page("Confirm login", body));
        };
        server.route(SCAN_PAGE, scanPage);
        // the config's qrcode_login may be the bare host: its page is then the root
        server.route("/", scanPage);
        server.route(SCAN_CONFIRM, (req, res) -> {
            QrCode qr = qrCodes(server).get(req.param("qrCode", ""));
            StandInServer.Users.User user = server.users().check(req.param("appUid"), req.param("appToken"));
            if (qr == null) {
                res.v2error(11501, "qr code unknown");
            } else if (user == null) {
                res.v2error(11404, "appUid or appToken invalid");
            } else if (qr.confirmedUid != null) {
                res.v2error(11502, "qr code already used");
            } else {
                qr.confirmedUid = user.uid;
                qr.issuedToken = server.users().newToken();
                res.v2ok(StandInServer.obj("app_uid", user.uid));
            }
        });
        server.route(SCAN_STATUS, (req, res) -> {
            QrCode qr = qrCodes(server).get(req.param("qr_code", ""));
            if (qr == null) {
                res.v2error(11501, "qr code unknown");
            } else if (qr.confirmedUid == null) {
                res.v2ok(StandInServer.obj("confirmed", false));
            } else {
                res.v2ok(StandInServer.obj("confirmed", true, "app_uid", qr.confirmedUid, "login_token", qr.issuedToken));
            }
        });

        // ---- customer service (PSP): page, notifications, questions, uploads
        server.route(PSP_PAGE, (req, res) -> res.html(page("Customer service",
                "<p>Customer service for app " + esc(req.param("app_id", "")) + ", user " + esc(req.param("app_uid", ""))
                        + " (" + esc(req.param("locale", "")) + ")</p>")));
        server.route(PSP_RED_POINT, (req, res) -> {
            StandInServer.Users.User user = req.user(server);
            if (user == null) {
                res.json(pspBody(11404, "app_uid or app_token invalid", null));
                return;
            }
            JSONArray list = new JSONArray();
            for (Notification n : notifications(server, user.uid)) {
                synchronized (n) {
                    if (!n.delivered) {
                        n.delivered = true;
                        list.put(StandInServer.obj("id", n.id, "type", n.type, "text", n.text));
                    }
                }
            }
            res.json(pspBody(0, "ok", StandInServer.obj("notifications", list)));
        });
        server.route(PSP_TICKET, (req, res) -> {
            StandInServer.Users.User user = req.user(server);
            if (user == null) {
                res.json(pspBody(11404, "app_uid or app_token invalid", null));
                return;
            }
            String content = req.param("content", "");
            if (content.isEmpty()) {
                res.json(pspBody(1001, "content missing", null));
                return;
            }
            // customer service answers at once: a reply notification (type 1)
            Notification n = notify(server, user.uid, 1, "Re: " + content);
            res.json(pspBody(0, "ok", StandInServer.obj("ticket_id", n.id)));
        });
        server.route(PSP_UPLOAD, (req, res) -> {
            Map<String, String> fields = new LinkedHashMap<>();
            Map<String, String> file = new LinkedHashMap<>();
            req.multipart(fields, file);
            StandInServer.Users.User user = server.users().check(fields.get("app_uid"), fields.get("app_token"));
            if (user == null) {
                res.json(pspBody(11404, "app_uid or app_token invalid", null));
                return;
            }
            if (!file.containsKey("content")) {
                res.json(pspBody(1001, "file missing", null));
                return;
            }
            // the request body is kept as text by the server, so a binary file's bytes are its UTF-8 text
            byte[] bytes = file.get("content").getBytes(StandardCharsets.UTF_8);
            Map<String, byte[]> files = server.shared("web.pspFiles", ConcurrentHashMap::new);
            String id = UUID.randomUUID() + "_" + file.getOrDefault("filename", "file");
            files.put(id, bytes);
            res.json(pspBody(0, "ok", StandInServer.obj("url", server.getBaseUrl() + PSP_FILES + id,
                    "size", bytes.length, "path", fields.getOrDefault("path", ""))));
        });
        server.route(PSP_FILES + "*", (req, res) -> {
            Map<String, byte[]> files = server.shared("web.pspFiles", ConcurrentHashMap::new);
            byte[] bytes = files.get(req.path.substring(PSP_FILES.length()));
            if (bytes == null) {
                res.status(404).v1error(404, "no such file");
            } else {
                res.body("application/octet-stream", bytes);
            }
        });
    }

    // ---------------------------------------------------------------- state

    public static Vip vip(StandInServer server, long uid) {
        Map<Long, Vip> vips = server.shared("web.vip", ConcurrentHashMap::new);
        return vips.computeIfAbsent(uid, u -> new Vip());
    }

    public static Map<String, QrCode> qrCodes(StandInServer server) {
        return server.shared("web.qrCodes", ConcurrentHashMap::new);
    }

    /** A new QR code, as a PC login page would show it. */
    public static QrCode createQrCode(StandInServer server) {
        QrCode qr = new QrCode("qr-" + server.users().newToken());
        qrCodes(server).put(qr.code, qr);
        return qr;
    }

    public static List<Notification> notifications(StandInServer server, long uid) {
        Map<Long, List<Notification>> all = server.shared("web.pspNotifications", ConcurrentHashMap::new);
        return all.computeIfAbsent(uid, u -> java.util.Collections.synchronizedList(new ArrayList<>()));
    }

    /** Adds a customer-service notification for uid; the next red-point request hands it out. */
    public static Notification notify(StandInServer server, long uid, int type, String text) {
        AtomicInteger ids = server.shared("web.pspNextId", () -> new AtomicInteger(1));
        Notification n = new Notification("n" + ids.getAndIncrement(), type, text);
        notifications(server, uid).add(n);
        return n;
    }

    /**
     * A captcha ticket is {@code appId + "." + sha256hex(appId + ":" + randstr)} and is good once.
     */
    static boolean useTicket(StandInServer server, String ticket, String randstr) {
        if (ticket == null || randstr == null || randstr.isEmpty()) {
            return false;
        }
        int dot = ticket.lastIndexOf('.');
        if (dot <= 0) {
            return false;
        }
        String appId = ticket.substring(0, dot);
        if (!ticket.equals(appId + "." + sha256(appId + ":" + randstr))) {
            return false;
        }
        Map<String, Boolean> used = server.shared("web.usedTickets", ConcurrentHashMap::new);
        return used.putIfAbsent(ticket, Boolean.TRUE) == null;
    }

    // ---------------------------------------------------------------- helpers

    private static JSONObject pspBody(int code, String msg, JSONObject data) {
        JSONObject o = StandInServer.obj("code", code, "msg", msg);
        if (data != null) {
            try {
                o.put("data", data);
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        return o;
    }

    private static String page(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head><body><h1>"
                + esc(title) + "</h1>" + body + "</body></html>";
    }

    private static String hidden(String name, String value) {
        return "<input type=\"hidden\" name=\"" + esc(name) + "\" value=\"" + esc(value) + "\">";
    }

    private static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String sha256(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte x : MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", x));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
