/*
 * Builds payment tracking reports from billing data (purchases, GoogleOrder entries, product
 * queries and pay requests) and sends them through LLog, either as key-value uploads under the
 * "Payment" category or as trace strings. Every report method except hashMapToJson wraps its work
 * in a Runnable posted to the SDK runtime's short-task executor. The caller therefore returns at
 * once, and the arguments are read only when the task runs. Each task catches any Exception and
 * logs it, so a bad input never reaches the caller. The TAG_ constants are event names passed as
 * the tag.
 */
package com.galnotra.sdk.base.strategy.pay.google.util;

import android.text.TextUtils;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.galnotra.sdk.base.SDKRuntime;
import com.galnotra.sdk.base.manager.ManagerCenter;
import com.galnotra.sdk.base.manager.UserManager;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.base.strategy.pay.google.model.GoogleOrder;
import com.galnotra.sdk.common.util.LLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReportPointHelper {

    /**
     * Event tags that callers pass as the tag argument. TAG_ACKED_ORDERS is the one
     * reportPurchasePoint compares against to switch to the success/failed split.
     * TAG_RESUB_FAILED_ORDERS is the one reportPurchaseOrder uses for purchases without a product
     * id.
     */
    public static final String TAG_ACKED_ORDERS = "acked_orders";
    public static final String TAG_CONSUMED_PURCHASES = "consumed_purchases";
    public static final String TAG_NEED_ACK_ORDERS = "need_ack_orders";
    public static final String TAG_RETRY_ACK_ORDERS = "retry_ack_orders";
    public static final String TAG_ACK_ORDER_FAILED = "ack_order_failed";
    public static final String TAG_RESUB_FAILED_ORDERS= "resub_failed_order";

    /**
     * 上报支付埋点信息
     * @param eventName 事件名
     * @param purchasesInfo 当前上报商品信息
     */
    public static void reportPayPoint(final String eventName,final String purchasesInfo,final String infoMsg){
        // The work only runs once the executor picks the task up. The three strings are captured
        // as finals and logged later, after this method has already returned to its caller.
        SDKRuntime.getInstance().getThreadManager().getShortTaskExecutor().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    List<String> payValues = new ArrayList<>();
                    HashMap<String, String> params = new HashMap<>();
                    SDKRuntime.getInstance().getApplicationContext();
                    // 当前用户账号绑定的appid
                    String lilithAppId = SDKRuntime.getInstance().getConfigParmsInfo().getAppId();
                    // 上传 appUid-appId
                    String openId = "";
                    // The openId is the current user's app uid and the configured app id joined by
                    // a hyphen, e.g. uid "1001" and app id "abc" give "1001-abc". With no current
                    // user it stays the empty string and is still sent.
                    User user = ((UserManager) SDKRuntime.getInstance().getManager(ManagerCenter.USER_MANAGER)).getCurrentUser();
                    if(user != null){
                        openId = user.getAppUid() + "-" + lilithAppId;
                    }

                    // 事件名
                    params.put("eventName",eventName);
                    // 用户openId
                    params.put("openId",openId);
                    // 当前上报商品信息
                    params.put("purchasesInfo",purchasesInfo);
                    // 日志信息
                    params.put("infoMsg",infoMsg);
                    // The four entries become one JSON-like string through hashMapToJson. Because
                    // params is a HashMap, key order in that string follows hash iteration, not
                    // the order of the put calls.
                    LLog.reportTraceLog(eventName,hashMapToJson(params));
                }catch (Exception e){
                    // Any failure in building or sending the report, such as the manager lookup
                    // throwing, is only logged here and that report is dropped.
                    LLog.e("reportPayPoint",e.toString());
                }
            }
        });
    }

    /**
     * 上报商品信息
     * @param tag 事件
     * @param orders
     */
    public static void reportPurchasePoint(final String tag , final List<GoogleOrder> orders){
        //上报交易信息。
        SDKRuntime.getInstance().getThreadManager().getShortTaskExecutor().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // An empty list, as judged by GooglePayUtils.isNotEmpty, sends nothing. The
                    // count is the full list size, failed orders included.
                    if(GooglePayUtils.isNotEmpty(orders)) {
                        HashMap<String, String> params = new HashMap<>();
                        // 商品总数量
                        params.put("count", String.valueOf(orders.size()));
                        // Only the acked-orders tag gets the success/failure split; every other
                        // tag sends the whole list under "orders". A null tag throws here, the
                        // exception is caught below, and no report is sent.
                        if(tag.contentEquals(TAG_ACKED_ORDERS)){
                            // success_orders,failed_orders
                            JsonArray success = new JsonArray();
                            JsonArray failed = new JsonArray();
                            int successCount = 0;
                            for (GoogleOrder order: orders) {
                                JsonObject o = GooglePayUtils.getGoogleOrderJsonObject(order);
                                // Status 0 counts as success and every other value goes to
                                // failed_orders. For three orders with statuses 0, 2, 0 the upload
                                // carries count "3", success_count "2", two objects in
                                // success_orders and one in failed_orders.
                                if(order.getLilithOrderStatus() == 0){
                                    successCount ++;
                                    success.add(o);
                                }else{
                                    failed.add(o);
                                }
                            }
                            params.put("success_count", String.valueOf(successCount));
                            params.put("success_orders", success.toString());
                            params.put("failed_orders", failed.toString());
                        }else {
                            // 商品
                            params.put("orders", GooglePayUtils.getOrderListJsonArray(orders));
                        }
                        LLog.d("AliLogTrackInteriorManager reportPurchasePoint >> ", params.toString());
                        // Uploaded under the caller's tag in the "Payment" category. The last
                        // argument is true for every upload in this class.
                        LLog.uploadLogWithParams(tag, "Payment", params, true);
                    }
                }catch (Exception e){
                    LLog.e("reportConsumePoint",e.toString());
                }
            }
        });
    }

    /**
     * 上报商品信息
     * @param tag 事件
     * @param purchases
     */
    public static void reportPurchasesPoint(final String tag , final List<Purchase> purchases){
        SDKRuntime.getInstance().getThreadManager().getShortTaskExecutor().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // isPurchaseNotEmpty gates the report, so an empty purchase list sends
                    // nothing. Otherwise the whole list goes out in a single upload, with its size
                    // as count.
                    if(GooglePayUtils.isPurchaseNotEmpty(purchases)){
                        HashMap<String, String> params = new HashMap<>();
                        // 商品总数量
                        params.put("count", String.valueOf(purchases.size()));
                        // 商品
                        params.put("orders", GooglePayUtils.getPurchaseListJsonArray(purchases));
                        LLog.d("AliLogTrackInteriorManager 补单 reportPurchasesPoint >> ", params.toString());
                        LLog.uploadLogWithParams(tag, "Payment", params, true);
                    }
                }catch (Exception e){
                    LLog.e("reportPurchasesPoint",e.toString());
                }
            }
        });
    }

    /**
     * 上报商品信息
     * @param tag
     * @param purchases
     * @param purchaseToken
     */
    public static void reportPurchasesToken(final String tag , final List<Purchase> purchases, final String purchaseToken){
        SDKRuntime.getInstance().getThreadManager().getShortTaskExecutor().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if(GooglePayUtils.isPurchaseNotEmpty(purchases)){
                        HashMap<String, String> params = new HashMap<>();
                        // Scans every purchase and uploads once for each one whose token equals
                        // purchaseToken. An empty token on either side is skipped, so an empty
                        // purchaseToken sends nothing. The same params map is reused, so a second
                        // match overwrites the keys and uploads again.
                        for (Purchase o: purchases) {
                            String token = o.getPurchaseToken();
                            if(!TextUtils.isEmpty(token) && !TextUtils.isEmpty(purchaseToken)){
                                // contentEquals compares characters exactly, so the tokens must
                                // match in full, case included.
                                if(token.contentEquals(purchaseToken)){
                                    // 商品总数量
                                    params.put("count", "1");
                                    // 商品
                                    params.put("orders", GooglePayUtils.getPurchaseJsonArray(o));
                                    LLog.d("AliLogTrackInteriorManager 补单 reportPurchasesToken >> ", params.toString());
                                    LLog.uploadLogWithParams(tag, "Payment", params, true);
                                }
                            }
                        }
                    }
                }catch (Exception e){
                    LLog.e("reportPurchasesToken",e.toString());
                }
            }
        });
    }

    /**
     * 上报失败订单信息
     * @param tag 事件
     * @param response
     */
    public static void reportPurchaseFailedPoint(final String tag , final int response , final String message){
        SDKRuntime.getInstance().getThreadManager().getShortTaskExecutor().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // A null or empty message suppresses the report whatever the response code is.
                    // When sent, the code goes out as text beside the message.
                    if(!TextUtils.isEmpty(message)){
                        HashMap<String, String> params = new HashMap<>();
                        // 报错信息
                        params.put("error_info", message);
                        // 响应码
                        params.put("error_code", String.valueOf(response));
                        LLog.uploadLogWithParams(tag, "Payment", params, true);
                    }
                }catch (Exception e){
                    LLog.e("purchaseFailedPoint",e.toString());
                }
            }
        });
    }

    public static void reportSubFailedPoint(final String tag , final Purchase purchase){
        SDKRuntime.getInstance().getThreadManager().getShortTaskExecutor().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // A null purchase sends nothing. Otherwise the order-id JSON built from the
                    // purchase is sent as a single order with count "1".
                    if(purchase != null){
                        HashMap<String, String> params = new HashMap<>();
                        // 商品总数量
                        params.put("count", "1");
                        // 商品
                        params.put("orders", GooglePayUtils.getGoogleOrderIdJsonObject(purchase).toString());
                        LLog.uploadLogWithParams(tag, "Payment", params, true);
                    }
                }catch (Exception e){
                    LLog.e("subPurchaseFailedPoint",e.toString());
                }
            }
        });
    }

    public static void reportGoogleOrderPoint(final String tag, final List<GoogleOrder> orders, final String purchaseToken){
        SDKRuntime.getInstance().getThreadManager().getShortTaskExecutor().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if(GooglePayUtils.isNotEmpty(orders)) {
                        // Works like reportPurchasesToken but over GoogleOrder entries. A fresh
                        // map is built for each matching token, so duplicate tokens in the list
                        // give one upload each.
                        for (GoogleOrder o: orders) {
                            String token = o.getPurchaseToken();
                            if(!TextUtils.isEmpty(token) && !TextUtils.isEmpty(purchaseToken)){
                                if(token.contentEquals(purchaseToken)){
                                    HashMap<String, String> params = new HashMap<>();
                                    // 商品总数量
                                    params.put("count", "1");
                                    // 商品
                                    params.put("orders", GooglePayUtils.getGoogleOrderJsonObject(o).toString());
                                    LLog.d("AliLogTrackInteriorManager 补单 reportGoogleOrderPoint >> ", params.toString());
                                    LLog.uploadLogWithParams(tag, "Payment", params, true);
                                }
                            }
                        }
                    }
                }catch (Exception e){
                    LLog.e("reportGoogleOrderPoint",e.toString());
                }
            }
        });
    }

    public static void reportGoogleOrder(final String tag, final String loginfo, final List<GoogleOrder> orderList){
        SDKRuntime.getInstance().getThreadManager().getShortTaskExecutor().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if (GooglePayUtils.isNotEmpty(orderList)) {
                        // One call writes two trace entries: first the order count, then a single
                        // string holding every order.
                        LLog.reportTraceLog(tag, loginfo + " >> 数量 >> " + orderList.size());
                        StringBuilder info = new StringBuilder();
                        // Each order appends its four labelled fields with no separator between
                        // them and "----" after the last, e.g.
                        // "appId=AlilithOrderId=7productType=inappgoogleOrderId=G----". A null
                        // getter value appears as "null".
                        for (GoogleOrder order : orderList) {
                            String appId = order.getAppId();
                            String time = order.getLilithOrderId();
                            String procutType = order.getProductType();
                            String orderId = order.getGoogleOrderId();
                            info.append("appId=");
                            info.append(appId);
                            info.append("lilithOrderId=");
                            info.append(time);
                            info.append("productType=");
                            info.append(procutType);
                            info.append("googleOrderId=");
                            info.append(orderId);
                            info.append("----");
                        }
                        LLog.reportTraceLog(tag, loginfo + info.toString());
                    }
                }catch (Exception e){
                    LLog.e("reportGoogleOrder",e.toString());
                }
            }
        });

    }

    public static void reportConsumedOrder(final String tag, final String loginfo, final List<GoogleOrder> orderList,final String purchaseToken){
        SDKRuntime.getInstance().getThreadManager().getShortTaskExecutor().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // An empty or null purchaseToken only writes the debug line under the tag and
                    // reports nothing else.
                    if (!TextUtils.isEmpty(purchaseToken)) {
                        if (GooglePayUtils.isNotEmpty(orderList)) {
                            StringBuilder info = new StringBuilder();
                            for (GoogleOrder p : orderList) {
                                String token = p.getPurchaseToken();
                                // Only the first order with a matching token is reported, because
                                // of the break below. If none match, nothing is logged at all.
                                if (!TextUtils.isEmpty(token) && token.contentEquals(purchaseToken)) {
                                    String productId = p.getProductId();
                                    String appId = p.getAppId();
                                    String appUid = p.getAccountId();
                                    // google 订单信息
                                    String orderId = p.getLilithOrderId();
                                    String googleId = p.getGoogleOrderId(); //订单id
                                    // 当前token查询的商品类型
                                    String procutType = p.getProductType();
                                    // Each field gets a leading space and a label, so the trace
                                    // reads loginfo followed by " productId=... appId=...
                                    // accountId=...". Null values print as "null".
                                    info.append(" productId=").append(productId)
                                            .append(" appId=").append(appId)
                                            .append(" accountId=").append(appUid)
                                            .append(" lilithOrderId=").append(orderId)
                                            .append(" googleOrderId=").append(googleId)
                                            .append(" productType=").append(procutType);
                                    LLog.reportTraceLog(tag, loginfo + info.toString());
                                    break;
                                }
                            }
                        }
                    } else {
                        LLog.d(tag, "ConsumeDisposableTask inApp商品 >>> consumeAsync 失败 >> token is null ");
                    }
                }catch (Exception e){
                    LLog.e("reportGoogleOrder",e.toString());
                }
            }
        });
    }

    public static void reportPurchaseOrder(final String tag, final String loginfo, final List<Purchase> orderList){
        SDKRuntime.getInstance().getThreadManager().getShortTaskExecutor().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if (GooglePayUtils.isPurchaseNotEmpty(orderList)) {
                        // The count is traced first. Then each purchase for which GooglePayUtils
                        // yields an empty or null product id goes to reportSubFailedPoint under
                        // TAG_RESUB_FAILED_ORDERS. That queues one more executor task per such
                        // purchase.
                        LLog.reportTraceLog(tag, loginfo + " >> 数量 >> " + orderList.size());
                        for (Purchase p: orderList) {
                            String productId = GooglePayUtils.getPurchaseProductId(p);
                            if(TextUtils.isEmpty(productId)){
                                reportSubFailedPoint(TAG_RESUB_FAILED_ORDERS,p);
                            }
                        }
                    }
                }catch (Exception e){
                    LLog.e("reportPurchaseOrder",e.toString());
                }
            }
        });

    }

    /**
     * Builds a flat JSON-like object from the raw map. Every key and value is written as a quoted
     * string via StringBuilder.append, so a numeric or nested value also ends up as a string, e.g.
     * {"eventName":"pay"}.
     */
    public static String hashMapToJson(HashMap map){
        StringBuilder string = new StringBuilder();
        string.append("{");
        if(map != null){
            for (Object o : map.entrySet()) {
                Map.Entry e = (Map.Entry) o;

                // Each entry is written as "key":"value" plus a comma. After the loop the text
                // ends with one trailing comma, e.g. {"a":"1","b":"2", for two entries.
                string.append("\"").append(e.getKey())
                        .append("\":")
                        .append("\"").append(e.getValue())
                        .append("\",");
            }
            // 去掉末尾多余的逗号（空表时没有逗号）
            int lastComma = string.lastIndexOf(",");
            // lastIndexOf finds that trailing comma because every entry ends with one. Cutting
            // there and appending "}" yields {"a":"1","b":"2"}. With an empty map the index is -1
            // and the result is "{}".
            if (lastComma >= 0) {
                string = new StringBuilder(string.substring(0, lastComma));
            }
            string.append("}");
        }
        return string.toString();
    }

    public static void reportQueryItems(final String tag , final String skuType,final String[] productIds){
        SDKRuntime.getInstance().getThreadManager().getShortTaskExecutor().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    //传入参数如果为null，则按照"null"表示
                    StringBuffer info = new StringBuffer();
                    // Arrays.asList gives the list form of the array, so ids "a" and "b" print as
                    // "[a, b]". An empty skuType prints the same as a null one.
                    info.append("skuType=").append(TextUtils.isEmpty(skuType) ? "null" : skuType)
                            .append(" productIds=").append(productIds != null ? Arrays.asList(productIds) : "null");
                    LLog.reportTraceLog(tag, "queryItems start >> " + info.toString());
                }catch (Exception e){
                    // Failures here go through LLog.re together with the exception, unlike the
                    // earlier methods, which use LLog.e with its string form.
                    LLog.re(tag,"google_pay_manager_query_items_v5 fail",e);
                }
            }
        });
    }

    /**
     *queryProductDetailsAsync 方法调用开始时，上报此日志
     * @param tag TAG
     * @param type
     * @param skuType
     * @param googleOrderMap
     * @param purchasesList
     */
    public static void reportStartQuerySkuDetailAsync(final String tag , final int type , final String skuType , final Map<String, GoogleOrder> googleOrderMap , final List<Purchase> purchasesList){
        // Logs the inputs of a product detail query: the sku type, the caller-supplied type
        // number, the product ids taken from the order map's keys, and the size of the purchase
        // list.
        SDKRuntime.getInstance().getThreadManager().getShortTaskExecutor().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    StringBuffer info = new StringBuffer();
                    //传入参数如果为null，则按照"null"表示
                    info.append("skuType=").append(TextUtils.isEmpty(skuType) ? "null" : skuType).append(" from=").append(type);
                    // An empty map is reported the same as a null one, as "googleOrderMap=null".
                    // Otherwise the count is followed by every key, with an empty key shown as
                    // "null". Keys p1 and p2 give " query order count=2 productId=p1
                    // productId=p2".
                    if(googleOrderMap != null && !googleOrderMap.isEmpty()){
                        info.append(" query order count=").append(googleOrderMap.size());
                        for (Map.Entry<String, GoogleOrder> entry : googleOrderMap.entrySet()) {
                            info.append(" productId=").append(TextUtils.isEmpty(entry.getKey()) ? "null" : entry.getKey());
                        }
                    }else{
                        info.append(" googleOrderMap=").append("null");
                    }
                    // Purchases are reported only by count, never by content, and an empty list
                    // prints as "null".
                    if(purchasesList != null && !purchasesList.isEmpty()){
                        info.append(" purchasesList=").append(purchasesList.size());
                    }else{
                        info.append(" purchasesList=").append("null");
                    }
                    LLog.reportTraceLog(tag, "billmanager_query_sku_detail_async_start >> " + info.toString());
                }catch (Exception e){
                    LLog.re(tag,"billmanager_query_sku_detail_async fail",e);
                }
            }
        });
    }

    /**
     * 查询商品列表结束，上报查询到商品的详情
     * @param tag TAG
     * @param type
     * @param skuType
     * @param billingResult
     * @param productDetailsList
     * @param googleOrders
     */
    public static void reportQuerySkuDetailAsyncFinish(final String tag , final int type , final String skuType , final BillingResult billingResult ,final List<ProductDetails> productDetailsList , final ArrayList<GoogleOrder> googleOrders){
        // Every part of the summary is optional. Null or empty inputs print as placeholders
        // instead of throwing, so a partial query result still yields a trace.
        SDKRuntime.getInstance().getThreadManager().getShortTaskExecutor().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    StringBuffer info = new StringBuffer();
                    //传入参数如果为null，则按照"null"表示
                    info.append("skuType=").append(TextUtils.isEmpty(skuType) ? "null" : skuType).append(" from=").append(type);
                    // A null billingResult leaves the response code out of the string altogether
                    // rather than printing "null".
                    if(billingResult != null){
                        info.append(" billingResult=").append(billingResult.getResponseCode());
                    }
                    if(productDetailsList != null && !productDetailsList.isEmpty()){
                        info.append(" detail size=").append(productDetailsList.size());
                    }else{
                        info.append(" productDetailsList=").append("null");
                    }
                    if(googleOrders != null && !googleOrders.isEmpty()){
                        info.append(" google order find size=").append(googleOrders.size());
                    }else{
                        info.append(" google order find=").append("null");
                    }
                    // The trace name is the fixed string shown. The info follows the message text
                    // directly with no separator, e.g. "...async_successskuType=subs from=1 detail
                    // size=2...".
                    LLog.reportTraceLog("reportQuerySkuDetailAsyncFinish", "bill_manager_query_sku_detail_async_success" + info.toString());
                }catch (Exception e){
                    LLog.re("reportQuerySkuDetailAsyncFailed","bill_manager_query_sku_detail_async_success fail",e);
                }
            }
        });
    }

    /**
     * 支付调用后，维度数据
     * @param tag
     * @param from
     * @param skuType
     * @param payType
     * @param cmd
     * @param response
     */
    public static void reportPayRequest(final String tag , final String skuType , final boolean reportSuccess , final int cmd , final int from , final int payType , final String response){
        SDKRuntime.getInstance().getThreadManager().getShortTaskExecutor().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    //传入参数如果为null，则按照"null"表示
                    StringBuffer info = new StringBuffer();
                    // from, payType and cmd print as plain integers, and an empty response prints
                    // as "null".
                    info.append("skuType=").append(TextUtils.isEmpty(skuType) ? "null" : skuType)
                            .append(" from=").append(from)
                            .append(" payType=").append(payType)
                            .append(" mCmd=").append(cmd)
                            .append(" response=").append(!TextUtils.isEmpty(response) ? response : "null");
                    // reportSuccess picks the channel. True writes a trace marked
                    // pay_request_success; false sends the same info through LLog.re marked
                    // pay_request_failed.
                    if(reportSuccess){
                        LLog.reportTraceLog(tag, "pay_request_success >> " + info.toString());
                    }else{
                        LLog.re(tag, "pay_request_failed >> " + info.toString());
                    }
                }catch (Exception e){
                    LLog.re(tag, "pay_request thread fail",e);
                }
            }
        });
    }

    public static void reportOOAPCache(final String tag , final Map<String, GoogleOrder> ooapMap){
        SDKRuntime.getInstance().getThreadManager().getShortTaskExecutor().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // A null or empty cache map sends nothing.
                    if (ooapMap != null && !ooapMap.isEmpty()) {
                        StringBuffer info = new StringBuffer();
                        info.append(" ooap cache size=").append(ooapMap.size());
                        for (Map.Entry<String, GoogleOrder> entry : ooapMap.entrySet()) {
                            info.append(" productId= ").append(TextUtils.isEmpty(entry.getKey()) ? "null" : entry.getKey());
                            if(entry.getValue() != null){
                                // The cached order is appended through its string form, so what
                                // appears depends on GoogleOrder's toString.
                                info.append(" 缓存的ooap商品 order= ").append(entry.getValue() == null ? "null" : entry.getValue());
                            }
                            // The trace is written inside the loop while the builder keeps
                            // growing. A map of three entries writes three traces: the first holds
                            // one entry, the second two, the third all three.
                            LLog.reportTraceLog(tag,"reportOOAPCache start >> " + info.toString());
                        }
                    }
                }catch (Exception e){
                    LLog.re(tag,"reportOOAPCache fail",e);
                }
            }
        });
    }
}
