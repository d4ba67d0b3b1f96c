/*
 * Event 323 goes to onSuccess with data[1] as a JSONObject when data[0] is true, and to onFailed
 * otherwise. Other ids, or a payload with fewer than two entries, are ignored.
 */
package com.galnotra.sdk.base.observer;

import org.json.JSONObject;

/**
 * Result of the account info query (323): {success, data, errCode}.
 */
public class QueryThirdUserInfoObserver extends BaseObserver {

    @Override
    public void onUpdate(int id, Object[] data) {
        if (id != 323 || data == null || data.length < 2) {
            return;
        }
        if ((Boolean) data[0]) {
            onSuccess((JSONObject) data[1]);
        } else {
            onFailed();
        }
    }

    public void onSuccess(JSONObject jsonObject) {

    }

    public void onFailed() {

    }
}
