package com.galnotra.sdk.account.base.observer;

import com.galnotra.sdk.base.observer.BaseObserver;

import java.util.Map;

import org.json.JSONObject;

/**
 * Turns cancel-account results (code 316) into callbacks. The payload is a success flag, an Integer
 * code, the request map and the JSONObject response, which may be null.
 */
public class DeleteAccountObserver extends BaseObserver {

    protected void onSuccess(Map<String, String> request, JSONObject response) {
    }

    protected void onFail(int errCode, JSONObject response, Map<String, String> request) {
    }

    @Override
    public final void onUpdate(int what, Object[] arrays) {
        if (what != 316) {
            return;
        }
        if (arrays == null || arrays.length < 3) {
            return;
        }
        JSONObject response = arrays.length > 3 ? (JSONObject) arrays[3] : null;
        if ((Boolean) arrays[0]) {
            onSuccess((Map<String, String>) arrays[2], response);
        } else {
            onFail((Integer) arrays[1], response, (Map<String, String>) arrays[2]);
        }
    }
}
