/*
 * Contract for turning an error code into user-facing text. Implementations supply getErrorMsg,
 * and getFinalMsg chooses among that text, the caller's message, the shared SERVER_ERR_MSG map and
 * a generic connection string.
 */
package com.galnotra.sdk.common.error

import android.content.Context
import android.text.TextUtils
import com.galnotra.sdk.R
import com.galnotra.sdk.common.util.CommonWidgetUtils

interface IComplexError {

    fun getErrorMsg(context: Context, errCode: Int): String?

    fun getFinalErrCode(errCode: Int): Int {
        // Negative codes are shown as they are; for example, -2 stays -2.
        if (errCode < 0) return errCode
        // Non-negative codes with eight digits are kept, and others get 20000000 added: 11022
        // becomes 20011022 and 909 becomes 20000909.
        return if (errCode.toString().length == 8) errCode else (errCode + 20000000)
    }

    fun getFinalMsg(context: Context?, errCode: Int, errMessage: String?): String? {
        if (context == null) {
            return ""
        }

        //最终显示提示语
        var finalErrorMsg = getErrorMsg(context, errCode)
        // The mapper's text wins, and the caller's message is used only when the mapper returns
        // null or empty.
        if (finalErrorMsg.isNullOrEmpty() && !errMessage.isNullOrEmpty()) {
            finalErrorMsg = errMessage
        }

        if (!TextUtils.isEmpty(finalErrorMsg)) {
            return CommonWidgetUtils.jointMsgAndCode(finalErrorMsg, getFinalErrCode(errCode))
        }

        //没有明确文本，如果服务器返回不为空用服务器文本
        finalErrorMsg = SERVER_ERR_MSG[errCode]

        // The generic fallback formats the raw errCode, not the value from getFinalErrCode.
        return if (TextUtils.isEmpty(finalErrorMsg)) context.getString(
            R.string.lilith_sdk_abroad_err_connection,
            "" + errCode
        ) else finalErrorMsg?.let {
            CommonWidgetUtils.jointMsgAndCode(
                it, getFinalErrCode(errCode)
            )
        }
    }
}
