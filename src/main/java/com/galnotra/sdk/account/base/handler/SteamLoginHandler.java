package com.galnotra.sdk.account.base.handler;

import android.os.Bundle;

import com.galnotra.sdk.base.SDKRuntime;
import com.galnotra.sdk.base.handler.BaseProtoHandler;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Asks the server for the Steam login page and its login id (code 329).
 */
public class SteamLoginHandler extends BaseProtoHandler {

    public void getSteamLoginUrl() {
        Map<String, String> params = new HashMap<>();
        SDKRuntime.getInstance().wrapIdentifierInfoToParams(params);
        sendHttpsRequest(329, params);
    }

    @Override
    protected void onReceive(int protoCode, Map<String, String> params, Bundle data, boolean success, int errorCode, JSONObject jo) {
        switch (protoCode) {
            case 329:
                // Success passes the response body, failure the error code in its place, as
                // SteamLoginObserver reads them.
                if (success) {
                    notifyObservers(protoCode, true, params, jo);
                } else {
                    notifyObservers(protoCode, false, params, errorCode);
                }
                break;
        }
    }
}
