/*
 * Consumes, through the billing client, each order in the given retry list that carries a purchase
 * token, after reporting the whole batch once. Each consume is sent with consumeAsync, and its
 * callback reports the outcome and passes that order to the listener's onConsumeFinished or
 * onConsumeFailed. Orders without a token are skipped and get no callback. Any exception thrown
 * while building or sending the requests is caught and dropped without logging.
 */
package com.galnotra.sdk.base.strategy.pay.google.billing.task;

import android.text.TextUtils;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.galnotra.sdk.base.strategy.pay.google.billing.BaseBillingUpdateListener;
import com.galnotra.sdk.base.strategy.pay.google.model.GoogleOrder;
import com.galnotra.sdk.base.strategy.pay.google.util.GooglePayUtils;
import com.galnotra.sdk.base.strategy.pay.google.util.ReportPointHelper;
import com.galnotra.sdk.common.util.LLog;

import java.util.List;

/**
 * des: 处理重试的单 消耗
 */
public class ConsumeDisposableTask extends BaseTask {
    public static final String TAG = "ConsumeDisposableTask";

    /**
     * Orders to consume, kept as the reference passed in and read when run executes.
     */
    private List<GoogleOrder> orders;

    public ConsumeDisposableTask(BillingClient billingClient, List<GoogleOrder> orders, BaseBillingUpdateListener listener) {
        super(billingClient, listener);
        this.orders = orders;
    }

    @Override
    public void run() {
        try {
            ///注意处理消耗
            if (GooglePayUtils.isNotEmpty(orders)) {
                // Sent once per run with the whole list, before any consume request, and only when
                // the list is non-empty.
                ReportPointHelper.reportPurchasePoint("retry_ack_orders", orders);
                for (final GoogleOrder order : orders) {
                    //获取purchaseToken
                    String purchaseToken = order.getPurchaseToken();
                    // A null or empty token means no consume request and no listener call for that
                    // order.
                    if (!TextUtils.isEmpty(purchaseToken)) {
                        ConsumeParams consumeParams = ConsumeParams.newBuilder().setPurchaseToken(purchaseToken).build();
                        // 调用消耗接口
                        mBillingClient.consumeAsync(consumeParams, new ConsumeResponseListener() {
                            @Override
                            public void onConsumeResponse(BillingResult billingResult, String s) {
                                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                    // The report gets the whole orders list and the returned token
                                    // s, not just the order being consumed.
                                    ReportPointHelper.reportConsumedOrder(TAG, "ConsumeDisposableTask inApp商品 >>> consumeAsync 请求完毕 ", orders, s);
                                    // With no listener, a successful consume is still reported
                                    // above, but the consumed_purchases point and the callback are
                                    // both skipped.
                                    if (mListener != null) {
                                        ReportPointHelper.reportGoogleOrderPoint("consumed_purchases", orders, s);
                                        mListener.onConsumeFinished(order, billingResult);
                                    }
                                } else {
                                    // The failure trace is logged only when a listener is set;
                                    // with none, a failed consume leaves no record.
                                    if (mListener != null) {
                                        LLog.reportTraceLog(TAG, "ConsumeDisposableTask inApp商品 >>> consumeAsync 失败 >> billingResult >> " + billingResult);
                                        mListener.onConsumeFailed(order, billingResult);
                                    }
                                }
                            }
                        });
                    }
                }
            }
        } catch (Exception e) {

        }
    }

}
