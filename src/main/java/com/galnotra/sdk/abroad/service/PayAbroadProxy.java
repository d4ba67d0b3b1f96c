/*
 * Runs a payment through the strategy that DependencyManager returns for TYPE_MY_CARD and reports
 * the result as an application broadcast. myCardPay fills mInitInfo, shows a loading dialog and
 * calls pay; the strategy later calls onSuccess or onFail on this listener, and each of those
 * dismisses the dialog and broadcasts. mInitInfo is shared state, and its pay_name entry fills
 * item_id in every broadcast. When no strategy is available, a failure broadcast with code
 * 10001001 is sent at once.
 */
package com.galnotra.sdk.abroad.service;

import android.app.Activity;
import android.content.Intent;

import com.galnotra.sdk.LilithSDK;
import com.galnotra.sdk.R;
import com.galnotra.sdk.base.SDKRuntime;
import com.galnotra.sdk.base.manager.ThreadManager;
import com.galnotra.sdk.base.strategy.DependencyManager;
import com.galnotra.sdk.base.strategy.pay.BasePayStrategy;
import com.galnotra.sdk.common.constant.Constants;
import com.galnotra.sdk.common.constant.PayType;
import com.galnotra.sdk.common.util.LLog;
import com.galnotra.sdk.common.widget.LoadingDialog;

import java.util.HashMap;
import java.util.Map;

/**
 * 海外支付代理
 */
public class PayAbroadProxy implements BasePayStrategy.PayListener {

    private static final String TAG = "PayService";

    public static PayAbroadProxy getInstance() {
        return InstanceHolder.instance;
    }

    private LoadingDialog mLoadingDialog;
    /**
     * Reused across calls, so a previous payment's values stay until they are overwritten; each
     * call that finds a strategy rewrites all four keys.
     */
    private final Map<String, String> mInitInfo = new HashMap<>();

    public void myCardPay(Activity activity, int payValue, String skuItemId, String skuItemQuantity, String serverId) {
        // Passing this as the listener routes the strategy's results into onSuccess and onFail
        // below.
        BasePayStrategy strategy = DependencyManager.getInstance().getPayStrategy(activity, PayType.TYPE_MY_CARD, this);
        if (strategy != null) {
            mInitInfo.put("pay_value", String.valueOf(payValue));
            mInitInfo.put("pay_name", skuItemId);
            mInitInfo.put("pay_desc", skuItemQuantity);
            mInitInfo.put("context", serverId);
            showLoadingDialog(activity);
            // The item type is set before setInitInfo(...).pay(), so the strategy already has it
            // when the payment starts.
            strategy.setSkuItemType(1);
            strategy.setInitInfo(mInitInfo).pay();
        } else {
            // This path shows no dialog, so there is nothing to dismiss. The broadcast carries
            // TYPE_NONE, price 0 and quantity 1.
            sendResultBroadcast(false, 10001001, null, null);
        }
    }


    @Override
    public void onSuccess(int payType, Map<String, String> extraData, BasePayStrategy strategy) {
        LLog.d(TAG, "Pay success...info >> " + extraData);
        dismissLoadingDialog();
        sendResultBroadcast(true, 0, strategy, extraData);
    }

    @Override
    public void onFail(int errorCode, Map<String, String> extraData, BasePayStrategy strategy) {
        LLog.re("Pay failed", "errorCode = " + errorCode);
        dismissLoadingDialog();
        sendResultBroadcast(false, errorCode, strategy, extraData);
    }

    /**
     * Price starts at 0 and quantity at 1, and each is replaced only when its key is present and
     * parses as an integer. For example, {"pay_value":"30"} gives price 30 and quantity 1, and
     * "30.5" fails to parse, leaving price 0.
     */
    private void sendResultBroadcast(boolean success, int errorCode, BasePayStrategy strategy, Map<String, String> extraData) {
        int price = 0;
        int quantity = 1;
        if (extraData != null) {
            if (extraData.containsKey("pay_value")) {
                try {
                    price = Integer.parseInt(extraData.get("pay_value"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (extraData.containsKey("pay_item_quantity")) {
                try {
                    quantity = Integer.parseInt(extraData.get("pay_item_quantity"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        Intent intent = new Intent(Constants.BroadcastConstants.getRequiredAction(LilithSDK.getInstance().getApplication()));
        intent.putExtra("type", 5);
        intent.putExtra("success", success);
        intent.putExtra("price", price);
        // item_id comes from the shared mInitInfo rather than extraData, so it is the sku from the
        // last myCardPay call that found a strategy, or null if there has been none.
        intent.putExtra("item_id", mInitInfo.get("pay_name"));
        // Reports the type of the strategy that delivered the result, and TYPE_NONE when no
        // strategy was found.
        intent.putExtra("pay_type", strategy == null ? PayType.TYPE_NONE : strategy.getType());
        intent.putExtra("", errorCode);
        intent.putExtra("quantity", quantity);
        LilithSDK.getInstance().getApplication().sendBroadcast(intent);
    }


    private void showLoadingDialog(Activity activity) {
        ThreadManager.getUIHandler().post(() -> {
            try {
                // A dialog from an earlier call that is still showing is closed before it is
                // replaced.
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

    /**
     * Handler posts run in order, so a dismiss requested after myCardPay has posted its show runs
     * after the dialog exists.
     */
    private void dismissLoadingDialog() {
        ThreadManager.getUIHandler().post(() -> {
            try {
                if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                    mLoadingDialog.dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }


    private static final class InstanceHolder {
        static final PayAbroadProxy instance = new PayAbroadProxy();
    }

}
