/*
 * Maps errors from sending a verification code, falling back to AbroadError for other codes. Codes
 * 11026, 11008 and 10020204 share the send-failure string, and 11012 and 10020202 share the
 * input-error string. 11022 gives the same string as the base table. Eight-digit codes are matched
 * as they are.
 */
package com.galnotra.sdk.common.error

import android.content.Context
import com.galnotra.sdk.R

object SendCodeError: AbroadError() {

    override fun getErrorMsg(context: Context, errCode: Int): String {
        return when(errCode) {
            1001 -> context.getString(R.string.lilith_sdk_request_param_error)
            11012 -> context.getString(R.string.lilith_sdk_input_email_number_error)
            11022 -> context.getString(R.string.lilith_sdk_send_captcha_limit)
            11026 -> context.getString(R.string.lilith_sdk_send_captcha_fail)
            11008 -> context.getString(R.string.lilith_sdk_send_captcha_fail)
            11009 -> context.getString(R.string.lilith_sdk_operations_too_frequent)
            10020202 -> context.getString(R.string.lilith_sdk_input_email_number_error)
            10020203 -> context.getString(R.string.lilith_sdk_email_hasbind)
            10020204 -> context.getString(R.string.lilith_sdk_send_captcha_fail)

            else -> super.getErrorMsg(context, errCode)
        }
    }
}
