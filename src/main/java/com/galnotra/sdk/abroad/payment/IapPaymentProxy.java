/*
 * Starts an in-app store purchase through IapServiceFactory, shows a loading dialog while the
 * asynchronous flow runs, and reports the outcome as an application-wide broadcast. doPay posts
 * the dialog to the UI handler and hands an IapPurchaseRequest to the purchase flow. Its callback
 * dismisses the dialog and turns the CallResult into sendResultBroadcast arguments. The single
 * shared instance keeps one dialog reference, which the show and dismiss runnables replace or
 * clear on the UI thread.
 */
package com.galnotra.sdk.abroad.payment;

import android.app.Activity;
import android.content.Intent;

import com.galnotra.sdk.LilithSDK;
import com.galnotra.sdk.R;
import com.galnotra.sdk.base.SDKRuntime;
import com.galnotra.sdk.base.manager.ThreadManager;
import com.galnotra.sdk.common.constant.Constants;
import com.galnotra.sdk.common.constant.PayType;
import com.galnotra.sdk.common.util.LLog;
import com.galnotra.sdk.common.widget.LoadingDialog;
import com.galnotra.sdk.core.async.CallResult;
import com.galnotra.sdk.payment.iap.IapPayResult;
import com.galnotra.sdk.payment.iap.IapProductType;
import com.galnotra.sdk.payment.iap.IapPurchaseRequest;
import com.galnotra.sdk.payment.iap.IapServiceFactory;

/**
 * IAP 支付代理
 *
 */
public class IapPaymentProxy {

    private static final String TAG = "IapPaymentProxy";

    /**
     * Returns the holder's static instance, which the JVM creates once when the holder class is
     * first initialised, so concurrent first calls still get the same object.
     */
    public static IapPaymentProxy getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Read and written only inside runnables posted to the UI handler, so all access happens on
     * that thread.
     */
    private LoadingDialog mLoadingDialog;


    /**
     * A type of 1 requests INAPP and any other value, for example 2, requests SUBS; extra and
     * notifyArea go into the request unchanged.
     */
    public void doPay(Activity activity, String sku, String extra, int type, String notifyArea) {
        LLog.d(TAG, "start pay service");
        showLoadingDialog(activity);
        IapServiceFactory.getInstance().launchPurchaseFlowAsync(activity,
                new IapPurchaseRequest(sku, type == 1 ? IapProductType.INAPP : IapProductType.SUBS, extra, notifyArea), result -> {

                    dismissLoadingDialog();
                    try {
                        // Success reports price, product id and quantity from the IapPayResult,
                        // while Error reports price 0, the requested sku and quantity 1. A result
                        // of any other kind sends nothing, and an exception here is only printed,
                        // so no broadcast is sent then either.
                        if (result instanceof CallResult.Success) {
                            sendResultBroadcast(true, 0, ((IapPayResult) ((CallResult.Success) result).getData()).getPrice(), ((IapPayResult) ((CallResult.Success) result).getData()).getProductId(), ((IapPayResult) ((CallResult.Success) result).getData()).getQuantity());
                        } else if (result instanceof CallResult.Error) {
                            sendResultBroadcast(false, ((CallResult.Error) result).getErrCode(), 0, sku, 1);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                });
    }


    /**
     * Every broadcast from this path carries type 5 and the TYPE_GOOGLE pay type; the action
     * string is derived from the application.
     */
    private void sendResultBroadcast(boolean success, int errorCode, int price, String itemId, int quantity) {
        Intent intent = new Intent(Constants.BroadcastConstants.getRequiredAction(LilithSDK.getInstance().getApplication()));
        intent.putExtra("type", 5);
        intent.putExtra("success", success);
        intent.putExtra("price", price);
        intent.putExtra("item_id", itemId);
        intent.putExtra("pay_type", PayType.TYPE_GOOGLE);
        intent.putExtra("", errorCode);
        intent.putExtra("quantity", quantity);
        LilithSDK.getInstance().getApplication().sendBroadcast(intent);
    }


    private void showLoadingDialog(Activity activity) {
        ThreadManager.getUIHandler().post(() -> {
            try {
                // A dialog still showing from an earlier doPay is dismissed before the new one is
                // created, so only the newest dialog stays referenced and can later be dismissed.
                if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                    mLoadingDialog.dismiss();
                    mLoadingDialog = null;
                }
                mLoadingDialog = new LoadingDialog(activity, true).setText(SDKRuntime.getInstance().getApplicationContext().getResources().getString(R.string.lilith_sdk_abroad_connecting));
                mLoadingDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    private void dismissLoadingDialog() {
        ThreadManager.getUIHandler().post(() -> {
            try {
                if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                    mLoadingDialog.dismiss();
                    mLoadingDialog = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }


    private static final class InstanceHolder {
        static final IapPaymentProxy instance = new IapPaymentProxy();
    }

}
