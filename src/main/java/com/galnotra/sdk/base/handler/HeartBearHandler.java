/*
 * Sends two heartbeat requests and relays their responses to observers. Command 45 goes through
 * sendHttpsRequest with a copy of the caller's map, which is empty when the map is null. Command
 * 312 uses sendHttpsRequestNoRetry against the VIP API host and port from config, passing the
 * caller's map as is. onReceive forwards only these two commands.
 */
package com.galnotra.sdk.base.handler;

import android.os.Bundle;

import com.galnotra.sdk.base.SDKRuntime;
import com.galnotra.sdk.common.constant.ServerConstants;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class HeartBearHandler extends BaseProtoHandler {

    public void sendAbusePreventionHeartBeat(final Map<String, String> params) {
        final Map<String, String> paramNew = new HashMap<>();
        if (params != null) {
            paramNew.putAll(params);
        }
        sendHttpsRequest(45, paramNew, null);
    }

    public void sendVipRedPointHeartBeat(final Map<String, String> params) {
        sendHttpsRequestNoRetry(312, SDKRuntime.getInstance().getConfigParmsInfo().getVipApi(), ServerConstants.getVipPort(), params, null);
    }

    @Override
    protected void onReceive(int cmd, Map<String, String> reqParams, Bundle params, boolean bSuccess, int errCode, JSONObject data) {
        if (cmd == 45 ||
                cmd == 312) {
            notifyObservers(cmd, bSuccess, errCode, reqParams, data);
        }
    }

}
