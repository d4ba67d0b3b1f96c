/*
 * Sends contract requests for a payment type to the server: query status (command 41), sign (42)
 * and cancel (43). All three methods build the request the same way. They copy the caller's
 * optional parameters into a new map, add the payment type code, and send the map over HTTPS under
 * their command id. The result comes back through onReceive, which passes it to observers under
 * the same command id.
 */
package com.galnotra.sdk.payment.tpp.internal.handler;

import android.os.Bundle;

import com.galnotra.sdk.base.handler.BaseProtoHandler;
import com.galnotra.sdk.common.constant.PayType;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PayContractHandler extends BaseProtoHandler {


    public void queryContractStatus(PayType payType, HashMap<String, String> params) {
        Map<String, String> paramMap = new HashMap<>();
        if (null != params) {
            paramMap.putAll(params);
        }
        // This is put after the caller's parameters, so a caller-supplied "pay_type" is
        // overwritten by the code from payType. A null payType throws here, before anything is
        // sent.
        paramMap.put("pay_type", String.valueOf(payType.getPayType()));
        sendHttpsRequest(41, paramMap, null);
    }

    public void signContract(PayType payType, HashMap<String, String> params) {
        Map<String, String> paramMap = new HashMap<>();
        if (null != params) {
            paramMap.putAll(params);
        }
        paramMap.put("pay_type", String.valueOf(payType.getPayType()));
        sendHttpsRequest(42, paramMap, null);
    }

    public void unSignContract(PayType payType, HashMap<String, String> params) {
        Map<String, String> paramMap = new HashMap<>();
        if (null != params) {
            paramMap.putAll(params);
        }
        paramMap.put("pay_type", String.valueOf(payType.getPayType()));
        sendHttpsRequest(43, paramMap, null);
    }


    /**
     * Handles only commands 41 to 43 and ignores every other command. A failure adds error_code to
     * the arguments, so observers get one more argument on failure than on success.
     */
    @Override
    protected void onReceive(int cmd_id, Map<String, String> status,
                             Bundle bodys, boolean isSuccess, int error_code, JSONObject respJson) {

        switch (cmd_id) {
            case 41:
            case 42:
            case 43:
                if (isSuccess){
                    notifyObservers(cmd_id, true, status, bodys, respJson);
                } else {
                    notifyObservers(cmd_id, false, status, bodys, error_code, respJson);
                }
                break;
            default:
                break;
        }
    }
}
