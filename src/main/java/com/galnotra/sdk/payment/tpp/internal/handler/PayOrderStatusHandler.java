/*
 * Asks the server for the status of an order by its serial number under command 608. Observers get
 * the result through the seven-argument onReceive.
 */
package com.galnotra.sdk.payment.tpp.internal.handler;

import android.os.Bundle;

import com.galnotra.sdk.base.handler.BaseProtoHandler;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PayOrderStatusHandler extends BaseProtoHandler {
    private static final String TAG = "PayOrderStatusHandler";

    public void sendPayOrderStatus(final String orderSerialNo, final HashMap<String, String> params){
        Map<String, String> paramMap = new HashMap<>();

        if (null != params) {
            paramMap.putAll(params);
        }
        // This is put last, so it overrides any "serials" key in params. A null orderSerialNo is
        // stored as a null value.
        paramMap.put("serials", orderSerialNo);

        sendHttpsRequest(608, paramMap, null);
    }

    /**
     * A success passes data and response_body. A failure adds error_code before them.
     */
    @Override
    protected void onReceive(int cmd, Map<String, String> status, Bundle body, boolean isSuccess,
                             int error_code, JSONObject data, JSONObject response_body) {
        switch (cmd) {
            case 608:
                if (isSuccess) {
                    notifyObservers(cmd, true, status, body, data, response_body);
                } else {
                    notifyObservers(cmd, false, status, body, error_code, data, response_body);
                }
                break;
            default:
                break;
        }
    }

    /**
     * The body is empty, so a callback that arrives through this six-argument form notifies no
     * observer.
     */
    @Override
    protected void onReceive(int i, Map<String, String> stringStringMap, Bundle bundle, boolean b, int i1, JSONObject jsonObject) {

    }
}
