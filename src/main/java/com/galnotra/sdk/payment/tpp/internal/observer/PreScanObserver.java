/*
 * Turns command 607 updates into onSuccess or onFail calls for subclasses to override. Updates for
 * other commands, and those with fewer than three arguments, are dropped.
 */
package com.galnotra.sdk.payment.tpp.internal.observer;

import com.galnotra.sdk.base.observer.BaseObserver;
import com.galnotra.sdk.common.util.LLog;

import java.util.Map;

import org.json.JSONObject;

public class PreScanObserver extends BaseObserver {

    @Override
    public void onUpdate(int cmd, Object[] args) {
        if (null == args || args.length < 3) {
            return;
        }

        // The arguments are read by position: [0] is the success flag and [1] is the status map.
        // [3] is the data JSON on success or the Integer error code on failure, which lines up
        // with the order the scan handler passes to notifyObservers.
        if (cmd == 607) {
            boolean isSuccess = (Boolean) args[0];
            try {
                if (isSuccess) {
                    onSuccess((Map<String, String>) args[1], (JSONObject) args[3]);
                }else {
                    onFail((Map<String, String>) args[1], (Integer) args[3]);
                }
            }catch (Exception e) {
                // A bad cast or a missing index is only logged here, and no callback is made.
                LLog.re("PreScanObserver",e.toString());
            }
        }
    }


    protected void onSuccess(Map<String, String> status, JSONObject respJson){

    }

    /**
     * Also gets the local -3 failure for a missing user; status is null in that case.
     */
    protected void onFail(Map<String, String> status, int errCode){

    }

}
