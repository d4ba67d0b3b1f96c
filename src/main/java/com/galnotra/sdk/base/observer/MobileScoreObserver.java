/*
 * Handles only event 322. A true flag at index 0 sends the JSON at index 3 to onSuccess; otherwise
 * the map at index 1 and the Integer return code at index 2 go to onFailed.
 */
package com.galnotra.sdk.base.observer;

import java.util.Map;

import org.json.JSONObject;

public class MobileScoreObserver extends BaseObserver {

    @Override
    public void onUpdate(int id, Object[] data) {
        if (id != 322) {
            return;
        }
        if (data == null || data.length < 3) {
            return;
        }
        boolean success = (boolean) data[0];
        if (success) {
            onSuccess((JSONObject) data[3]);
        } else {
            Map<String, String> requestParams = null;
            // A non-Map value at index 1, including null, is passed on as null instead of failing
            // the cast.
            if (data[1] instanceof Map) {
                requestParams = (Map<String, String>) data[1];
            }
            onFailed(requestParams, (Integer) data[2]);
        }
    }

    protected void onSuccess(JSONObject json) {

    }

    protected void onFailed(Map<String, String> requestParams, int returnCode) {

    }

}
