/*
 * Routes codes 20, 21, 22 and 311 to onSuccess or onFail by the Boolean at index 0. It passes the
 * code as type, the error code at index 1 and the map at index 2; no JSON response is forwarded.
 */
package com.galnotra.sdk.account.base.observer;

import com.galnotra.sdk.base.observer.BaseObserver;

import java.util.Map;

public class VerifyObserver extends BaseObserver {

    protected void onFail(int type, int errorCode, Map<String, String> data) {
    }

    protected void onSuccess(int type, int errorCode, Map<String, String> data) {
    }

	@Override
	public final void onUpdate(int what, Object[] arrays) {
        if (what != 20 &&
                what != 21 &&
                what != 22 &&
                what != 311) {
            return;
        }
        if (arrays == null || arrays.length < 3) {
            return;
        }
        if ((Boolean) arrays[0]) {
            onSuccess(what, (Integer) arrays[1], (Map<String, String>) arrays[2]);
        } else {
            onFail(what, (Integer) arrays[1], (Map<String, String>) arrays[2]);
        }
    }

}
