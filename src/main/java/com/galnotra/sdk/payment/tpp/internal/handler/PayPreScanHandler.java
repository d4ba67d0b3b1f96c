/*
 * Creates a scan-to-pay order under command 607. It adds device identifier info and the current
 * user's uid and token to the caller's map. It copies the pay_* fields into the field names the
 * server expects and maps the payment type to pay_type. With no logged-in user, nothing is sent
 * and observers get a failure with code -3.
 */
package com.galnotra.sdk.payment.tpp.internal.handler;

import android.os.Bundle;

import com.galnotra.sdk.base.SDKRuntime;
import com.galnotra.sdk.base.handler.BaseProtoHandler;
import com.galnotra.sdk.base.manager.ManagerCenter;
import com.galnotra.sdk.base.manager.UserManager;
import com.galnotra.sdk.base.model.User;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PayPreScanHandler extends BaseProtoHandler {

    public void preCreateScan(Map<String, String> extraInfo, int payType) {
        // the caller's map is filled in place; a new one is used only when none is given
        Map<String, String> paramMap = extraInfo;
        if (null == paramMap) {
            paramMap = new HashMap<>();
        }
        // Because the map is filled in place, the caller's extraInfo keeps every key written here
        // after the call returns.
        SDKRuntime.getInstance().wrapIdentifierInfoToParams(paramMap);
        User curUser = ((UserManager)SDKRuntime.getInstance().getManager(ManagerCenter.USER_MANAGER)).getCurrentUser();
        if (null != curUser) {
            paramMap.put("app_uid", String.valueOf(curUser.getAppUid()));
            paramMap.put("app_token", curUser.getAppToken());
            paramMap.put("plat_type", "1");

            // Each target key is copied from its pay_* source. When a source key is absent, get
            // returns null and that null is stored under the target key.
            paramMap.put("subject", paramMap.get("pay_name"));
            paramMap.put("body", paramMap.get("pay_desc"));
            paramMap.put("total_fee", paramMap.get("pay_value"));
            paramMap.put("currency", paramMap.get("pay_currency"));

            // 1001 maps to "3" and 1002 maps to "4". Any other type, for example 101, is sent as
            // "-1".
            if (1001 == payType) {
                paramMap.put("pay_type", String.valueOf(3));
            } else if (1002 == payType) {
                paramMap.put("pay_type", String.valueOf(4));
            } else {
                paramMap.put("pay_type", String.valueOf(-1));
            }

            sendHttpsRequest(607, paramMap, null);
        }else {
            // Unlike the pre-check handler, this passes a null status, so observers get no
            // parameters with the -3 failure.
            onReceive(607, null, null, false, -3, null, null);
        }
    }


    @Override
    protected void onReceive(int cmd, Map<String, String> status, Bundle body, boolean isSuccess,
                             int error_code, JSONObject data, JSONObject response_body) {
        switch (cmd){
            case 607:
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
