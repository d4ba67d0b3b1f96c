/*
 * Runs a Google Play Billing purchase for the SDK's pay strategy. doPay checks the request map,
 * builds a GoogleOrder from it and asks the shared GooglePayManager to query product details. Each
 * later step comes back as a callback on billingUpdateListener, which calls the next manager
 * method. The order is: product query, then either a direct purchase flow or an order-id request,
 * then the purchase update, then server confirmation with TYPE_BUY_CONFIRM, and finally a success
 * notice plus consumption for consumable items. Results go through notifyPayFinish, which shows a
 * localized error on the main thread and passes the result to the base class. mPayLocalInfo is the
 * state shared by all of these steps.
 */
package com.galnotra.sdk.base.strategy.pay.google;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.galnotra.sdk.R;
import com.galnotra.sdk.base.SDKRuntime;
import com.galnotra.sdk.base.manager.ManagerCenter;
import com.galnotra.sdk.base.manager.UserManager;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.base.strategy.pay.BasePayStrategy;
import com.galnotra.sdk.base.strategy.pay.google.billing.BaseBillingUpdateListener;
import com.galnotra.sdk.base.strategy.pay.google.billing.SimpleBillingUpdateListener;
import com.galnotra.sdk.base.strategy.pay.google.model.DisposableGoods;
import com.galnotra.sdk.base.strategy.pay.google.model.GoogleOrder;
import com.galnotra.sdk.base.strategy.pay.google.model.SubPurchasedGoods;
import com.galnotra.sdk.base.strategy.pay.google.util.GooglePayUtils;
import com.galnotra.sdk.base.strategy.pay.google.util.ReportPointHelper;
import com.galnotra.sdk.common.constant.PayType;
import com.galnotra.sdk.common.util.CommonWidgetUtils;
import com.galnotra.sdk.common.util.EncryptUtils;
import com.galnotra.sdk.common.util.LLog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GooglePayStrategy extends BasePayStrategy {

  private static final String TAG = "GooglePayStrategy";
  private Activity mActivity;
  private GooglePayManager mGooglePayManager;
  /**
   * Payment info shared by doPay and every callback. It is the map handed to each notifyPayFinish
   * call, so the keys written into it (item id, type, context, notify area, quantity, price)
   * travel with the reported result.
   */
  private final Map<String, String> mPayLocalInfo = new HashMap<>();


  /**
   * Fetches the pay manager from the runtime registry once. It can be null, and doPay then reports
   * 10036106 instead of starting a query.
   */
  protected GooglePayStrategy(Activity mActivity, PayType payType, BasePayStrategy.PayListener payListener) {
    super(mActivity, payType, payListener);
    this.mActivity = mActivity;
    LLog.d(TAG, "GooglePayStrategy >>> 调用");

    /***
     *  初始化 Google 内购
     * */
    mGooglePayManager = (GooglePayManager) SDKRuntime.getInstance()
        .getManager(ManagerCenter.GOOGLE_PAY_MANAGER);
    LLog.e(TAG, "mGooglePayManager--" + mGooglePayManager);

  }

  /**
   * Builds a GoogleOrder from clientDFInfoMap and starts the async product query. The result
   * arrives later through billingUpdateListener, not as a return value. Required keys are checked
   * in a fixed order: pay_item_id, then pay_item_type, then context. The first missing key ends
   * the call with 10036111, 10036113 or 10036112 respectively, and a null clientDFInfoMap ends it
   * with 10036100.
   */
  @Override
  protected void
  doPay(Map<String, String> localInfoMap, Map<String, String> clientDFInfoMap) {
    User currentUser = ((UserManager) SDKRuntime.getInstance()
        .getManager(ManagerCenter.USER_MANAGER)).getCurrentUser();
    // mPayLocalInfo is reset only when a new localInfoMap is given. With null, entries from an
    // earlier doPay remain, and the request keys below overwrite only their own names.
    if (localInfoMap != null) {
      mPayLocalInfo.clear();
      mPayLocalInfo.putAll(localInfoMap);
    }
    GoogleOrder googleOrder = new GoogleOrder();
    if (clientDFInfoMap != null) {
      String appId;
      // 从map中获取商品id
      if (clientDFInfoMap.containsKey("pay_item_id")) {
        String goodsId = clientDFInfoMap.get("pay_item_id");
        googleOrder.setProductId(goodsId);
        mPayLocalInfo.put("pay_item_id", goodsId);

        if (clientDFInfoMap.containsKey("pay_item_type")) {
          String productType = clientDFInfoMap.get("pay_item_type");
          googleOrder.setProductType(productType);
          mPayLocalInfo.put("pay_item_type", productType);

          if (clientDFInfoMap.containsKey("context")) {
            String context = clientDFInfoMap.get("context");
            googleOrder.setExt(context);
            mPayLocalInfo.put("context", context);
            // notify_area is optional and is read only once context is present. If it is missing,
            // no error is sent and the order's notify area stays unset.
            if (clientDFInfoMap.containsKey("notify_area")) {
              String notifyArea = clientDFInfoMap.get("notify_area");
              mPayLocalInfo.put("notify_area", notifyArea);
              googleOrder.setNotifyArea(notifyArea);
            }
          } else {
            notifyPayFinish(false, 10036112,
                mPayLocalInfo);
            return;
          }
        } else {
          notifyPayFinish(false, 10036113,
              mPayLocalInfo);
          return;
        }
      } else {
        notifyPayFinish(false, 10036111,
            mPayLocalInfo);
        return;
      }
      // The app id comes from the runtime config, not from the request map. It feeds both the
      // order and the open id hash below.
      appId = SDKRuntime.getInstance().getConfigParmsInfo().
          getAppId();
      googleOrder.setAppId(appId);
      // 设置加密参数
      if (currentUser != null) {
        String appUid = "" + currentUser.getAppUid();
        String openId = EncryptUtils.encryptMD5(appId + "-" + appUid);
        googleOrder.setAppUid(appUid);
        googleOrder.setOpenId(openId);
      }
      if (mGooglePayManager != null) {
        // Starts the callback chain. Its outcome arrives in onPurchaseQueryProductDetailSuccess,
        // onQueryProductDetailFailure or onQueryProductIdFailure.
        mGooglePayManager.querySkuDetailAsync(googleOrder, billingUpdateListener);   // 第一步
      } else {
        notifyPayFinish(false, 10036106,
            mPayLocalInfo);
      }
    } else {
      notifyPayFinish(false, 10036100, mPayLocalInfo);
    }
  }

  /**
   * 通知支付结果
   *
   * @param isSuccess 成功或失败
   * @param errCode 失败时返回的错误码
   * @param context 支付信息
   */
  @Override
  protected void notifyPayFinish(final boolean isSuccess, final int errCode,
      final Map<String, String> context) {
    LLog.reportTraceLog(TAG, "notifyPayFinish >>> " + isSuccess + "  --errCode: " + errCode
        + "  --info--" + context);
    // UI feedback is posted to the main looper, so the dialog or toast runs on the UI thread
    // whichever thread called this.
    Handler handler = new Handler(Looper.getMainLooper());
    handler.post(new Runnable() {
      @Override
      public void run() {
        Activity currentActivity = GooglePayStrategy.this.getActivity();
        // If the strategy has no activity by the time the post runs, no message is shown, but the
        // result still reaches super.notifyPayFinish.
        if (currentActivity == null) {
          return;
        }
        // A success shows nothing here; only failures get a message.
        if (!isSuccess) {
          // Each known code maps to a string resource. Several billing response codes are shown
          // under a different code than the one reported: SERVICE_TIMEOUT shows 10036116,
          // USER_CANCELED 10036114 and DEVELOPER_ERROR 10036121. super still receives the original
          // errCode. Codes not listed fall to the default branch, which passes only the code to
          // the common handler.
          switch (errCode) {
            case -45: {
              String message = SDKRuntime.getInstance().getApplicationContext().getString(
                  R.string.lilith_sdk_err_google_pay_not_valid);
              CommonWidgetUtils.handleCommonError(currentActivity, errCode, message);
            }
            break;
            case 905:
            {
              String message = SDKRuntime.getInstance().getApplicationContext().getString(
                  R.string.lilith_sdk_err_google_payment_remote_call_failed);
              CommonWidgetUtils
                  .handleCommonError(currentActivity, errCode, message);
            }
            break;
            case 11404: {
              String message = SDKRuntime.getInstance().getApplicationContext().getString(
                  R.string.lilith_sdk_err_google_payment_token_invalid);
              CommonWidgetUtils.handleCommonError(currentActivity, errCode, message);
            }
            break;
            case 10036100:
            {
              String message = SDKRuntime.getInstance().getApplicationContext().getString(
                  R.string.lilith_sdk_err_google_payment_purchase_null);
              CommonWidgetUtils
                  .handleCommonError(currentActivity, errCode, message);
            }
            break;
            case 10036115: {
              String message = SDKRuntime.getInstance().getApplicationContext().getString(
                  R.string.lilith_sdk_err_google_pay_not_valid);
              CommonWidgetUtils.handleCommonError(currentActivity, errCode, message);
            }
            break;
            case 10036126: {
              String message = SDKRuntime.getInstance().getApplicationContext().getString(
                  R.string.lilith_sdk_err_google_payment_purchase_failed);
              CommonWidgetUtils.handleCommonError(currentActivity, errCode, message);
            }
            break;
            case BillingClient.BillingResponseCode.SERVICE_TIMEOUT: {
              String message = SDKRuntime.getInstance().getApplicationContext().getString(
                  R.string.lilith_sdk_err_google_payment_time_out);
              CommonWidgetUtils.handleCommonError(currentActivity, 10036116, message);
            }
            break;
            case 10036106: {
              String message = SDKRuntime.getInstance().getApplicationContext().getString(
                  R.string.lilith_sdk_err_google_payment_billingmanager_null);
              CommonWidgetUtils
                  .handleCommonError(currentActivity, errCode, message);
            }
            break;
            case 10036107: {
              String message = SDKRuntime.getInstance().getApplicationContext().getString(
                  R.string.lilith_sdk_err_google_payment_purchase_list_null);
              CommonWidgetUtils
                  .handleCommonError(currentActivity, errCode, message);
            }
            break;
            case 13024:
              // 安全设备异常已由弹窗处理
              break;
            // onPurchasesCancel's literal 1 lands here and is displayed under 10036114.
            case BillingClient.BillingResponseCode.USER_CANCELED:
              // 当前操作已被用户取消，Google 支付这个一个常量值 为 1
            {
              String message = SDKRuntime.getInstance().getApplicationContext().getString(
                  R.string.lilith_sdk_err_google_payment_user_cancel);
              CommonWidgetUtils.handleCommonError(currentActivity, 10036114, message);
            }
            break;
            case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE: {
              String message = SDKRuntime.getInstance().getApplicationContext().getString(
                  R.string.lilith_sdk_err_google_pay_not_valid);
              CommonWidgetUtils.handleCommonError(currentActivity, errCode, message);
            }
            break;
            case BillingClient.BillingResponseCode.DEVELOPER_ERROR: {
              String message = SDKRuntime.getInstance().getApplicationContext().getString(
                  R.string.lilith_sdk_err_google_payment_develop_error);
              CommonWidgetUtils.handleCommonError(currentActivity, 10036121, message);
            }
            break;

            case BillingClient.BillingResponseCode.ERROR: {
              String message = SDKRuntime.getInstance().getApplicationContext().getString(
                  R.string.lilith_sdk_err_google_payment_error);
              CommonWidgetUtils.handleCommonError(currentActivity, 10036122, message);
            }
            break;
            case BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED: {
              String message = SDKRuntime.getInstance().getApplicationContext().getString(
                  R.string.lilith_sdk_err_google_pay_not_valid);
              CommonWidgetUtils.handleCommonError(currentActivity, errCode, message);
            }
            break;
            // Shows nothing, because onPurchasesFailure has already asked the manager to handle
            // outstanding purchases for this case.
            case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
              break;
            case BillingClient.BillingResponseCode.ITEM_NOT_OWNED: {
              String message = SDKRuntime.getInstance().getApplicationContext().getString(
                  R.string.lilith_sdk_err_google_payment_item_not_owned);
              CommonWidgetUtils.handleCommonError(currentActivity, 10036124, message);
            }
            break;

            case BillingClient.BillingResponseCode.ITEM_UNAVAILABLE: {
              String message = SDKRuntime.getInstance().getApplicationContext().getString(
                  R.string.lilith_sdk_err_google_payment_item_unavailable);
              CommonWidgetUtils.handleCommonError(currentActivity, 10036120, message);
            }
            break;

            case 13022:
            {
              // 支付三方签名报错
              String message = SDKRuntime.getInstance().getApplicationContext().getString(
                  R.string.lilith_sdk_err_google_payment_purchase_sign_invalid);
              CommonWidgetUtils.handleCommonError(currentActivity, errCode, message);
            }
            break;
            case 13023:
            {
              // 支付三方的 PurchaseState 异常
              String message = SDKRuntime.getInstance().getApplicationContext().getString(
                  R.string.lilith_sdk_err_google_payment_purchase_state_invalid);
              CommonWidgetUtils.handleCommonError(currentActivity, errCode, message);
            }
            break;

            case BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE: {
              String message = SDKRuntime.getInstance().getApplicationContext().getString(
                  R.string.lilith_sdk_err_google_payment_service_unavailable);
              CommonWidgetUtils.handleCommonError(currentActivity, 10036118, message);
            }
            break;

            case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED: {
              String message = SDKRuntime.getInstance().getApplicationContext().getString(
                  R.string.lilith_sdk_err_google_payment_service_disconnect);
              CommonWidgetUtils
                  .handleCommonError(currentActivity, 10036117, message);
            }
            break;
            default: {
              CommonWidgetUtils.handleCommonError(currentActivity, errCode);
            }
            break;
          }
        }
      }
    });
    // Runs as soon as the post is queued, not after it executes, so listeners can receive the
    // result before the message appears.
    super.notifyPayFinish(isSuccess, errCode, context);
  }


  /**
   * 购买按钮
   *
   * @return 支付按钮实例
   */
  @Override
  protected View getPayButton() {
    // Supplies no button; in this class a purchase starts only through doPay.
    return null;
  }


  /**
   * One callback object is passed to every manager call in the chain, so the result of each stage
   * re-enters here. It is created once per strategy instance, as a field initializer.
   */
  public BaseBillingUpdateListener billingUpdateListener =
      new SimpleBillingUpdateListener() {
        @Override
        public void onBillingClientSetupFinished(int responseCode) {
          LLog.e(TAG, "onBillingClientSetupFinished fuck success ");
        }

        @Override
        public void onPurchasesUpdated(BillingResult billingResult,
            List<Purchase> purchases, GoogleOrder pendingOrder) {
          // If GooglePayUtils finds no purchases, or pendingOrder is null, the flow ends with
          // 10036107.
          if (!GooglePayUtils.isPurchaseNotEmpty(purchases) || pendingOrder == null) {
            notifyPayFinish(false, 10036107,
                mPayLocalInfo);
            LLog.re("Pay failed", "errorCode = " + 10036107);
            return;
          }
          // The purchases are sent for server confirmation only when updatePayGoogleOrder returns
          // true. That confirmation is tagged TYPE_BUY_CONFIRM and its answer comes back in
          // onPurchasesConfirmSuccess. A false return ends with 10036107.
          if (GooglePayUtils.updatePayGoogleOrder(purchases, pendingOrder)) {
            // 支付成功 去后台验证 订单
            mGooglePayManager.sendDoPayPurchases(purchases, pendingOrder,
                billingUpdateListener, GooglePayUtils.TYPE_BUY_CONFIRM);
          }
          else {
            notifyPayFinish(false, 10036107,
                mPayLocalInfo);
          }
        }


        // 支付过程中取消
        @Override
        public void onPurchasesCancel(List<Purchase> toBeHandledPurchases) {

          LLog.e(TAG, "取消购买");
          // Only the first purchase is sent to tracking. The failure is then notified with 1, the
          // USER_CANCELED value, so the user sees the cancel message.
          if (toBeHandledPurchases != null) {
            ReportPointHelper.reportPayPoint("onPurchases_cancel",
                toBeHandledPurchases.get(0).toString(), "");
          }

          notifyPayFinish(false, 1,
              mPayLocalInfo);
        }

        @Override
        public void onPurchasesFailure(BillingResult billingResult,
            List<Purchase> toBeHandledPurchases,
            List<ProductDetails> productDetailsList) {
          LLog.re("onPurchasesFailure", "购买 >>> " + "onPurchasesFailure "
              + " failed  =====");
          // responseCode goes to the third-party error log and, except for ITEM_ALREADY_OWNED, is
          // forwarded unchanged to notifyPayFinish.
          int responseCode = billingResult.getResponseCode();
          String debugMessage = billingResult.getDebugMessage();
          LLog.reportThirdErrorLog("pay_google", String.valueOf(responseCode),
              "purchase " + debugMessage);
          if (toBeHandledPurchases != null) {
            ReportPointHelper.reportPayPoint("onPurchases_failure",
                toBeHandledPurchases.get(0).toString(), "billingResult " + debugMessage);
          }

          if (productDetailsList != null) {
            ReportPointHelper.reportPayPoint("onPurchases_failure",
                productDetailsList.toString(), "billingResult " + debugMessage);
          }

          // For an already-owned item, the manager is asked to refresh and handle outstanding
          // purchases. This attempt is still reported as a failure, and notifyPayFinish shows no
          // message for it. Without a manager, only the failure is reported.
          if (responseCode == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            if (mGooglePayManager != null) {
              LLog.re("onPurchasesFailure", "购买 >>> " + "onPurchasesFailure "
                  + " failed >> " + "ITEM_ALREADY_OWNED"
                  + " >>  需要立刻发起补单");
              // 查询并处理未处理完的订单
              mGooglePayManager.refreshUnHandledPurchase(true);
              LLog.e(TAG, "补单中...");
            }
            notifyPayFinish(false, BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED,
                mPayLocalInfo);
          }
          else {
            notifyPayFinish(false, responseCode,
                mPayLocalInfo);
          }
        }

        /** 第二步商品查询 */
        @Override
        public void onPurchaseQueryProductDetailSuccess(final GoogleOrder order,
            List<ProductDetails> productDetailsList) {
          // This step needs non-empty product details and an order. Missing either, or an empty
          // product id below, ends with 10036100.
          if (productDetailsList != null && !productDetailsList.isEmpty() && order != null) {
            LLog.reportTraceLog("onPurchaseQueryProductDetailSuccess",
                "onQueryProductDetailSuccess dopay 的 商品查询【成功】 >>" + order.getProductId());
            String productId = order.getProductId();
            if (!TextUtils.isEmpty(productId)) {
              // One fixed product id skips the order-id request and opens the billing flow
              // directly. Every other product first goes through the manager's order-id request
              // with type argument 1. Both calls receive the queried details and this listener.
              if (TextUtils.equals(productId, "com.lilithgame.wrapper.t2.rew")) {
                // 该商品直接发起购买流程
                mGooglePayManager.launchPurchaseFlow(getActivity(), order, productDetailsList, billingUpdateListener);
              }
              else {
                mGooglePayManager.getLilithOrderId(getActivity(), 1, order, productDetailsList, billingUpdateListener);
              }
            }
            else {

              LLog.re("onPurchaseQueryProductDetailSuccess",
                  "onQueryProductDetailSuccess 商品查询【失败】 没有查到商品>>> ");
              notifyPayFinish(false, 10036100,
                  mPayLocalInfo);
            }

          }
          else {
            LLog.re("onPurchaseQueryProductDetailSuccess",
                "onQueryProductDetailSuccess 商品查询【失败】 没有查到商品>>> ");
            notifyPayFinish(false, 10036100,
                mPayLocalInfo);
          }
        }

        @Override
        public void onQueryProductDetailFailure(int errCode, String errMsg) {
          LLog.re("onQueryProductDetailFailure",
              "onQueryProductDetailSuccess 商品查询【失败】 errorCode >>> " + errCode + " >> "
                  + "message :" + errMsg);
          // The query error code is passed through unchanged, so billing response codes reach the
          // switch in notifyPayFinish as they are.
          notifyPayFinish(false, errCode, mPayLocalInfo);
          LLog.reportThirdErrorLog("pay_google", String.valueOf(errCode), "query " + errMsg);
        }

        // 13024 is the only code that gets a dialog. With an activity present, nothing is notified
        // here, because the dialog reports 13024 when it is closed. Without an activity, 13024 is
        // reported directly.
        @Override
        public void onQueryProductIdFailure(final int errCode, String errMsg) {
          // 除安全设备异常外 其它异常统一返回错误码
          if (errCode == 13024) {
            // 安全设备异常处理
            if (getActivity() != null) {
              // The dialog is built and shown on the UI thread, since Android views and dialogs
              // must be created there.
              getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                  showNoSafeDeviceAlertDialog();
                }
              });
            }
            else {
              notifyPayFinish(false, errCode, mPayLocalInfo);
            }
          }
          else {
            notifyPayFinish(false, errCode, mPayLocalInfo);
          }
        }

        // Consumption results are ignored. Success was already notified before consumption was
        // requested, so a failed consume does not change the reported result.
        @Override
        public void onConsumeFinished(GoogleOrder googleOrder, BillingResult billingResult) {

        }

        @Override
        public void onConsumeFailed(GoogleOrder googleOrder, BillingResult billingResult) {

        }


        // Only TYPE_BUY_CONFIRM answers are handled here. Any other type returns without a
        // notification.
        @Override
        public void onPurchasesConfirmSuccess(List<GoogleOrder> googleOrderList,
            int type) {

          if (type == GooglePayUtils.TYPE_BUY_CONFIRM) {
            if (GooglePayUtils.isNotEmpty(googleOrderList)) {   // 第三步
              // Each confirmed order is notified separately, so a list with two orders sends two
              // results, both carrying the same mPayLocalInfo map.
              for (GoogleOrder order : googleOrderList) {
                // Status 0 counts as confirmed; any other status reports 10036126 for that order.
                if (order.getLilithOrderStatus() == 0) {
                  // Product type value 1 takes the consumable path; any other value is treated as
                  // a subscription, which is notified but not consumed.
                  if (order.getProductTypeValue() == 1) {
                    // 消耗型：填充商品信息后通知成功并消耗
                    DisposableGoods disposableGoods = order.getDisposableGoods();
                    if (disposableGoods != null) {
                      // Quantity and price are copied into the shared map before notifying, so
                      // they go out with the success. If the goods object is null, any earlier
                      // quantity and price entries stay in the map.
                      mPayLocalInfo.put("pay_item_quantity",
                          String.valueOf(disposableGoods.getQuantity()));
                      mPayLocalInfo
                          .put("pay_value", disposableGoods.getPrice());
                    }
                    // Success is reported first, then the consumable order is consumed through the
                    // manager with this listener.
                    notifyPayFinish(true, 0, mPayLocalInfo);
                    mGooglePayManager.consumeDisposableOrder(order, billingUpdateListener);
                  }
                  else {
                    // 订阅型只需上报内购即可
                    SubPurchasedGoods subPurchaseGoods = order.getSubPurchaseGoods();
                    if (subPurchaseGoods != null) {
                      mPayLocalInfo.put("pay_item_quantity",
                          String.valueOf(subPurchaseGoods.getQuantity()));
                      mPayLocalInfo.put("pay_value",
                          subPurchaseGoods.getPrice());
                    }
                    notifyPayFinish(true, 0, mPayLocalInfo);
                  }
                }
                else {
                  notifyPayFinish(false, 10036126,
                      mPayLocalInfo);
                }
              }
            }
            else {
              // An empty confirmation list counts as a failure with 10036100.
              notifyPayFinish(false, 10036100,
                  mPayLocalInfo);
            }
          }
        }
      };

  /**
   * The dialog is cancelable. The confirm button or a cancel reports 13024 once through
   * notifyPayFinish.
   */
  private void showNoSafeDeviceAlertDialog() {
    AlertDialog dialog = CommonWidgetUtils.getDeviceAlertBuilder(getActivity())
            .setCancelable(true).setMessage(R.string.lilith_sdk_err_google_payment_not_safe)
            .setNegativeButton(R.string.lilith_sdk_abroad_common_confirm,
                    new DialogInterface.OnClickListener() {
                      @Override
                      public void onClick(DialogInterface dialog, int which) {
                        // dismiss() does not fire the cancel listener, so pressing confirm reports
                        // only through this handler, and back or outside taps report only through
                        // onCancel.
                        dialog.dismiss();
                        notifyPayFinish(false, 13024,
                            mPayLocalInfo);
                      }
                    }).setOnCancelListener(new DialogInterface.OnCancelListener() {
              @Override
              public void onCancel(DialogInterface dialog) {
                notifyPayFinish(false, 13024,
                    mPayLocalInfo);
              }
            }).create();
    CommonWidgetUtils.fitImmerseToDialog(dialog, null);
    dialog.show();
  }
}
