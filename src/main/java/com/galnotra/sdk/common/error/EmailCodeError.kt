/*
 * Maps email-code and email-binding errors before falling back to AbroadError. Several distinct
 * codes share the bind-failure string. For 11404, the bind-failure string here takes precedence
 * over the base verify-failed mapping, while 11022 gives the same string as the base. Eight-digit
 * codes such as 10020202 are matched as they are, and getFinalErrCode leaves them unchanged when
 * shown.
 */
package com.galnotra.sdk.common.error

import android.content.Context
import com.galnotra.sdk.R

object EmailCodeError : AbroadError() {

    override fun getErrorMsg(context: Context, errCode: Int): String {

        return when(errCode) {
            909 -> context.getString(R.string.lilith_sdk_server_internal_error)
            1001 -> context.getString(R.string.lilith_sdk_request_param_error)
            11022 -> context.getString(
                R.string.lilith_sdk_send_captcha_limit
            )
            11404 -> context.getString(R.string.lilith_sdk_email_bindfail)
            12006 -> context.getString(R.string.lilith_sdk_email_mailhasbind)
            12017 -> context.getString(R.string.lilith_sdk_email_bindfail)
            12022 -> context.getString(R.string.lilith_sdk_email_hasbind)
            12003 -> context.getString(R.string.lilith_sdk_email_bindfail)
            12004 -> context.getString(R.string.lilith_sdk_email_bindfail)
            10020202 -> context.getString(R.string.lilith_sdk_input_email_number_error)
            10020203 -> context.getString(R.string.lilith_sdk_email_hasbind)
            10020204 -> context.getString(R.string.lilith_sdk_email_bindfail)
            10020205 -> context.getString(R.string.lilith_sdk_abroad_err_acti_code_format)

            else -> super.getErrorMsg(context, errCode)
        }
    }
}
