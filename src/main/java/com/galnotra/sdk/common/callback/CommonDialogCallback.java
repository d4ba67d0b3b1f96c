/*
 * One-method callback that hands its caller an AlertDialog through onResult.
 */
package com.galnotra.sdk.common.callback;

import android.app.AlertDialog;

public interface CommonDialogCallback {
    void onResult(AlertDialog dialog);
}
