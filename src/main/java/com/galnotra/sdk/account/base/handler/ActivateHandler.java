/*
 * Sends request 317 with the caller's user fields plus app_id, and passes the response to
 * observers unchanged.
 */
package com.galnotra.sdk.account.base.handler;

import android.os.Bundle;

import com.galnotra.sdk.base.SDKRuntime;
import com.galnotra.sdk.base.handler.BaseProtoHandler;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ActivateHandler extends BaseProtoHandler {

    public void activateAccount(Map<String, String> userInfo) {
        Map<String, String> map = new HashMap<>();
        if (userInfo != null) {
            map.putAll(userInfo);
        }
        // Put after putAll, so this app_id replaces any app_id the caller supplied.
        map.put("app_id", SDKRuntime.getInstance().getConfigParmsInfo().getAppId());
        sendHttpsRequest(317, map);
    }

    @Override
    protected void onReceive(int protoCode, Map<String, String> params, Bundle data, boolean success, int errorCode, JSONObject jo) {
        // Responses with any other protocol code are ignored.
        switch (protoCode) {
            case 317:
                notifyObservers(protoCode, success, errorCode, params, jo);
                break;
        }

    }
}
