/*
 * Turns the response of one payment HTTP request into a single onReceive callback that subclasses
 * implement. The command number given at construction picks how the body is read: command 326
 * takes an order id from the JSON and stores it on the order, while other commands are parsed into
 * a PurchaseVo whose order list updates the order or the order list. The pay type, source and
 * order list are set through setters before the request is sent and are read when its response
 * arrives. Failures from the transport, the response envelope or parsing are all reported through
 * onReceive with success false.
 */
package com.galnotra.sdk.base.strategy.pay.google;

import android.os.Bundle;
import android.text.TextUtils;

import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.google.gson.Gson;
import com.galnotra.sdk.base.network.HttpsEngine;
import com.galnotra.sdk.base.network.JsonResponse;
import com.galnotra.sdk.base.strategy.pay.google.billing.BaseBillingUpdateListener;
import com.galnotra.sdk.base.strategy.pay.google.model.GoogleOrder;
import com.galnotra.sdk.base.strategy.pay.google.util.GooglePayUtils;
import com.galnotra.sdk.base.strategy.pay.google.util.GoogleRequestUtils;
import com.galnotra.sdk.base.strategy.pay.google.util.ReportPointHelper;
import com.galnotra.sdk.base.strategy.pay.google.vo.PurchaseVo;
import com.galnotra.sdk.common.constant.Constants;
import com.galnotra.sdk.common.util.LLog;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public abstract class PayRequestListener implements HttpsEngine.HttpRequestListener {
    private static final String TAG = "PayRequestListener";

    /**
     * 请求命令
     */
    private int mCmd;
    /**
     * 扩展字段
     */
    private Map<String, String> mAttrs;

    /**
     * Used only in the failure reports; the attrs-and-cmd constructor leaves it null.
     */
    private String productType;

    /**
     * Picks which of the three updates a command 327 reply applies, by comparing with the
     * GooglePayUtils type constants; elsewhere it is only reported.
     */
    private int payType;

    //1 点击购买 2查询未处理完的订单 3再次购买
    private int from;

    /**
     * Receives the server order id on a command 326 reply and the store status on a 327 confirm
     * reply; it stays null with the attrs-and-cmd constructor.
     */
    private GoogleOrder order;

    /**
     * Set only through setOrderList; the 327 and 328 branches hand it to GoogleRequestUtils to be
     * updated from the reply and then pass it on to onReceive.
     */
    private List<GoogleOrder> orderList;

    private List<Purchase> purchaseList;

    private List<ProductDetails> productDetailsList;

    private BaseBillingUpdateListener listener;

    //正常接口流程回调
    public PayRequestListener(GoogleOrder order, Map<String, String> attrs, int cmd, String productType) {
        this.order = order;
        this.mAttrs = attrs;
        this.mCmd = cmd;
        this.productType = productType;
    }

    //支付接口流程回调
    public PayRequestListener(Map<String, String> attrs, int cmd) {
        this.mAttrs = attrs;
        this.mCmd = cmd;
    }


    /**
     * Final, so every subclass goes through this parsing; a call here only means a response
     * arrived, and the JSON envelope decides success. For example, a reply whose envelope reports
     * failure reaches onReceive with the server's own error code and message.
     */
    @Override
    public final void onSuccess(int responseCode, String response, Bundle extra) {
        //判断http 数据是否成功
        LLog.reportTraceLog(TAG, "cmd = " + mCmd + "  response data = " + response);

        // The parser is chosen by looking up the command in CMD_FILE_MAP; a null result, as from a
        // body that cannot be parsed, is reported with code -1.
        JsonResponse result = JsonResponse.parseData(Constants.HttpsConstants.CMD_FILE_MAP.get(mCmd), response);
        if (result == null) {
            //返回null
            onReceive(mCmd, false, -1, "ERR_UNKNOWN", order, orderList, mAttrs, extra);
            ReportPointHelper.reportPayRequest(TAG, productType, false, mCmd, from, payType, "[ JsonResponse is null ]");
        } else if (!result.isSuccess()) {
            //访问未成功
            onReceive(mCmd, false, result.getErrCode(), result.getErrMsg(), order, orderList, mAttrs, extra);
            ReportPointHelper.reportPayRequest(TAG, productType, false, mCmd, from, payType, "[ NOT SUCCESS ]");
        } else {
            //步骤成功回调
            final JSONObject data = result.getData();
            LLog.d(TAG, "解析后的data====" + data.toString());

            try {
                // A missing order_id makes getString throw, which the catch below turns into code
                // 10036126 rather than 10036125.
                if (mCmd == 326) {
                    String orderId = data.getString("order_id");
                    // With the attrs-and-cmd constructor order is null, so a command 326 reply
                    // ends here with 10036125 even when the order id is present.
                    if (order == null || TextUtils.isEmpty(orderId)) {
                        onReceive(mCmd, false, 10036125, "get orderId failed", order, orderList, mAttrs, extra);
                    } else {
                        order.setLilithOrderId(orderId);
                        onReceive(mCmd, true, 0, null, order, orderList, mAttrs, extra);
                    }
                } else {
                    //解析
                    PurchaseVo purchaseVo = new Gson().fromJson(data.toString(), PurchaseVo.class);
                    if (purchaseVo != null) {
                        LLog.d("purchaseVo >>", purchaseVo.toString());
                        List<PurchaseVo.PurchaseOrder> list = purchaseVo.getOrderList();
                        if (list != null && !list.isEmpty()) {
                            if (mCmd == 328) {
                                GoogleRequestUtils.updateGoogleOrders(list, orderList, mCmd);
                                onReceive(mCmd, true, 0, null, order, orderList, mAttrs, extra);
                                //手动更新本地的orderList内容
                            }
                            if (mCmd == 327) {
                                //1 点击购买 2 查询是否有未处理完的订单 3 再次购买
                                if (payType == GooglePayUtils.TYPE_BUY_CONFIRM) {
                                    // Only the first returned entry is checked; a store status
                                    // other than 0 turns the confirm into failure 10036126.
                                    PurchaseVo.PurchaseOrder purchaseOrder = list.get(0);
                                    GoogleRequestUtils.updateBuyOrdersStatus(purchaseOrder, order);
                                    if (purchaseOrder.getStoreStatus() != 0) {
                                        onReceive(mCmd, false, 10036126, "purchase failed", order, orderList, mAttrs, extra);
                                    } else {
                                        onReceive(mCmd, true, 0, null, order, orderList, mAttrs, extra);
                                    }
                                }
                                //查询是否还有未完成订单 恢复
                                if (payType == GooglePayUtils.TYPE_BUY_OOAP) {
                                    GoogleRequestUtils.updateGoogleOrders(list, orderList, mCmd);
                                    onReceive(mCmd, true, 0, null, order, orderList, mAttrs, extra);
                                }
                                //再次购买
                                if (payType == GooglePayUtils.TYPE_RECONFIRM) {
                                    GoogleRequestUtils.updateGoogleOrdersStatus(list, orderList);
                                    onReceive(mCmd, true, 0, null, order, orderList, mAttrs, extra);
                                }
                            }
                        }
                    } else {
                        LLog.re("purchaseVo", "purchaseVo is null");
                        onReceive(mCmd, false, 10036126, "purchase failed", order, orderList, mAttrs, extra);
                    }
                }
            } catch (Exception e) {
                // Exceptions from parsing and from the onReceive calls above both land here, so a
                // subclass that throws inside onReceive gets a second call with success false.
                LLog.re(TAG, e.toString());
                onReceive(mCmd, false, 10036126, "purchase failed", order, orderList, mAttrs, extra);
            }
        }
    }


    /**
     * Transport failure: the HTTP error code is passed through unchanged with the fixed message
     * ERR_UNKNOWN, and the failure is reported like the envelope failures above.
     */
    @Override
    public final void onFail(int errorCode, java.lang.Exception exception, Bundle extra) {
        onReceive(mCmd, false, errorCode,
                "ERR_UNKNOWN",
                order, orderList, mAttrs, extra);
        ReportPointHelper.reportPayRequest(TAG, productType, false, mCmd, from, payType,
                "[ " + errorCode + "--ERR_UNKNOWN ]");
    }


    public int getFrom() {
        return from;
    }

    /**
     * from is only passed to the failure reports.
     */
    public void setFrom(int from) {
        this.from = from;
    }

    public Map<String, String> getmAttrs() {
        return mAttrs;
    }

    public void setmAttrs(Map<String, String> mAttrs) {
        this.mAttrs = mAttrs;
    }

    public String getProductType() {
        return productType;
    }

    public void setProductType(String productType) {
        this.productType = productType;
    }

    public int getPayType() {
        return payType;
    }

    public void setPayType(int payType) {
        this.payType = payType;
    }

    public GoogleOrder getOrder() {
        return order;
    }

    public void setOrder(GoogleOrder order) {
        this.order = order;
    }

    public List<GoogleOrder> getOrderList() {
        return orderList;
    }

    public void setOrderList(List<GoogleOrder> orderList) {
        this.orderList = orderList;
    }

    public List<Purchase> getPurchaseList() {
        return purchaseList;
    }

    public void setPurchaseList(List<Purchase> purchaseList) {
        this.purchaseList = purchaseList;
    }

    public int getmCmd() {
        return mCmd;
    }

    public void setmCmd(int mCmd) {
        this.mCmd = mCmd;
    }

    public List<ProductDetails> getProductDetailsList() {
        return productDetailsList;
    }

    public void setProductDetailsList(List<ProductDetails> productDetailsList) {
        this.productDetailsList = productDetailsList;
    }

    public BaseBillingUpdateListener getListener() {
        return listener;
    }

    public void setListener(BaseBillingUpdateListener listener) {
        this.listener = listener;
    }

    /**
     * The single outlet for every outcome: on success errorCode is 0 and errorMsg null; order,
     * orderList and attrs are this listener's fields as they stand after the update, and extra is
     * the Bundle given by the HTTP layer.
     */
    protected abstract void onReceive(int cmd, boolean success, int errorCode, String errorMsg, GoogleOrder order,
            List<GoogleOrder> orderList, Map<String, String> attrs, Bundle extra);

}
