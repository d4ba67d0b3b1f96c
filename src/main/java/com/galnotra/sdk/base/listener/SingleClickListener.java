/*
 * Wraps a click listener and forwards a click only if more than the interval has passed since the
 * previous click. The interval defaults to 500 ms and is measured on the elapsed-realtime clock.
 */
package com.galnotra.sdk.base.listener;

import android.os.SystemClock;
import android.view.View;

public class SingleClickListener implements View.OnClickListener {

    public SingleClickListener(View.OnClickListener listener, long interval) {
        this.mListener = listener;
        this.mClickInterval = interval;
    }

    public SingleClickListener(View.OnClickListener listener) {
        this(listener, 500);
    }

    private View.OnClickListener mListener;
    private long mClickInterval = 0;
    private long mLastClick = 0;

    @Override
    public void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        if(now - mLastClick > mClickInterval) {
            if(mListener != null) {
                mListener.onClick(v);
            }
        }
        // Updated for dropped clicks too, so steady tapping faster than the interval keeps every
        // click after the first suppressed.
        mLastClick = now;
    }
}
