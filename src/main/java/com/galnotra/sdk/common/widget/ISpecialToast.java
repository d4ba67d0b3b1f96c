package com.galnotra.sdk.common.widget;

/**
 * A context that shows CommonToast messages itself instead of an Android toast.
 */
public interface ISpecialToast {
    void showToast(String text, int durationMillis);
}
