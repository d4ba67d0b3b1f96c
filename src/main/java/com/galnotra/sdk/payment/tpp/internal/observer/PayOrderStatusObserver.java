/*
 * Dispatches order-status updates. onUpdate ignores every command except 608 and any args array
 * shorter than four. It routes on the Boolean in args[0]: onSuccess gets the JSON in args[3], and
 * onFail gets the Integer in args[3].
 */
package com.galnotra.sdk.payment.tpp.internal.observer;

import com.galnotra.sdk.base.observer.BaseObserver;
import com.galnotra.sdk.common.util.LLog;

import java.util.Map;

import org.json.JSONObject;

/**
 * Turns command 608 updates into onSuccess or onFail. Subclasses override these two, which do
 * nothing here.
 */
public class PayOrderStatusObserver extends BaseObserver {

    @Override
    public void onUpdate(int cmd, Object[] args) {
        if (null == args || args.length < 4) {
            return;
        }

        if (cmd == 608) {
            // This unboxing sits outside the try, so a null or non-Boolean args[0] throws to the
            // caller instead of being logged.
            boolean isSuccess = (Boolean) args[0];
            try {
                if (isSuccess) {
                    onSuccess((Map<String, String>) args[1], (JSONObject) args[3]);
                } else {
                    onFail((Map<String, String>) args[1], (Integer) args[3]);
                }
            } catch (Exception e) {
                LLog.re("PayOrderStatusObserver", e.toString());
            }
        }
    }

    protected void onSuccess(Map<String, String> status, JSONObject respJson) {
    }

    protected void onFail(Map<String, String> status, int errCode) {
    }
}
