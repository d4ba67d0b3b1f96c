package com.galnotra.sdk.account.base.observer;

import com.galnotra.sdk.base.observer.BaseObserver;

import java.util.Map;

import org.json.JSONObject;

/**
 * Turns check-account results (code 305) into callbacks. The payload is a success flag, an Integer
 * code, the request map and the JSONObject response.
 */
public class CheckAccountObserver extends BaseObserver {

    protected void checkSuccess(int cmd, int errCode, Map<String, String> requestAttr, JSONObject response) {
    }

    protected void checkFail(int cmd, int errCode, Map<String, String> requestAttr, JSONObject response) {
    }

    @Override
    public final void onUpdate(int what, Object[] arrays) {
        if (what != 305) {
            return;
        }
        if (arrays == null || arrays.length < 3) {
            return;
        }
        JSONObject response = arrays.length > 3 ? (JSONObject) arrays[3] : null;
        if ((Boolean) arrays[0]) {
            checkSuccess(what, (Integer) arrays[1], (Map<String, String>) arrays[2], response);
        } else {
            checkFail(what, (Integer) arrays[1], (Map<String, String>) arrays[2], response);
        }
    }
}
