package com.galnotra.sdk.base.model;

import android.os.SystemClock;

/**
 * The resend countdown of the email code, one for all screens: a screen that opens while it runs
 * shows the time left instead of sending again.
 */
public class AttrHolder {

    private static final long COUNT_DOWN_MILLIS = 60 * 1000L;
    private static final long COUNT_DOWN_SHORT_MILLIS = 10 * 1000L;

    private static final AttrHolder sInstance = new AttrHolder();

    private long mCountDownEnd = 0;

    public static AttrHolder getInstance() {
        return sInstance;
    }

    public synchronized void reset() {
        mCountDownEnd = 0;
    }

    public synchronized void startCountDown() {
        mCountDownEnd = SystemClock.elapsedRealtime() + COUNT_DOWN_MILLIS;
    }

    public synchronized void startCountDownShort() {
        mCountDownEnd = SystemClock.elapsedRealtime() + COUNT_DOWN_SHORT_MILLIS;
    }

    /**
     * Milliseconds left; 0 or less once the countdown is over.
     */
    public synchronized long getCountDownInMillis() {
        return mCountDownEnd - SystemClock.elapsedRealtime();
    }
}
