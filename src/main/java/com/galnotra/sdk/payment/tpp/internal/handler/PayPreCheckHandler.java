/*
 * Runs the pre-check for a payment under command 315. It merges the caller's parameters with
 * device identifier info and the logged-in user's uid and token. It then maps the SDK payment type
 * to the server's pay_type and, for some types, to a client_type_pay label. Both the server reply
 * and the local no-user failure reach observers through the seven-argument onReceive.
 */
package com.galnotra.sdk.payment.tpp.internal.handler;

import android.os.Bundle;

import com.galnotra.sdk.base.SDKRuntime;
import com.galnotra.sdk.base.handler.BaseProtoHandler;
import com.galnotra.sdk.base.manager.ManagerCenter;
import com.galnotra.sdk.base.manager.UserManager;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.common.constant.PayType;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PayPreCheckHandler extends BaseProtoHandler {

    /**
     * amount is sent as its decimal string, for example 600 becomes "600". Keys added later in
     * this method replace caller keys with the same name.
     */
    public void preCheck(final int amount, final PayType payType, final HashMap<String, String> params) {
        Map<String, String> paramMap = new HashMap<>();
        if (null != params) {
            paramMap.putAll(params);
        }

        // This runs before the user fields are added, so those fields win if both write the same
        // key.
        SDKRuntime.getInstance().wrapIdentifierInfoToParams(paramMap);

        User curUser = ((UserManager)SDKRuntime.getInstance().getManager(ManagerCenter.USER_MANAGER)).getCurrentUser();
        // With no current user, no request is sent and observers get a failure with -3.
        if (null != curUser){
            paramMap.put("app_uid", String.valueOf(curUser.getAppUid()));
            paramMap.put("app_token", curUser.getAppToken());
            paramMap.put("amount", String.valueOf(amount));
            // The three special types are remapped: 101 becomes pay_type "3" with "huabei", 1001
            // becomes "3" with "ali_scan", and 1002 becomes "4" with "wechat_scan". Any other
            // type, for example 7, is sent as "7" with no client_type_pay.
            if (101 == payType.getPayType()) {
                paramMap.put("pay_type", String.valueOf(3));
                paramMap.put("client_type_pay", "huabei");
            } else if (1001 == payType.getPayType()){
                paramMap.put("pay_type", String.valueOf(3));
                paramMap.put("client_type_pay", "ali_scan");
            } else if (1002 == payType.getPayType()) {
                paramMap.put("pay_type", String.valueOf(4));
                paramMap.put("client_type_pay", "wechat_scan");
            } else {
                paramMap.put("pay_type", String.valueOf(payType.getPayType()));
            }

            sendHttpsRequest(315,paramMap,null );
        }else {
            // The request map itself is passed as the status argument. Observers of the failure
            // therefore see the caller's parameters, the identifier info and pay_type, while data
            // and response_body are null.
            paramMap.put("pay_type", String.valueOf(payType.getPayType()));
            onReceive(315, paramMap, null, false, -3, null, null);
        }
    }


    @Override
    protected void onReceive(int cmd, Map<String, String> status, Bundle body, boolean isSuccess,
                             int error_code, JSONObject data, JSONObject response_body) {
        switch (cmd){
            case 315:
                if (isSuccess) {
                    notifyObservers(cmd, true,status, body, data, response_body);
                }else{
                    notifyObservers(cmd, false,status, body, error_code, data, response_body);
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
