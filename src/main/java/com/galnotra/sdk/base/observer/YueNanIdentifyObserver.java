/*
 * Handles only event 314. The boolean at index 0 picks onSuccess or onFail, and each gets the id,
 * the Integer return code at index 1 and the map at index 2. onUpdate is final, so subclasses
 * override only the two hooks.
 */
package com.galnotra.sdk.base.observer;

import java.util.Map;

public class YueNanIdentifyObserver extends BaseObserver {

    @Override
    public final void onUpdate(int id, Object[] data) {
        switch (id) {
            case 314:
                boolean success = (boolean) data[0];
                if (success) {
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
