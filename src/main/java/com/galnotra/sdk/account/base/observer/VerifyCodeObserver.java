/*
 * Routes codes 307 and 306 to sendSuccess or sendFail, chosen by the Boolean at index 0. The event
 * code is passed as type, so one override can tell the two sends apart.
 */
package com.galnotra.sdk.account.base.observer;

import com.galnotra.sdk.base.observer.BaseObserver;

import java.util.Map;

import org.json.JSONObject;

public class VerifyCodeObserver extends BaseObserver {

    protected void sendSuccess(int type, int errorCode, Map<String, String> data, JSONObject response) {
    }

    protected void sendFail(int type, int errorCode, Map<String, String> data, JSONObject response) {
    }

    /**
     * Unlike the sibling observers this onUpdate is not final, so a subclass may replace the
     * routing itself. The two blocks below differ only in the code they test.
     */
    @Override
    public void onUpdate(int what, Object[] arrays) {
        if (what == 307) {
            if (arrays == null || arrays.length < 3) return;
            if ((Boolean) arrays[0]) {
                sendSuccess(what, (Integer) arrays[1], (Map<String, String>) arrays[2], (JSONObject) arrays[3]);
            } else {
                sendFail(what, (Integer) arrays[1], (Map<String, String>) arrays[2], (JSONObject) arrays[3]);
            }
        }

        if (what == 306) {
            if (arrays == null || arrays.length < 3) return;
            if ((Boolean) arrays[0]) {
                sendSuccess(what, (Integer) arrays[1], (Map<String, String>) arrays[2], (JSONObject) arrays[3]);
            } else {
                sendFail(what, (Integer) arrays[1], (Map<String, String>) arrays[2], (JSONObject) arrays[3]);
            }
        }

    }

}
