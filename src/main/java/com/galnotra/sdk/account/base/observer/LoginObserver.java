/*
 * Routes login results to overridable hooks, choosing by the Boolean at index 0. Code 1 goes to
 * onSuccess or onFail, and code 5 goes to the onResLogin pair. Index 1 holds an error code, index
 * 2 a string map and index 3 a JSON response, and every other code is ignored.
 */
package com.galnotra.sdk.account.base.observer;

import com.galnotra.sdk.base.observer.BaseObserver;

import java.util.Map;

import org.json.JSONObject;

public class LoginObserver extends BaseObserver {

	protected void onSuccess(final int errorCode, Map<String, String> data, JSONObject response) {

	}

	protected void onFail(final int errorCode, Map<String, String> data, JSONObject response) {

	}

	protected void onResLoginSuccess(int errorCode, Map<String, String> data,
                                     JSONObject response) {
		
	}

	protected void onResLoginFail(int errorCode, Map<String, String> data, JSONObject response) {

	}

	@Override
	public final void onUpdate(int what, Object[] arrays) {
        if (what == 1 || what == 5) {
            // Any cast or index failure, such as a short or mistyped payload, is caught and
            // printed, so a bad payload drops the event instead of throwing back into the
            // notifier.
            try {
                if ((Boolean) arrays[0]) {
                    if (what == 1)
                        onSuccess((Integer) arrays[1], (Map<String, String>) arrays[2],
                                (JSONObject) arrays[3]);
                    else if (what == 5) {
                        onResLoginSuccess((Integer) arrays[1], (Map<String, String>) arrays[2],
                                (JSONObject) arrays[3]);
                    }
                } else {
                    if (what == 1) {
                        onFail((Integer) arrays[1], (Map<String, String>) arrays[2],
                                (JSONObject) arrays[3]);
                    } else if (what == 5) {
                        onResLoginFail((Integer) arrays[1],
                                (Map<String, String>) arrays[2], (JSONObject) arrays[3]);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
