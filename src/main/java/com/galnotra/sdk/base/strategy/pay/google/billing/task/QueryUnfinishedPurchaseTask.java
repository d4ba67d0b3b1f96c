/*
 * Queries the client's in-app purchases, consumes those that are acknowledged and have a product
 * id, and collects the rest as orders to recover. Then, if subscriptions are supported, it queries
 * subscriptions from inside the in-app callback and collects the unacknowledged ones, so the two
 * queries run one after the other. Both lists go together to onQueryPurchaseFinish. Consume
 * requests are not awaited, so their results may come before or after that call. A failed in-app
 * query still leads on to the subscription step with an empty in-app list, but a failed
 * subscription query ends with no listener call.
 */
package com.galnotra.sdk.base.strategy.pay.google.billing.task;

import android.text.TextUtils;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.QueryPurchasesParams;
import com.galnotra.sdk.base.strategy.pay.google.billing.BaseBillingUpdateListener;
import com.galnotra.sdk.base.strategy.pay.google.util.GooglePayUtils;
import com.galnotra.sdk.base.strategy.pay.google.util.ReportPointHelper;
import com.galnotra.sdk.common.util.LLog;

import java.util.ArrayList;
import java.util.List;

/**
 * des: 查询未完成的 inapp 与 subs 订单，已确认的 inapp 订单直接消耗
 */
public class QueryUnfinishedPurchaseTask extends BaseTask {
    public static final String TAG = "QueryUnfinishedPurchaseTask";


    public QueryUnfinishedPurchaseTask(BillingClient billingClient, BaseBillingUpdateListener listener) {
        super(billingClient, listener);
    }

    @Override
    public void run() {
        // Exceptions thrown while building or sending the first query are caught and dropped
        // without logging.
        try {
            LLog.d(TAG, "queryAllUnFinishedPurchases 开始查找所有为完成的商品>>> ");
            // Only in-app purchases are requested here; subscriptions get their own query after
            // this response.
            QueryPurchasesParams queryPurchasesParams = QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build();
            if (mBillingClient != null) {
                mBillingClient.queryPurchasesAsync(queryPurchasesParams, new PurchasesResponseListener() {
                    @Override
                    public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                        // Both lists are created per response and captured by the nested
                        // subscription callback, which fills allSubPurchasesList and passes on
                        // allPurchasesList.
                        final List<Purchase> allPurchasesList = new ArrayList<>();
                        final List<Purchase> allSubPurchasesList = new ArrayList<>();
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            if (GooglePayUtils.isPurchaseNotEmpty(list)) {
                                for (final Purchase purchase : list) {
                                    // Anything else goes to the recovery list, for example an
                                    // acknowledged purchase whose product id is empty, or any
                                    // unacknowledged one; purchase state is not checked in either
                                    // case.
                                    if (!TextUtils.isEmpty(GooglePayUtils.getPurchaseProductId(purchase)) && purchase.isAcknowledged()) {
                                        ConsumeParams consumeParams = ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
                                        mBillingClient.consumeAsync(consumeParams, new ConsumeResponseListener() {
                                            @Override
                                            public void onConsumeResponse(BillingResult billingResult, String s) {
                                                // The consume response code is not inspected, so
                                                // this log and the report below are issued for every
                                                // consume response.
                                                LLog.d(TAG, "QueryUnfinishedPurchaseTask 异步消耗商品成功  >>> " + purchase.toString());
                                                // The report gets the full list from the in-app
                                                // query and this token s, not only the purchase that
                                                // was consumed.
                                                ReportPointHelper.reportPurchasesToken("consumed_purchases", list, s);
                                            }
                                        });

                                    } else {
                                        //补单
                                        String orderId = purchase.getOrderId();
                                        List<String> productIds = purchase.getProducts();
                                        LLog.reportTraceLog(TAG, "补单 add inapp orderId>> " + (TextUtils.isEmpty(orderId) ? "null" : orderId) + " productId>>" + (productIds == null ? "null" : productIds));
                                        allPurchasesList.add(purchase);
                                    }
                                    LLog.d(TAG, "QueryUnfinishedPurchaseTask inApp商品>>> " + purchase.toString());
                                    LLog.d(TAG, "QueryUnfinishedPurchaseTask inApp商品  >> getPurchaseState >>> " + purchase.getPurchaseState());
                                    LLog.d(TAG, "QueryUnfinishedPurchaseTask inApp商品  >> isAcknowledged >>> " + purchase.isAcknowledged());
                                    LLog.d(TAG, "QueryUnfinishedPurchaseTask inApp商品  >> isAutoRenewing >>> " + purchase.isAutoRenewing());
                                }
                            }

                            // Sent even when the list is empty and before the consume responses
                            // come back, so it holds only the purchases kept for recovery.
                            ReportPointHelper.reportPurchasesPoint("retry_ack_orders", allPurchasesList);
                            LLog.d(TAG, "queryAllUnFinishedPurchases 查找购买过的商品 >>>  in数量： " + allPurchasesList.size());
                        } else {
                            LLog.reportTraceLog(TAG, "补单 failed >> " + billingResult);
                        }

                        // Reached whether the in-app query succeeded or failed; on failure
                        // allPurchasesList is still empty.
                        if (areSubscriptionsSupported()) {
                            QueryPurchasesParams queryPurchasesParams = QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.SUBS).build();
                            PurchasesResponseListener purchasesResponseListener = new PurchasesResponseListener() {
                                @Override
                                public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                        if (GooglePayUtils.isPurchaseNotEmpty(list)) {
                                            for (Purchase purchase : list) {
                                                // Only unacknowledged subscriptions are collected,
                                                // with no product id check as on the in-app side;
                                                // acknowledged ones are only logged.
                                                if (!purchase.isAcknowledged()) {
                                                    String orderId = purchase.getOrderId();
                                                    purchase.getProducts();
                                                    LLog.reportTraceLog(TAG, "补单 sub orderId>> " + (TextUtils.isEmpty(orderId) ? "null" : orderId));
                                                    allSubPurchasesList.add(purchase);
                                                }

                                                LLog.d(TAG, "QueryUnfinishedPurchaseTask  SUB商品商品>>> " + purchase.toString());
                                                LLog.d(TAG, "QueryUnfinishedPurchaseTask  SUB商品商品  >> getPurchaseState >>> " + purchase.getPurchaseState());
                                                LLog.d(TAG, "QueryUnfinishedPurchaseTask  SUB商品商品  >> isAcknowledged >>> " + purchase.isAcknowledged());
                                                LLog.d(TAG, "QueryUnfinishedPurchaseTask  SUB商品商品  >> isAutoRenewing >>> " + purchase.isAutoRenewing());

                                            }

                                        }
                                        LLog.d(TAG, "queryAllUnFinishedPurchases 查找购买过的商品 over >>>  in数量： " + allPurchasesList.size() + " >> sub数量： " + allSubPurchasesList.size());

                                        // On this path the listener always gets the subscription
                                        // query's OK code, along with the in-app list built
                                        // earlier.
                                        if (mListener != null) {
                                            mListener.onQueryPurchaseFinish(billingResult.getResponseCode(), allPurchasesList, allSubPurchasesList);
                                        }
                                    } else {
                                        // A failed subscription query makes no listener call, so
                                        // the in-app purchases collected above are not delivered.
                                        LLog.reportTraceLog(TAG, "补单 failed >> " + billingResult);
                                    }


                                }
                            };
                            mBillingClient.queryPurchasesAsync(queryPurchasesParams, purchasesResponseListener);
                        } else {
                            if (mListener != null) {
                                // Here the code passed on is the in-app query's, which may be
                                // non-OK, and the subscription list is always empty.
                                mListener.onQueryPurchaseFinish(billingResult.getResponseCode(), allPurchasesList, allSubPurchasesList);
                            }
                        }

                    }
                });
            }
        } catch (Exception e) {

        }
    }
}
