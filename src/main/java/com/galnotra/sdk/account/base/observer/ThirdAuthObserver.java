package com.galnotra.sdk.account.base.observer;

import com.galnotra.sdk.base.observer.BaseObserver;

import java.util.Map;

import org.json.JSONObject;

/**
 * Turns the Twitter token and user id results (codes 303 and 304) into callbacks. Success carries
 * the request map and the response; failure carries the request map and the error code.
 */
public class ThirdAuthObserver extends BaseObserver {

    protected void onSuccess(Map<String, String> extraInfo, JSONObject userObj) {
    }

    protected void onFail(Map<String, String> extraInfo, int errCode) {
    }

    @Override
    public final void onUpdate(int what, Object[] arrays) {
        if (what != 303 && what != 304) {
            return;
        }
        if (arrays == null || arrays.length < 3) {
            return;
        }
        if ((Boolean) arrays[0]) {
            onSuccess((Map<String, String>) arrays[1], (JSONObject) arrays[2]);
        } else {
            onFail((Map<String, String>) arrays[1], (Integer) arrays[2]);
        }
    }
}
