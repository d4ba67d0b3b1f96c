/*
 * Builds the string parameter maps for Google Play payment requests and copies server order
 * results back onto local GoogleOrder objects. Each request builder starts from
 * wrapPayRequestCommonParams, then adds either flat order fields or a "data" entry holding a JSON
 * array string with one object per order or purchase. The update methods match server
 * PurchaseOrder entries to GoogleOrder objects by product id and change those GoogleOrder objects
 * in place, so callers see the new status, type, id or price through their own references.
 */
package com.galnotra.sdk.base.strategy.pay.google.util;

import android.text.TextUtils;

import com.android.billingclient.api.Purchase;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.galnotra.sdk.base.SDKRuntime;
import com.galnotra.sdk.base.strategy.pay.google.model.DisposableGoods;
import com.galnotra.sdk.base.strategy.pay.google.model.GoogleOrder;
import com.galnotra.sdk.base.strategy.pay.google.model.SubPurchasedGoods;
import com.galnotra.sdk.base.strategy.pay.google.vo.PurchaseVo;
import com.galnotra.sdk.common.util.DeviceUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GoogleRequestUtils {

    /**
     * 获取获得内购通用参数
     *
     * @param order GooglePlay 订单
     * @return 返回通用参数
     */
    public static Map<String, String> getGetLilithOrderIdCommonParams(GoogleOrder order) {
        // A null order yields an empty map, without even the common parameters, unlike the other
        // builders, which always add them.
        Map<String, String> map = new HashMap<>();
        if (order != null) {
            wrapPayRequestCommonParams(map);
            map.put("context", order.getExt());
            map.put("product_type", order.getProductType());
            map.put("product_id", order.getProductId());
            // Empty or null description and title are replaced by a single space, so "body" and
            // "subject" always carry a non-empty value.
            String desc = TextUtils.isEmpty(order.getDescription()) ? " " : order.getDescription();
            map.put("body", desc);
            String title = TextUtils.isEmpty(order.getTitle()) ? " " : order.getTitle();
            map.put("subject", title);
            // When getProductTypeValue() returns 2, "total_fee" and "currency" are sent as empty
            // strings; any other value reads the price from the one-time goods.
            if (order.getProductTypeValue() == 2) {
                map.put("total_fee", "");
                map.put("currency", "");
            } else {
                DisposableGoods disposableGoods = order.getDisposableGoods();
                String currency = disposableGoods.getPriceCurrencyCode();
                // The micros amount is sent unconverted, e.g. getPriceAmountMicros() of 990000
                // gives "total_fee" = "990000".
                String _amount = String.valueOf(disposableGoods.getPriceAmountMicros());
                map.put("total_fee", _amount);
                map.put("currency", currency);
            }
            // "notify_area" is added only when present, so the key is absent rather than empty
            // otherwise.
            if (!TextUtils.isEmpty(order.getNotifyArea())) {
                map.put("notify_area", order.getNotifyArea());
            }
        }
        return map;
    }

    /**
     * 获取查询订单是补单还是非补单用的通用参数
     *
     * @param orders GooglePlay 订单
     * @return 返回通用参数
     */
    public static Map<String, String> getGetLilithPurchaseTypeCommonParams(List<GoogleOrder> orders) {
        Map<String, String> map = new HashMap<>();
        wrapPayRequestCommonParams(map);
        // A null or empty list leaves only the common parameters, with no "data" key.
        if (orders != null && !orders.isEmpty()) {
            JsonArray orderJsons = new JsonArray();
            for (GoogleOrder order : orders) {
                JsonObject jsonObject = new JsonObject();
                jsonObject.addProperty("product_id", order.getProductId());
                jsonObject.addProperty("sign_data", order.getSignData());
                jsonObject.addProperty("sign", order.getSign());
                jsonObject.addProperty("product_type", order.getProductType());
                jsonObject.addProperty("plat_serial", order.getGoogleOrderId());
                // Only orders whose product type equals "inapp" get "total_fee" and "currency",
                // and only if their one-time goods object exists.
                if (order.getProductType().contentEquals("inapp")) {
                    DisposableGoods disposableGoods = order.getDisposableGoods();
                    if (disposableGoods != null) {
                        jsonObject.addProperty("total_fee", disposableGoods.getPriceAmountMicros());
                        jsonObject.addProperty("currency", disposableGoods.getPriceCurrencyCode());
                    }
                }
                orderJsons.add(jsonObject);
            }
            // The array is serialized with Gson's toString, so "data" holds a JSON text such as
            // [{"product_id":...,"plat_serial":...}].
            map.put("data", orderJsons.toString());
        }
        return map;
    }


    /**
     * 获取账单确认参数 -- 发货后确认
     *
     * @param orders GooglePlay 订单
     * @return 返回通用参数
     */
    public static Map<String, String> getSendPurchaseConfirmParams(List<GoogleOrder> orders) {
        Map<String, String> urlParam = new HashMap<>();
        wrapPayRequestCommonParams(urlParam);
        // Unlike the query builder, entries carry the order_id and omit product_id and price
        // fields.
        if (GooglePayUtils.isNotEmpty(orders)) {
            JsonArray orderJsons = new JsonArray();
            for (GoogleOrder order : orders) {
                JsonObject jsonObject = new JsonObject();
                jsonObject.addProperty("sign_data", order.getSignData());
                jsonObject.addProperty("sign", order.getSign());
                jsonObject.addProperty("product_type", order.getProductType());
                jsonObject.addProperty("order_id", order.getLilithOrderId());
                jsonObject.addProperty("plat_serial", order.getGoogleOrderId());
                orderJsons.add(jsonObject);
            }
            urlParam.put("data", orderJsons.toString());
        }
        return urlParam;
    }

    /**
     * 获取账单确认参数 -- 获取token后和验签后确认
     *
     * @param purchases GooglePlay 账单
     * @return 返回通用参数
     */
    public static Map<String, String> getSendPayPurchaseParams(List<Purchase> purchases, GoogleOrder order) {
        Map<String, String> urlParam = new HashMap<>();
        wrapPayRequestCommonParams(urlParam);
        if (GooglePayUtils.isPurchaseNotEmpty(purchases)) {
            JsonArray orderJsons = new JsonArray();
            // Signature data comes from each Purchase, but product type, order_id and plat_serial
            // come from the single order, so every entry shares those three values; order is read
            // on each pass and must be non-null whenever purchases pass the check.
            for (Purchase purchase : purchases) {
                JsonObject jsonObject = new JsonObject();
                jsonObject.addProperty("sign_data",purchase.getOriginalJson());
                jsonObject.addProperty("sign",purchase.getSignature());
                jsonObject.addProperty("product_type",order.getProductType());
                jsonObject.addProperty("order_id",order.getLilithOrderId());
                jsonObject.addProperty("plat_serial",order.getGoogleOrderId());
                orderJsons.add(jsonObject);
            }
            urlParam.put("data", orderJsons.toString());
        }
        return urlParam;
    }

    /**
     * 组装支付公共参数
     *
     * @param urlParam 参数组装容器
     */
    public static void wrapPayRequestCommonParams(Map<String, String> urlParam) {
        // Identifier info is written first, so the fixed keys below replace any same-named entry
        // it may have put.
        SDKRuntime.getInstance().wrapIdentifierInfoToParams(urlParam);
        urlParam.put("is_test", "release");
        urlParam.put("idfa", "");
        urlParam.put("is_simulator", String.valueOf(DeviceUtils.isEmulator()));
        // "plat_type" and "pay_type" are constant strings for every request built here.
        urlParam.put("plat_type", "1");// 这里是写死的
        urlParam.put("pay_type", "2");
    }

    /**
     * 更新订单状态值
     *
     * @param purchaseOrders
     * @param googleOrders
     */
    public static void updateGoogleOrdersStatus(List<PurchaseVo.PurchaseOrder> purchaseOrders, List<GoogleOrder> googleOrders) {
        // purchaseOrders is iterated without a null check, while a null googleOrders just makes
        // the loops do nothing.
        for (PurchaseVo.PurchaseOrder purchaseOrder : purchaseOrders) {
            int status = purchaseOrder.getStoreStatus();
            String lilithOrderProductId = purchaseOrder.getProductId();
            if (googleOrders != null) {
                for (GoogleOrder googleOrder : googleOrders) {
                    // Every GoogleOrder with the same product id is updated, and if two purchase
                    // orders share a product id the later one's status wins; purchase orders with
                    // an empty product id change nothing.
                    if (!TextUtils.isEmpty(lilithOrderProductId) && googleOrder.getProductId().contentEquals(lilithOrderProductId)) {
                        googleOrder.setLilithOrderStatus(status);
                    }
                }
            }
        }
    }

    /**
     * 更新游戏购买时候订单状态
     *
     * @param purchaseOrder
     * @param googleOrder
     */
    public static void updateBuyOrdersStatus(PurchaseVo.PurchaseOrder purchaseOrder, GoogleOrder googleOrder) {
        // purchaseOrder is only read when googleOrder is non-null.
        if (googleOrder != null) {
            googleOrder.setLilithOrderStatus(purchaseOrder.getStoreStatus());
            // A type value of 1 updates the one-time goods price; any other value updates the
            // subscription goods price, each only if that goods object exists.
            if (googleOrder.getProductTypeValue() == 1) {
                DisposableGoods disposableGoods = googleOrder.getDisposableGoods();
                if (disposableGoods != null) {
                    disposableGoods.setPrice(purchaseOrder.getMicroPrice());
                }
            } else {
                SubPurchasedGoods subPurchaseGoods = googleOrder.getSubPurchaseGoods();
                if (subPurchaseGoods != null) {
                    subPurchaseGoods.setPrice(purchaseOrder.getMicroPrice());
                }
            }
        }
    }

    /**
     * Like updateGoogleOrdersStatus, but also copies product type and server order id, and chooses
     * which server status to copy from the request code.
     */
    public static void updateGoogleOrders(List<PurchaseVo.PurchaseOrder> purchaseOrders, List<GoogleOrder> googleOrders, int request) {
        if (googleOrders != null) {
            for (PurchaseVo.PurchaseOrder purchaseOrder : purchaseOrders) {
                String lilithOrderProductId = purchaseOrder.getProductId();
                String productType = purchaseOrder.getProductType();
                String orderId = purchaseOrder.getOrderId();
                for (GoogleOrder googleOrder : googleOrders) {
                    if (!TextUtils.isEmpty(lilithOrderProductId) && googleOrder.getProductId().contentEquals(lilithOrderProductId)) {
                        // pick the status field that matches the request code
                        int status = -1;
                        // Any request code other than 328 or 327 leaves status at -1, and -1 is
                        // still written to the matched order.
                        if (request == 328) {
                            status = purchaseOrder.getConfirmStatus();
                        }
                        if (request == 327) {
                            status = purchaseOrder.getStoreStatus();
                        }
                        googleOrder.setLilithOrderStatus(status);
                        // Empty product type or order id from the server never overwrite the
                        // values already on the GoogleOrder.
                        if (!TextUtils.isEmpty(productType)) {
                            googleOrder.setProductType(productType);
                        }
                        if (!TextUtils.isEmpty(orderId)) {
                            googleOrder.setLilithOrderId(orderId);
                        }
                    }
                }
            }
        }
    }


}
