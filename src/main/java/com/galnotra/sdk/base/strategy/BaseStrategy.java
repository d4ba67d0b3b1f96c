package com.galnotra.sdk.base.strategy;

import android.app.Activity;

import java.lang.ref.WeakReference;

/**
 * Common base of the login and pay strategies: the activity that created the strategy (held
 * weakly, so getActivity may return null once it is gone), its type and its listener.
 */
public abstract class BaseStrategy<L, T> {

    private final WeakReference<Activity> mActivityRef;

    protected L mListener;

    protected T mType;

    protected BaseStrategy(Activity activity, T type, L listener) {
        mActivityRef = new WeakReference<>(activity);
        mType = type;
        mListener = listener;
    }

    public Activity getActivity() {
        return mActivityRef.get();
    }

    public T getType() {
        return mType;
    }
}
