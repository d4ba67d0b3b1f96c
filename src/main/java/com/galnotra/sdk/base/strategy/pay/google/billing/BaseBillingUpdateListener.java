/*
 * Callback contract between the billing code and its callers: connection setup, product and
 * purchase queries, the purchase flow, confirmation and consumption each report back through one
 * of these methods. BillingManager calls the setup and purchase-flow methods, and
 * SimpleBillingUpdateListener gives empty defaults for all of them.
 */
package com.galnotra.sdk.base.strategy.pay.google.billing;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.galnotra.sdk.base.strategy.pay.google.model.GoogleOrder;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseBillingUpdateListener {
    /**
     * Gets the raw response code of the connection attempt, both when it is OK and when it is not.
     */
    public abstract void onBillingClientSetupFinished(int billingResult);

    public abstract void onQueryProductDetailFailure(int errorCode, String errorMsg);

    public abstract void onQueryProductsDetailSuccess(int from, ArrayList<GoogleOrder> enableOrders, List<ProductDetails> productDetailsList);

    public abstract void onPurchaseQueryProductDetailSuccess(GoogleOrder order, List<ProductDetails> productDetailsList);

    /**
     * order is the order that startPayBill last launched, not one looked up from the purchases.
     */
    public abstract void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases, GoogleOrder order);

    /**
     * 成功支付/查询存在未完成订单调用
     *
     * @param from                {@link BillingManager#FROM_DO_PAY}/{@link BillingManager#FROM_AGAIN_ITEM}/{@link BillingManager#FROM_QUERY_ITEM}
     * @param failureOrderList    last failed orders if from ==  {@link BillingManager#FROM_DO_PAY}
     * @param googleUnfinishedIds recovered purchaseToken list ,if from ==  {@link BillingManager#FROM_AGAIN_ITEM} or  {@link BillingManager#FROM_QUERY_ITEM}
     */
    public abstract void onQueryPurchaseFinish(int from, List<Purchase> failureOrderList, List<Purchase> googleUnfinishedIds);

    /**
     * 查询商品id过程中报错
     *
     * @param from {@link BillingManager#FROM_DO_PAY}/{@link BillingManager#FROM_AGAIN_ITEM}/{@link BillingManager#FROM_QUERY_ITEM}
     */
    public abstract void onQueryProductIdFailure(int from, String errorCode);

    /**
     * 查询商品id成功
     *
     * @param from  {@link BillingManager#FROM_DO_PAY}/{@link BillingManager#FROM_AGAIN_ITEM}/{@link BillingManager#FROM_QUERY_ITEM}
     * @param order
     */
    public abstract void onQueryProductIdSuccess(int from, GoogleOrder order);

    public abstract void onPurchasesConfirmSuccess(List<GoogleOrder> listOrder, int payType);

    public abstract void onPurchasesTypeConfirmSuccess(String unfinished, List<GoogleOrder> listOrder, List<Purchase> purchases);

    public abstract void onQueryAgainProductSuccess(String productType, ArrayList<GoogleOrder> order, List<Purchase> purchases);

    /**
     * BillingManager passes null for productDetailsList and the purchase list exactly as the store
     * returned it, which may be null.
     */
    public abstract void onPurchasesFailure(BillingResult responseCode, List<Purchase> purchasesList, List<ProductDetails> productDetailsList);

    /**
     * purchasesList may be null; it is passed on as received.
     */
    public abstract  void onPurchasesCancel(List<Purchase> purchasesList);

    public abstract void onConsumeFinished(GoogleOrder order, BillingResult billingResult);

    public abstract void onConsumeFailed(GoogleOrder order, BillingResult billingResult);
}
