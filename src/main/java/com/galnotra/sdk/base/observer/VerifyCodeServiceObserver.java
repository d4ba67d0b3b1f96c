/*
 * Handles only event 302. A true Boolean at index 0 calls onSuccess with the map at index 2 and
 * the JSON at index 3. Otherwise onFailed is called with no request parameters and the Integer
 * return code at index 1.
 */
package com.galnotra.sdk.base.observer;

import java.util.Map;

import org.json.JSONObject;

public class VerifyCodeServiceObserver extends BaseObserver {

    @Override
    public void onUpdate(int id, Object[] data) {
        switch (id) {
            case 302:
                // A failed cast, a too-short array or null data is caught and printed, so a
                // malformed payload produces no callback.
                try {
                    if ((Boolean) data[0]) {
                        onSuccess(id, (Map<String,String>)data[2], (JSONObject) data[3]);
                    } else {
                        onFailed(id, null, (Integer) data[1]);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    protected void onSuccess(int id, Map<String, String> requestParams, JSONObject json) {
    }

    protected void onFailed(int id, Map<String, String> requestParams, int returnCode) {
    }

    protected void onNotifyMessage(int id, String message) {
    }

}
