package com.galnotra.sdk.base.handler;

import android.os.Bundle;

import java.util.Map;

import org.json.JSONObject;

/**
 * Either asks the server for command 322 or, when need is false, reports the caller's data to
 * observers at once as a success with error 0. Both paths notify with the same argument layout; in
 * the local case the request params slot is null.
 */
public class MobileScoreHandler extends BaseProtoHandler {
    private static final String TAG = "MobileScoreHandler";

    public void sendMobileScoreRequest(Map<String, String> params, Bundle to_params, boolean need, JSONObject data) {
        if (need) {
            sendHttpsRequest(322, params, to_params);
        } else {
            notifyObservers(322, true, null, 0, data);
        }
    }


    @Override
    protected void onReceive(int cmd, Map<String, String> reqParams, Bundle params, boolean bSuccess, int errCode, JSONObject data) {
        if (cmd == 322) {
            notifyObservers(cmd, bSuccess, reqParams, errCode, data);
        }
    }
}
