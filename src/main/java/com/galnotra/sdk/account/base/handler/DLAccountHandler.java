/*
 * Sends request 316 with the app id, the supplied uid and token, and the name and identity number
 * encoded through ExtendParmsEncode.getEnCodeNumber. The 316 response is passed to observers
 * unchanged.
 */
package com.galnotra.sdk.account.base.handler;

import android.os.Bundle;

import com.galnotra.sdk.base.SDKRuntime;
import com.galnotra.sdk.base.handler.BaseProtoHandler;
import com.galnotra.sdk.common.util.ExtendParmsEncode;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class DLAccountHandler extends BaseProtoHandler {
    private String TAG = "DLAccountHandler";

    /**
     * The uid and token come from the caller rather than UserManager, and only the encoded name
     * and identity number are put in the request.
     */
    public void dlAccount(String name,String identityNumber,String appUid,String appToken) {
        Map<String, String> map = new HashMap<>();
        map.put("app_id", SDKRuntime.getInstance().getConfigParmsInfo().getAppId());
        map.put("app_uid", appUid);
        map.put("app_token", appToken);
        map.put("name", ExtendParmsEncode.getEnCodeNumber(SDKRuntime.getInstance().getApplicationContext(), name));
        map.put("identity_number", ExtendParmsEncode.getEnCodeNumber(SDKRuntime.getInstance().getApplicationContext(), identityNumber));

        sendHttpsRequest(316, map);
    }

    @Override
    protected void onReceive(int protoCode, Map<String, String> params, Bundle data, boolean success, int errorCode, JSONObject jo) {
        // Responses with any other protocol code are ignored.
        switch (protoCode) {
            case 316:
                notifyObservers(protoCode, success, errorCode, params, jo);
                break;
        }

    }
}
