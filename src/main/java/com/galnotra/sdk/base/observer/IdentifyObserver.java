/*
 * Handles only event 300. The boolean at index 0 picks onSuccess or onFail, and both get the id,
 * the Integer return code at index 1 and the request parameter map at index 2.
 */
package com.galnotra.sdk.base.observer;

import java.util.Map;

public class IdentifyObserver extends BaseObserver {

    @Override
    public void onUpdate(int id, Object[] data) {
        switch (id) {
            case 300:
                if (data == null || data.length < 3) {
                    return;
                }
                boolean success = (boolean) data[0];
                if (success) {
                    // id is always 300 at this point, so both hooks receive that value.
                    onSuccess(id, (Integer) data[1], (Map<String, String>) data[2]);
                } else {
                    onFail(id, (Integer) data[1], (Map<String, String>) data[2]);
                }
                break;
        }
    }

    protected void onSuccess(int id, int returnCode, Map<String, String> requestParams) {

    }

    protected void onFail(int id, int returnCode, Map<String, String> requestParams) {

    }

}
