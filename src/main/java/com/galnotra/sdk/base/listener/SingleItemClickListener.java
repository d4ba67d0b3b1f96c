/*
 * Applies the same debounce as the single-click wrapper to adapter item clicks, with a 1000 ms
 * default. An item click is forwarded only if more than the interval has passed since the previous
 * item click, whatever position either one hit.
 */
package com.galnotra.sdk.base.listener;

import android.os.SystemClock;
import android.view.View;
import android.widget.AdapterView;

public class SingleItemClickListener implements AdapterView.OnItemClickListener {
    public SingleItemClickListener(AdapterView.OnItemClickListener listener, long interval) {
        this.mListener = listener;
        this.mClickInterval = interval;
    }

    public SingleItemClickListener(AdapterView.OnItemClickListener listener) {
        this(listener, 1000);
    }

    private AdapterView.OnItemClickListener mListener;
    private long mClickInterval = 0;
    private long mLastClick = 0;

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        long now = SystemClock.elapsedRealtime();
        if(now - mLastClick > mClickInterval) {
            if(mListener != null) {
                mListener.onItemClick(parent, view, position, id);
            }
        }
        // Set on forwarded and dropped clicks alike. With interval 1000 and clicks at 5000, 5600
        // and 6400 ms, only the first is forwarded, because each gap is measured from the click
        // just before it.
        mLastClick = now;
    }
}
