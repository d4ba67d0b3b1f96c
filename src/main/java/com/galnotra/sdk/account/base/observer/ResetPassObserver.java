/*
 * Routes codes 335, 330 and 331 to onSuccess or onFail by the Boolean at index 0. onFail also
 * receives the event code, so one override can tell the three apart, but onSuccess does not.
 */
package com.galnotra.sdk.account.base.observer;

import com.galnotra.sdk.base.observer.BaseObserver;

import java.util.Map;

import org.json.JSONObject;

public class ResetPassObserver extends BaseObserver {

    protected void onSuccess(final int errorCode, Map<String, String> data, JSONObject response) {
    }

    protected void onFail(int type, int errorCode, Map<String, String> data) {
    }

	@Override
	public final void onUpdate(int what, Object[] arrays) {
        if (what != 335 &&
                what != 330 &&
                what != 331) {
            return;
        }
        if (arrays == null || arrays.length < 3) {
            return;
        }
        if ((Boolean) arrays[0]) {
            onSuccess((Integer) arrays[1], (Map<String, String>) arrays[2], (JSONObject) arrays[3]);
        } else {
            onFail(what, (Integer) arrays[1], (Map<String, String>) arrays[2]);
        }
    }
}
