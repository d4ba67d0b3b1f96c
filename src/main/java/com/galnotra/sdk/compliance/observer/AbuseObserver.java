/*
 * Subscriber that acts only on update 612: it reads two int arguments, a type and an age limit,
 * logs them and passes them to onNotify, which subclasses override.
 */
package com.galnotra.sdk.compliance.observer;

import com.galnotra.sdk.base.observer.BaseObserver;
import com.galnotra.sdk.common.util.LLog;

public class AbuseObserver extends BaseObserver {

    @Override
    public void onUpdate(int id, Object[] arg) {
        if (id == 612) {
            try {
                // Short, null or non-Integer arguments throw here and are caught below, so
                // onNotify is skipped.
                int type = (int) arg[0];
                int ageLimit = (int)arg[1];
                LLog.d("AbuseObserver", "broadcast type = " + type + ", ageLimit = " + ageLimit);
                onNotify(type, ageLimit);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    protected void onNotify(int type, int ageLimit) {

    }
}
