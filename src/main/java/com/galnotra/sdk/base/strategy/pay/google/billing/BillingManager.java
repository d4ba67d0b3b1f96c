/*
 * Wraps the Play Billing client: it connects, runs query and consume tasks once the client is
 * ready, launches the purchase screen and routes the store's purchase results to a listener. The
 * client, the purchase listener and the order being paid are static, so every instance shares
 * them, and startPayBill must run before results arrive for the order to be attached. Tasks go
 * through executeServiceRequest, which runs them on a background executor when the client is ready
 * and otherwise connects first and runs them from the connection callback. destroy ends the
 * connection so the next call builds a new client.
 */
package com.galnotra.sdk.base.strategy.pay.google.billing;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.galnotra.sdk.base.SDKRuntime;
import com.galnotra.sdk.base.strategy.pay.google.billing.task.BaseTask;
import com.galnotra.sdk.base.strategy.pay.google.billing.task.ConsumeDisposableTask;
import com.galnotra.sdk.base.strategy.pay.google.billing.task.QuerySkuDetailTask;
import com.galnotra.sdk.base.strategy.pay.google.billing.task.QueryUnfinishedPurchaseTask;
import com.galnotra.sdk.base.strategy.pay.google.model.GoogleOrder;
import com.galnotra.sdk.base.strategy.pay.google.util.GooglePayUtils;
import com.galnotra.sdk.common.util.LLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class BillingManager implements PurchasesUpdatedListener {

    private static final String TAG = "BillingManager";

    /**
     * Source values passed as from to the query tasks and listener callbacks: a new purchase, a
     * query for unfinished orders, or a repeat purchase.
     */
    public static final int FROM_DO_PAY = 1;

    public static final int FROM_QUERY_ITEM = 2;

    public static final int FROM_AGAIN_ITEM = 3;

    /**
     * Static and built once, so the purchase listener registered on it is whichever BillingManager
     * built it first. That instance hands purchase results to billingUpdatesListener, which is
     * static too, so they reach the listener of the latest startPayBill on any instance.
     */
    private static BillingClient mBillingClient;

    /**
     * Used only to build the client, so it matters only for the instance that builds it first.
     */
    private Context context;

    /**
     * Set on every startPayBill and read by onPurchasesUpdated; a later startPayBill replaces it,
     * so only the latest caller hears purchase results.
     */
    private static BaseBillingUpdateListener billingUpdatesListener;

    //当前支付正在执行订单
    private static GoogleOrder globalTempPurchasedOrder;

    public BillingManager(Context context) {
        this.context = context;
    }

    /**
     * Builds the client only when none exists; pending purchases are enabled, and this instance
     * stays the PurchasesUpdatedListener for as long as that client lives.
     */
    public void initBillingClient() {
        if (mBillingClient == null) {
            mBillingClient = BillingClient.newBuilder(context).enablePendingPurchases().setListener(this).build();
        }
    }

    /**
     * On an OK setup the listener hears the code first, then the task gets the connected client
     * and runs on the callback's thread rather than the executor. On any other code the listener
     * hears it and the task is dropped. A disconnect is only logged; the next
     * executeServiceRequest sees the client is not ready and reconnects.
     */
    public void startServiceConnection(final BaseTask baseTask, BaseBillingUpdateListener billingClientStateListener) {
        initBillingClient();
        // connect to the Google Play etc.
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    if (billingClientStateListener != null) {
                        billingClientStateListener.onBillingClientSetupFinished(billingResult.getResponseCode());
                    }
                    LLog.d(TAG, "Google Play connect success!");
                    if (baseTask != null) {
                        baseTask.setBillingClient(mBillingClient);
                        baseTask.run();
                    }
                } else {
                    LLog.reportThirdErrorLog("pay_google", String.valueOf(billingResult.getResponseCode()),
                            "startConnection " + billingResult.getDebugMessage());
                    LLog.re("startServiceConnection", "billingResult not ok >> " + billingResult);
                    if (billingClientStateListener != null) {
                        billingClientStateListener.onBillingClientSetupFinished(billingResult.getResponseCode());
                    }
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                LLog.re("startServiceConnection", "Google Play connect fail!  >> " );
                LLog.d(TAG, "Google Play connect fail!");
            }
        });
    }


    /**
     * The task captures mBillingClient as it is now, which may be null before the first
     * connection; in that case the connection path in executeServiceRequest sets the client on the
     * task before running it.
     */
    public void querySkuDetailAsync(String productType,
                                    final int from, Map<String, GoogleOrder> orderMap,
                                    List<Purchase> purchases,
                                    BaseBillingUpdateListener baseBillingUpdateListener) {
        BaseTask queryRequest = new QuerySkuDetailTask(mBillingClient, productType, from, orderMap, purchases,
                baseBillingUpdateListener);
        executeServiceRequest(queryRequest);
    }

    public void consumeDisposableOrder(List<GoogleOrder> disposableOrders, BaseBillingUpdateListener baseBillingUpdateListener) {
        BaseTask runnable = new ConsumeDisposableTask(mBillingClient, disposableOrders, baseBillingUpdateListener);
        executeServiceRequest(runnable);
    }


    /**
     * The purchase screen is launched from the activity's UI thread. Each product detail becomes
     * one entry: in-app products (type value 1) are added as they are, subscriptions (type value
     * 2) only when the cheapest offer token is non-empty, so a subscription with no offers adds
     * nothing. With null productDetails no flow is launched.
     */
    public void startPayBill(final Activity activity, final GoogleOrder order,
                             final List<ProductDetails> productDetails, final BaseBillingUpdateListener billingUpdatesListener) {
        BillingManager.billingUpdatesListener = billingUpdatesListener;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                List<BillingFlowParams.ProductDetailsParams> paramsList = new ArrayList<>();
                if (productDetails != null) {
                    for (ProductDetails productDetails1 : productDetails) {
                        // 1: 应用内商品
                        if (order.getProductTypeValue() == 1) {
                            paramsList.add(
                                    BillingFlowParams.ProductDetailsParams.newBuilder()
                                            .setProductDetails(productDetails1)
                                            .build()
                            );
                        }
                        // 2: 订阅类商品
                        if (order.getProductTypeValue() == 2) {
                            //订阅类商品根据提供的offersToken 选择正确的offer
                            String leastPricedOfferToken = GooglePayUtils.getLeastPricedOfferToken(productDetails1.getSubscriptionOfferDetails());
                            LLog.d(TAG, "offer.leaseToken() >> " + leastPricedOfferToken);
                            if (!TextUtils.isEmpty(leastPricedOfferToken)) {
                                paramsList.add(
                                        BillingFlowParams.ProductDetailsParams.newBuilder()
                                                .setProductDetails(productDetails1)
                                                .setOfferToken(leastPricedOfferToken)
                                                .build()
                                );
                            }
                        }
                    }
                    if (order != null) {
                        BillingFlowParams billingFlowParams = null;
                        final String productId = order.getProductId();
                        if (!TextUtils.isEmpty(productId)) {
                            if (productId.contentEquals("com.lilithgame.wrapper.t2.rew")) {
                                billingFlowParams = BillingFlowParams.newBuilder()
                                        .setObfuscatedAccountId(order.getOpenId())
                                        .setProductDetailsParamsList(paramsList)
                                        .setIsOfferPersonalized(order.isOfferPersonalized())
                                        .build();
                            } else if (!TextUtils.isEmpty(order.getLilithOrderId())) {
                                billingFlowParams = BillingFlowParams.newBuilder()
                                        .setObfuscatedAccountId(order.getOpenId())
                                        .setObfuscatedProfileId(order.getLilithOrderId())
                                        .setProductDetailsParamsList(paramsList)
                                        .setIsOfferPersonalized(order.isOfferPersonalized())
                                        .build();
                            }
                        }
                        //Pay energy 支付正在执行标识
                        globalTempPurchasedOrder = order;
                        // The returned code only says whether the purchase screen could be
                        // launched; the purchase result arrives later in onPurchasesUpdated.
                        BillingResult billingResult = mBillingClient.launchBillingFlow(activity, billingFlowParams);
                        LLog.e(TAG, "startPayBill 支付响应码::--->[responseCode:  " + billingResult.getResponseCode() + "]");
                        LLog.reportTraceLog("startPayBill", "startPayBill response 支付响应码::--->[responseCode:  " + billingResult.getResponseCode());
                    }
                }
            }
        });
    }


    /**
     * Same task path as the other queries; the unfinished purchases go to the listener given here,
     * not to the static one.
     */
    public void queryAllUnFinishedPurchases(BaseBillingUpdateListener billingUpdatesListener) {
        BaseTask queryToExecute = new QueryUnfinishedPurchaseTask(mBillingClient, billingUpdatesListener);
        executeServiceRequest(queryToExecute);
    }


    /**
     * 支付结果回调
     */
    @Override
    public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
        // Routes on the response code: OK with a purchase list goes to onPurchasesUpdated with the
        // order saved by startPayBill; USER_CANCELED goes to onPurchasesCancel; anything else,
        // including OK with a null list, goes to onPurchasesFailure. Before any startPayBill the
        // listener is null, so results are only logged.
        LLog.d(TAG, "startPayBill finish 支付响应 >>  " + result);
        if (result.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
            //支付成功
            if (billingUpdatesListener != null) {
                //返回购买提交请求的结果和购买列表
                billingUpdatesListener.onPurchasesUpdated(result, purchases, globalTempPurchasedOrder);
            }
        } else if (result.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            //用户取消
            if (billingUpdatesListener != null) {
                billingUpdatesListener.onPurchasesCancel(purchases);
                LLog.reportTraceLog("Pay Cancel", "startPayBill canceled  支付已经取消:  " + result);
            }
        } else {
            LLog.re(TAG, "startPayBill failed 支付失败:  " + result);
            if (billingUpdatesListener != null) {
                //返回失败回调,提交后 没有下次的调用
                billingUpdatesListener.onPurchasesFailure(result, purchases, null);
                LLog.re("Pay failed", "onPurchasesUpdated, errorCode = " + result.getResponseCode());
            }
        }
    }

    /**
     * Example: before the first connection mBillingClient is null, so the task goes to
     * startServiceConnection with no listener, and a failed setup drops it with only the logs to
     * show for it.
     */
    private void executeServiceRequest(BaseTask task) {
        if (mBillingClient != null && mBillingClient.isReady()) {
            SDKRuntime.getInstance().getThreadManager().getShortTaskExecutor().execute(task);
        } else {
            LLog.re(TAG, "mBillingClient is null or not ready");
            startServiceConnection(task, null);
        }
    }

    /**
     * A client that exists but is not ready is kept and reused by the next initBillingClient,
     * still bound to the instance that built it. After a reset, the next initBillingClient builds
     * a new one with the calling instance as listener.
     */
    public void destroy() {
        LLog.d(TAG, "Destroying the manager.");
        if (mBillingClient != null && mBillingClient.isReady()) {
            mBillingClient.endConnection();
            mBillingClient = null;
        }
    }

}
