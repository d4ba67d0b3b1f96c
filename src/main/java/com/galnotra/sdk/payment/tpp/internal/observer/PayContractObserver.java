/*
 * Dispatches observer updates for the payment agreement. onUpdate filters by command and reads
 * three things from the args array: a success flag in args[0], a status map in args[1] and a
 * result in args[3]. It then routes them to one of six hook methods. On success the hook gets the
 * JSON response, and on failure it gets an integer error code.
 */
package com.galnotra.sdk.payment.tpp.internal.observer;

import com.galnotra.sdk.base.observer.BaseObserver;
import com.galnotra.sdk.common.util.LLog;

import java.util.Map;

import org.json.JSONObject;

/**
 * Turns the payment agreement updates (41 query, 42 sign, 43 unsign) into their success and fail
 * callbacks. Subclasses override these, which do nothing here.
 */
public class PayContractObserver extends BaseObserver {

    @Override
    public void onUpdate(int cmd, Object[] args) {
        // An array with fewer than four elements would leave args[3] out of reach, so such updates
        // are dropped silently, and so are the other commands below.
        if (null == args || args.length < 4) {
            return;
        }
        if (cmd != 41 && cmd != 42 && cmd != 43) {
            return;
        }
        // A wrong or null type in args throws inside this try and is caught and only logged, so no
        // hook runs. Examples are a null args[0] that fails to unbox, or an args[3] that is not a
        // JSONObject on success.
        try {
            boolean isSuccess = (Boolean) args[0];
            Map<String, String> attrs = (Map<String, String>) args[1];
            if (isSuccess) {
                JSONObject json = (JSONObject) args[3];
                if (cmd == 41) {
                    onQuerySuccess(attrs, json);
                } else if (cmd == 42) {
                    onSignSuccess(attrs, json);
                } else {
                    onUnSignSuccess(attrs, json);
                }
            } else {
                int errCode = (Integer) args[3];
                if (cmd == 41) {
                    onQueryFail(attrs, errCode);
                } else if (cmd == 42) {
                    onSignFail(attrs, errCode);
                } else {
                    onUnSignFail(attrs, errCode);
                }
            }
        } catch (Exception e) {
            LLog.re("PayContractObserver", e.toString());
        }
    }

    protected void onQuerySuccess(Map<String, String> status, JSONObject respJson) {
    }

    protected void onQueryFail(Map<String, String> status, int errCode) {
    }

    protected void onSignSuccess(Map<String, String> status, JSONObject respJson) {
    }

    protected void onSignFail(Map<String, String> status, int errCode) {
    }

    protected void onUnSignSuccess(Map<String, String> status, JSONObject respJson) {
    }

    protected void onUnSignFail(Map<String, String> status, int errCode) {
    }
}
