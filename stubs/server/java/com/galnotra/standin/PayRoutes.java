// Stand-in server routes of the pay area: Google Play order apply / purchase confirm / type confirm, points pay, charge limit, scan-to-pay orders and the payment agreement.
package com.galnotra.standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Pay paths, answered from each request's data and the orders this server keeps. Users are the
 * server's accounts (app_uid + app_token); their fields "rest_points" (points balance),
 * "age_level" (1 under 8, 2 from 8 to 16, 3 from 16 to 18, else adult), "pay_month_total" (what
 * they paid this month, in the smallest unit) and "pay_agreement" (0 unsigned, 1 signed,
 * 2 cancelled) are read and kept here; a test may set them.
 * <ul>
 * <li>order/apply: a Lilith order for product_id with its price (total_fee, micro units) and currency.</li>
 * <li>order/google_purchase: each entry's Play purchase (sign_data, sign) is checked against its
 * order: no signature 13022, a purchase not in state purchased 13023; store_status 0 when the
 * purchase is of the order's product (delivered), else 1.</li>
 * <li>order/google_confirm: an unfinished purchase's order (from the purchase's obfuscated
 * profile id or its Play order id): confirm_status 0 with the order; without one, a gift card
 * ("gift") or, for a product id ending in ".rew", a points-mall product ("rew").</li>
 * </ul>
 */
public final class PayRoutes {

    public static final int ERR_TOKEN = 11404;
    public static final int ERR_PARAMS = 10021002;
    public static final int ERR_SIGN = 13022;
    public static final int ERR_PURCHASE_STATE = 13023;
    public static final int ERR_POINTS = -50;

    private static final AtomicLong NEXT_ID = new AtomicLong(System.currentTimeMillis() % 1000000 * 1000);

    private PayRoutes() {
    }

    public static void register(StandInServer server) {
        server.route("/v2/api/sdk/pay/order/apply", (req, res) -> orderApply(server, req, res));
        server.route("/v2/api/sdk/pay/order/google_purchase", (req, res) -> googlePurchase(server, req, res));
        server.route("/v2/api/sdk/pay/order/google_confirm", (req, res) -> googleConfirm(server, req, res));
        server.route("/v2/api/sdk/pay/consume_lilith_points", (req, res) -> consumePoints(req, res, server));
        server.route("/v2/api/sdk/account/check_charge_limit", (req, res) -> checkChargeLimit(server, req, res));
        server.route("/v2/api/sdk/pay/precreate", (req, res) -> precreate(server, req, res));
        server.route("/v2/api/sdk/pay/query_status", (req, res) -> queryStatus(server, req, res));
        server.route("/v2/api/sdk/pay/agreement/query", (req, res) -> agreement(server, req, res, "query"));
        server.route("/v2/api/sdk/pay/agreement/sign", (req, res) -> agreement(server, req, res, "sign"));
        server.route("/v2/api/sdk/pay/agreement/unsign", (req, res) -> agreement(server, req, res, "unsign"));
    }

    /** Google orders by order id: app_uid, product_id, product_type, total_fee, currency, context, notify_area, plat_serial. */
    public static Map<String, Map<String, String>> orders(StandInServer server) {
        return server.shared("pay.orders", ConcurrentHashMap::new);
    }

    /** Scan-to-pay orders by serial: app_uid, pay_type, total_fee, expire_time, status. */
    public static Map<String, Map<String, String>> scanOrders(StandInServer server) {
        return server.shared("pay.scan_orders", ConcurrentHashMap::new);
    }

    private static String newId(String prefix) {
        return prefix + NEXT_ID.incrementAndGet();
    }

    // ------------------------------------------------------------------ Google Play

    private static void orderApply(StandInServer server, StandInServer.Request req, StandInServer.Response res) {
        StandInServer.Users.User user = req.user(server);
        if (user == null) {
            res.v2error(ERR_TOKEN, "app token invalid");
            return;
        }
        if (!req.has("product_id") || !req.has("product_type")) {
            res.v2error(ERR_PARAMS, "product_id and product_type are required");
            return;
        }
        Map<String, String> order = new ConcurrentHashMap<>();
        String orderId = newId("GP");
        order.put("order_id", orderId);
        order.put("app_uid", String.valueOf(user.uid));
        order.put("product_id", req.param("product_id"));
        order.put("product_type", req.param("product_type"));
        order.put("total_fee", req.param("total_fee", ""));
        order.put("currency", req.param("currency", ""));
        order.put("context", req.param("context", ""));
        order.put("notify_area", req.param("notify_area", ""));
        orders(server).put(orderId, order);
        res.v2ok(StandInServer.obj("order_id", orderId));
    }

    private static void googlePurchase(StandInServer server, StandInServer.Request req, StandInServer.Response res) throws Exception {
        StandInServer.Users.User user = req.user(server);
        if (user == null) {
            res.v2error(ERR_TOKEN, "app token invalid");
            return;
        }
        if (!req.has("data")) {
            res.v2error(ERR_PARAMS, "data is required");
            return;
        }
        JSONArray in = new JSONArray(req.param("data"));
        JSONArray out = new JSONArray();
        for (int i = 0; i < in.length(); i++) {
            JSONObject e = in.getJSONObject(i);
            if (e.optString("sign").isEmpty() || e.optString("sign_data").isEmpty()) {
                res.v2error(ERR_SIGN, "purchase signature invalid");
                return;
            }
            JSONObject purchase = new JSONObject(e.getString("sign_data"));
            if (purchase.optInt("purchaseState", 0) != 0) {
                res.v2error(ERR_PURCHASE_STATE, "purchase state invalid");
                return;
            }
            String productId = purchaseProductId(purchase);
            Map<String, String> order = orders(server).get(e.optString("order_id"));
            int status = 1;
            if (order != null && order.get("app_uid").equals(String.valueOf(user.uid))
                    && order.get("product_id").equals(productId)) {
                status = 0;
                order.put("plat_serial", purchase.optString("orderId"));
                order.put("delivered", "true");
            }
            out.put(StandInServer.obj(
                    "product_id", productId,
                    "product_type", order != null ? order.get("product_type") : e.optString("product_type"),
                    "order_id", e.optString("order_id"),
                    "store_status", status,
                    "micro_price", order != null ? order.get("total_fee") : ""));
        }
        res.v2ok(StandInServer.obj("order_list", out));
    }

    private static void googleConfirm(StandInServer server, StandInServer.Request req, StandInServer.Response res) throws Exception {
        StandInServer.Users.User user = req.user(server);
        if (user == null) {
            res.v2error(ERR_TOKEN, "app token invalid");
            return;
        }
        if (!req.has("data")) {
            res.v2error(ERR_PARAMS, "data is required");
            return;
        }
        JSONArray in = new JSONArray(req.param("data"));
        JSONArray out = new JSONArray();
        for (int i = 0; i < in.length(); i++) {
            JSONObject e = in.getJSONObject(i);
            JSONObject purchase = new JSONObject(e.optString("sign_data", "{}"));
            String productId = e.optString("product_id", purchaseProductId(purchase));
            Map<String, String> order = orders(server).get(purchase.optString("obfuscatedProfileId"));
            if (order == null && !purchase.optString("orderId").isEmpty()) {
                for (Map<String, String> o : orders(server).values()) {
                    if (purchase.optString("orderId").equals(o.get("plat_serial"))) {
                        order = o;
                    }
                }
            }
            if (order != null && order.get("app_uid").equals(String.valueOf(user.uid))) {
                out.put(StandInServer.obj("product_id", productId, "product_type", order.get("product_type"),
                        "order_id", order.get("order_id"), "confirm_status", 0));
            } else {
                out.put(StandInServer.obj("product_id", productId,
                        "product_type", productId.endsWith(".rew") ? "rew" : "gift",
                        "order_id", "", "confirm_status", 0));
            }
        }
        res.v2ok(StandInServer.obj("order_list", out));
    }

    private static String purchaseProductId(JSONObject purchase) {
        JSONArray ids = purchase.optJSONArray("productIds");
        if (ids != null && ids.length() > 0) {
            return ids.optString(0);
        }
        return purchase.optString("productId");
    }

    // ------------------------------------------------------------------ points

    private static void consumePoints(StandInServer.Request req, StandInServer.Response res, StandInServer server) throws Exception {
        StandInServer.Users.User user = req.user(server);
        if (user == null) {
            res.v2error(ERR_TOKEN, "app token invalid");
            return;
        }
        int amount = req.intParam("amount", 0);
        if (amount <= 0 || !req.has("context")) {
            res.v2error(ERR_PARAMS, "amount and context are required");
            return;
        }
        synchronized (user) {
            int points = intField(user, "rest_points", 0);
            if (amount > points) {
                res.v2error(ERR_POINTS, "not enough points");
                return;
            }
            points -= amount;
            user.fields.put("rest_points", String.valueOf(points));
            JSONObject body = StandInServer.v2Body(0, "ok", StandInServer.obj("rest_points", points));
            res.json(body.put("rest_points", String.valueOf(points)));
        }
    }

    // ------------------------------------------------------------------ domestic pay

    private static void checkChargeLimit(StandInServer server, StandInServer.Request req, StandInServer.Response res) {
        StandInServer.Users.User user = req.user(server);
        if (user == null) {
            res.v2error(ERR_TOKEN, "app token invalid");
            return;
        }
        int amount = req.intParam("amount", -1);
        if (amount <= 0) {
            res.v2error(ERR_PARAMS, "amount is required");
            return;
        }
        int ageLevel = intField(user, "age_level", 0);
        int monthTotal = intField(user, "pay_month_total", 0);
        String limit = "normal";
        if (ageLevel == 1) {
            limit = "forbidden";
        } else if (ageLevel == 2 || ageLevel == 3) {
            int single = ageLevel == 2 ? 5000 : 10000;
            int month = ageLevel == 2 ? 20000 : 40000;
            if (amount > single) {
                limit = "single_limited";
            } else if (monthTotal + amount > month) {
                limit = "total_limited";
            }
        }
        res.v2ok(StandInServer.obj("charge_limit", limit));
    }

    private static void precreate(StandInServer server, StandInServer.Request req, StandInServer.Response res) throws Exception {
        StandInServer.Users.User user = req.user(server);
        if (user == null) {
            res.v2error(ERR_TOKEN, "app token invalid");
            return;
        }
        String payType = req.param("pay_type", "");
        int fee = req.intParam("total_fee", 0);
        if (!("3".equals(payType) || "4".equals(payType)) || fee <= 0) {
            res.v2error(ERR_PARAMS, "pay_type 3 or 4 and total_fee are required");
            return;
        }
        if ("4".equals(payType) && req.has("detail")) {
            new JSONObject(req.param("detail")).getJSONArray("goods_detail");
        }
        String serial = newId("SC");
        long expire = System.currentTimeMillis() / 1000 + 300;
        Map<String, String> order = new ConcurrentHashMap<>();
        order.put("serial", serial);
        order.put("app_uid", String.valueOf(user.uid));
        order.put("pay_type", payType);
        order.put("total_fee", String.valueOf(fee));
        order.put("context", req.param("context", ""));
        order.put("expire_time", String.valueOf(expire));
        order.put("status", "0");
        scanOrders(server).put(serial, order);
        String qr = server.getBaseUrl() + "/v2/api/sdk/pay/scan/" + serial;
        res.v2ok(StandInServer.obj("serial", serial, "qr_code", qr, "expire_time", expire));
    }

    /** Status of the user's scan orders: 0 waiting for payment (nobody pays the stand-in), 2 expired. */
    private static void queryStatus(StandInServer server, StandInServer.Request req, StandInServer.Response res) {
        StandInServer.Users.User user = req.user(server);
        if (user == null) {
            res.v2error(ERR_TOKEN, "app token invalid");
            return;
        }
        JSONArray list = new JSONArray();
        for (String serial : req.param("serials", "").split(",")) {
            Map<String, String> order = scanOrders(server).get(serial.trim());
            if (order == null || !order.get("app_uid").equals(String.valueOf(user.uid))) {
                continue;
            }
            if ("0".equals(order.get("status"))
                    && Long.parseLong(order.get("expire_time")) < System.currentTimeMillis() / 1000) {
                order.put("status", "2");
            }
            list.put(StandInServer.obj("out_trade_no", serial.trim(), "status", Integer.parseInt(order.get("status"))));
        }
        if (list.length() == 0) {
            res.v2error(ERR_PARAMS, "no such order");
            return;
        }
        res.v2ok(StandInServer.obj("list", list));
    }

    private static void agreement(StandInServer server, StandInServer.Request req, StandInServer.Response res, String action) {
        StandInServer.Users.User user = req.user(server);
        if (user == null) {
            res.v2error(ERR_TOKEN, "app token invalid");
            return;
        }
        if (!"3".equals(req.param("pay_type"))) {
            res.v2error(ERR_PARAMS, "only Alipay agreements");
            return;
        }
        int status = intField(user, "pay_agreement", 0);
        if ("query".equals(action)) {
            res.v2ok(StandInServer.obj("status", status));
        } else if ("sign".equals(action)) {
            if (status == 1) {
                res.v2error(ERR_PARAMS, "agreement already signed");
                return;
            }
            String signOrder = newId("AG");
            user.fields.put("pay_agreement_order", signOrder);
            res.v2ok(StandInServer.obj("order", "external_agreement_no=" + signOrder + "&app_uid=" + user.uid));
        } else {
            if (status != 1) {
                res.v2error(ERR_PARAMS, "no signed agreement");
                return;
            }
            user.fields.put("pay_agreement", "2");
            res.v2ok(null);
        }
    }

    private static int intField(StandInServer.Users.User user, String name, int def) {
        try {
            return Integer.parseInt(user.fields.get(name));
        } catch (Exception e) {
            return def;
        }
    }
}
