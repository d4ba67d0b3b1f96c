package com.galnotra.sdk.base.strategy.pay.google.billing.task;

import com.android.billingclient.api.BillingClient;
import com.galnotra.sdk.base.strategy.pay.google.billing.BaseBillingUpdateListener;

/**
 * A billing request that BillingManager runs once its client is connected. The client is handed
 * in again through setBillingClient when the task waited for a new connection.
 */
public abstract class BaseTask implements Runnable {

    protected BillingClient mBillingClient;

    protected BaseBillingUpdateListener mListener;

    public BaseTask(BillingClient billingClient, BaseBillingUpdateListener listener) {
        this.mBillingClient = billingClient;
        this.mListener = listener;
    }

    public void setBillingClient(BillingClient billingClient) {
        this.mBillingClient = billingClient;
    }

    public BaseBillingUpdateListener getListener() {
        return mListener;
    }

    public void setListener(BaseBillingUpdateListener listener) {
        this.mListener = listener;
    }

    protected boolean areSubscriptionsSupported() {
        return mBillingClient != null && mBillingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS)
                .getResponseCode() == BillingClient.BillingResponseCode.OK;
    }
}
