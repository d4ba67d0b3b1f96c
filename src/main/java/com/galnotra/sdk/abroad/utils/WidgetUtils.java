/*
 * Builds user-facing text for an error code and message and, optionally, shows it as a short
 * centred toast. Both shorter overloads delegate to the five-argument one, which uses an
 * AbroadError to build the text when no IComplexError is given.
 */
package com.galnotra.sdk.abroad.utils;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.galnotra.sdk.common.error.AbroadError;
import com.galnotra.sdk.common.error.IComplexError;
import com.galnotra.sdk.common.widget.CommonToast;

public class WidgetUtils {
    public static void handleCommonError(Context context, int errorCode, String msg, boolean isShowToast) {
        handleCommonError(context, errorCode, msg, isShowToast, null);
    }

    /**
     * A null context returns before any text is built. The toast appears only when isShowToast is
     * true and the built text is non-empty.
     */
    public static void handleCommonError(Context context, int errorCode, String msg, boolean isShowToast, IComplexError error) {
        if (context == null) {
            return;
        }
        String toastMsg;
        if (error != null) {
            toastMsg = error.getFinalMsg(context, errorCode, msg);
        } else {
            toastMsg = new AbroadError().getFinalMsg(context, errorCode, msg);
        }
        if (isShowToast && !TextUtils.isEmpty(toastMsg)) {
            CommonToast.makeCommonText(context, toastMsg, Toast.LENGTH_SHORT).showAtCenter();
        }
    }

    /**
     * Passes an empty message and false, so the text is built but never shown.
     */
    public static void handleCommonError(Context context, int errorCode) {
        handleCommonError(context, errorCode, "", false);
    }
}
