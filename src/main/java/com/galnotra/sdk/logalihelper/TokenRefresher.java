package com.galnotra.sdk.logalihelper;

import android.content.Context;

import com.galnotra.sdk.logalihelper.loggercenter.AliLogerLocalParmsCenter;

/**
 * Starts one credentials refresh of the log service. The producer callback decides when (results
 * 6 and 11, at most every 5 s before the first success and every 60 s after, never while a
 * request is running); the request's own callbacks clear the requesting flag.
 */
public class TokenRefresher {
    private static volatile TokenRefresher instance;

    public static TokenRefresher getInstance() {
        if (instance == null) {
            synchronized (TokenRefresher.class) {
                if (instance == null) {
                    instance = new TokenRefresher();
                }
            }
        }
        return instance;
    }

    public void refresh(Context context) {
        AliLogerLocalParmsCenter center = AliLogerLocalParmsCenter.getInstance();
        center.setRefreshTokenRequesting(true);
        center.refreshCount++;
        LogSdkInitializer.getInstance().start(context);
    }
}
