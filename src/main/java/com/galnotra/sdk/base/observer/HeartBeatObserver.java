/*
 * Turns heartbeat events into typed callbacks. Event 45 is unpacked into a success flag, a return
 * code, a request parameter map and a JSON response for onRequestCallback. Event 312 goes to
 * onVipRequestCallback, which skips the map at index 2. Subclasses override only the empty hooks
 * they need.
 */
package com.galnotra.sdk.base.observer;

import java.util.Map;

import org.json.JSONObject;

public class HeartBeatObserver extends BaseObserver {

    @Override
    public void onUpdate(int id, Object[] data) {
        // The check applies to every id, so both events need at least four elements; shorter
        // payloads are dropped.
        if (data == null || data.length < 4) {
            return;
        }
        switch (id) {
            case 45:
                boolean success = (boolean) data[0];
                int returnCode = (int) data[1];
                Map<String,String> requestParams = (Map<String, String>) data[2];
                JSONObject json = (JSONObject) data[3];
                onRequestCallback(success, returnCode, requestParams, json);
                break;
            case 312:
                onVipRequestCallback((Boolean) data[0], (Integer) data[1], (JSONObject) data[3]);
                break;
        }
    }

    protected void onRequestCallback(boolean success, int returnCode, Map<String, String> requestParams, JSONObject json) {

    }

    protected void onVipRequestCallback(boolean success, int returnCode, JSONObject json) {

    }

}
