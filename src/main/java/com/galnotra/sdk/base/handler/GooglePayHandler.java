/*
 * Sends three payment requests, each under its own command, with the request file looked up in
 * CMD_FILE_MAP, and passes each response straight to the caller's listener. onReceive forwards
 * results for the same three commands to SDKRuntime observers.
 */
package com.galnotra.sdk.base.handler;

import android.os.Bundle;

import com.galnotra.sdk.base.network.HttpsEngine;
import com.galnotra.sdk.common.constant.Constants;

import java.util.Map;

import org.json.JSONObject;

/**
 * @desc:  GooglePayHandler to handle google pay related info
 */
public class GooglePayHandler extends BaseProtoHandler {


    /**
     * With a null listener nothing is sent, so there is no callback and no observer notification.
     */
    public void getProductOrderId(Map<String, String> attrs, HttpsEngine.HttpRequestListener listener) {
        if (listener != null) {
            sendHttpsRequest(326, Constants.HttpsConstants.CMD_FILE_MAP.get(326),
                    attrs, null, listener);
        }
    }

    public void confirmOrder(Map<String, String> attrs, HttpsEngine.HttpRequestListener listener) {
        if (listener != null) {
            sendHttpsRequest(327, Constants.HttpsConstants.CMD_FILE_MAP.get(327),
                    attrs, null, listener);
        }
    }

    public void getProductType(Map<String, String> attrs, HttpsEngine.HttpRequestListener listener) {
        if (listener != null) {
            sendHttpsRequest(328, Constants.HttpsConstants.CMD_FILE_MAP.get(328),
                    attrs, null, listener);
        }
    }

    /**
     * Observers get the arguments in the order success, attrs, errCode, data; other commands are
     * ignored.
     */
    @Override
    protected void onReceive(int cmd, Map<String, String> attrs, Bundle extras, boolean success, int errCode, JSONObject data) {
        switch (cmd) {
            case 326:
            case 327:
            case 328:
                notifyObservers(cmd, success, attrs, errCode, data);
                break;

            default:
                break;
        }
    }

}
