/*
 * Gives every BaseBillingUpdateListener callback an empty body, so a caller subclasses it and
 * overrides only the events it needs. It stays abstract although it leaves no method abstract, so
 * it is used through a subclass such as an anonymous class.
 */
package com.galnotra.sdk.base.strategy.pay.google.billing;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.galnotra.sdk.base.strategy.pay.google.model.GoogleOrder;

import java.util.ArrayList;
import java.util.List;

public abstract class SimpleBillingUpdateListener extends BaseBillingUpdateListener {

    @Override
    public void onConsumeFinished(GoogleOrder order, BillingResult billingResult) {}

    @Override
    public void onConsumeFailed(GoogleOrder order, BillingResult billingResult) {}

    @Override
    public void onBillingClientSetupFinished(int billingResult) {

    }

    /**
     * Overrides onQueryProductIdFailure: the first parameter is the from value and the second the
     * error code, whatever the names used here.
     */
    @Override
    public void onQueryProductIdFailure(int errorCode, String errorMsg) {

    }

    @Override
    public void onQueryProductDetailFailure(int errorCode, String errorMsg) {

    }

    @Override
    public void onQueryProductsDetailSuccess(int from, ArrayList<GoogleOrder> order, List<ProductDetails> productDetailsList) {

    }

    @Override
    public void onPurchaseQueryProductDetailSuccess(GoogleOrder order, List<ProductDetails> productDetailsList) {

    }

    /**
     * Left empty, a listener given to startPayBill that does not override this receives no
     * successful purchases.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases, GoogleOrder order) {

    }

    /**
     * failedOrders and ids take the roles of failureOrderList and googleUnfinishedIds in the base
     * method.
     */
    @Override
    public void onQueryPurchaseFinish(int from, List<Purchase> failedOrders, List<Purchase> ids) {

    }

    @Override
    public void onQueryProductIdSuccess(int from, GoogleOrder order) {

    }

    @Override
    public void onPurchasesConfirmSuccess(List<GoogleOrder> orderList, int payType) {

    }

    /**
     * type receives the value the base method names unfinished.
     */
    @Override
    public void onPurchasesTypeConfirmSuccess(String type, List<GoogleOrder> orderList, List<Purchase> purchases) {

    }

    @Override
    public void onQueryAgainProductSuccess(String productType, ArrayList<GoogleOrder> order, List<Purchase> purchases) {

    }

    @Override
    public void onPurchasesFailure(BillingResult responseCode, List<Purchase> purchasesList, List<ProductDetails> productDetailsList) {

    }

    @Override
    public void onPurchasesCancel(List<Purchase> purchasesList) {

    }
}
