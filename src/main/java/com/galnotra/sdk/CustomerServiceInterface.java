package com.galnotra.sdk;

/**
 * The customer-service entry points the game calls on LilithSDK.
 */
public interface CustomerServiceInterface {

    void setCustomerServiceDebug(boolean isDebug);

    void setUpCustomerService(String appId, CustomerServiceListener listener);

    void showCustomerServicePage(String url);

    interface CustomerServiceListener {
        void onReceiveNotification(int count);
    }
}
