/*
 * Base mapper for error codes. Every getErrorMsg call refills the shared FINAL_ERR_MSG map with
 * localized strings for a fixed set of codes and then looks up the requested code. Subclasses
 * override getErrorMsg for their own codes and call super for the rest.
 */
package com.galnotra.sdk.common.error

import android.content.Context
import com.galnotra.sdk.R

open class AbroadError : IComplexError {

    open override fun getErrorMsg(context: Context, errCode: Int): String {
        // Refilling on each call overwrites the same keys with strings from the current context's
        // resources.
        initCommonMsg(context)
        // Unmapped codes give an empty string, which getFinalMsg treats as having no message.
        return FINAL_ERR_MSG[errCode] ?: ""
    }

    private fun initCommonMsg(context: Context) {
        FINAL_ERR_MSG[-2] =
            context.getString(R.string.lilith_sdk_abroad_err_network)
        FINAL_ERR_MSG[150] =
            context.getString(R.string.lilith_sdk_abroad_err_acti_not_correct)
        FINAL_ERR_MSG[11022] =
            context.getString(R.string.lilith_sdk_send_captcha_limit)
        FINAL_ERR_MSG[11016] =
            context.getString(R.string.lilith_sdk_old_password_error)
        FINAL_ERR_MSG[11010] =
            context.getString(R.string.lilith_sdk_verify_code_fail)
        FINAL_ERR_MSG[11023] =
            context.getString(R.string.lilith_sdk_verify_code_fail)
        FINAL_ERR_MSG[11404] =
            context.getString(R.string.lilith_sdk_verify_failed)
    }
}
