/*
 * Unpacks bind and unbind results arriving at onUpdate and routes each one to an empty protected
 * hook that a subclass overrides. Only codes 2, 7, 310, 320 and 321 are handled. The payload holds
 * a success Boolean at index 0, a bind type at index 1 and a string map at index 2, and for most
 * codes a JSON response at index 3. Codes 2, 7 and 310 go to onSuccess or onFail, 320 goes to the
 * Pgs pair, and 321 goes to the unbind pair, which never receives a response.
 */
package com.galnotra.sdk.account.base.observer;

import com.galnotra.sdk.base.observer.BaseObserver;

import java.util.Map;

import org.json.JSONObject;

public class BindObserver extends BaseObserver {

	protected void onSuccess(int bindType, Map<String, String> data,
                             JSONObject response) {

	}

	protected void onUnBindSuccess(int bindType, Map<String, String> data) {

	}

	protected void onFail(int errorCode, Map<String, String> data,
                          JSONObject response) {

	}

	protected void onUnBindFail(int bindType, Map<String, String> data) {

	}

	protected void onPgsBindSuccess(int bindType, Map<String, String> data,
									JSONObject response) {

	}

	protected void onPgsBindFail(int error, Map<String, String> data,
								 JSONObject response) {

	}

	/**
	 * Declared final, so a subclass can change behaviour only through the hooks and the routing
	 * stays fixed.
	 */
	@Override
	public final void onUpdate(int what, Object[] arrays) {
        switch (what) {
            case 2:
            case 7:
            case 310:
            case 320:
            case 321: {
                // A payload shorter than three items is dropped quietly, and no hook runs for it.
                if (arrays == null || arrays.length < 3) {
                    return;
                }

                Boolean result = (Boolean) arrays[0];
                int bindType = (Integer) arrays[1];
                Map<String, String> map = (Map<String, String>) arrays[2];

                if (result) {
                    if (what == 2 || what == 7 || what == 310) {
                        JSONObject json = (JSONObject) arrays[3];
                        onSuccess(bindType, map, json);
                    } else if (what == 320) {
                        JSONObject json = (JSONObject) arrays[3];
                        onPgsBindSuccess(bindType, map, json);
                    } else if (what == 321) {
                        onUnBindSuccess(bindType, map);
                    }
                } else {
                    if (what == 2 || what == 7 || what == 310) {
                        // Some failures carry no response: BindHandler then sends three items.
                        JSONObject json = arrays.length > 3 ? (JSONObject) arrays[3] : null;
                        // The value at index 1 arrives in onFail's errorCode parameter, so for
                        // these codes the failure code is whatever the sender put in the bind type
                        // slot.
                        onFail(bindType, map, json);
                    } else if (what == 320) {
                        JSONObject json = arrays.length > 3 ? (JSONObject) arrays[3] : null;
                        onPgsBindFail(bindType, map, json);
                    } else if (what == 321) {
                        onUnBindFail(bindType, map);
                    }
                }
            }
            break;
			default:
			    break;
        }
    }

}
