/*
 * Handles events 40 and 44 the same way. The flag at index 0 selects onSuccess, which gets the
 * request map, a Bundle of extra info and the JSON response. Otherwise onFail gets the same map
 * and Bundle plus the Integer return code at index 3. onUpdate is final, so subclasses only
 * override the two hooks.
 */
package com.galnotra.sdk.base.observer;

import android.os.Bundle;

import java.util.Map;

import org.json.JSONObject;

public class PaySignObserver extends BaseObserver {

    @Override
    public final void onUpdate(int id, Object[] data) {
        switch (id) {
            case 40:
            case 44:
                if (data == null || data.length < 3) {
                    return;
                }
                boolean success = (boolean) data[0];
                if (success) {
                    onSuccess((Map<String, String>) data[1], (Bundle) data[2],  (JSONObject) data[3]);
                } else {
                    onFail((Map<String, String>) data[1], (Bundle) data[2], (Integer) data[3]);
                }
                break;
        }
    }

    protected void onSuccess(Map<String, String> requestParams, Bundle extraInfo, JSONObject json) {

    }

    protected void onFail(Map<String, String> requestParams, Bundle extraInfo, int returnCode) {

    }

}
