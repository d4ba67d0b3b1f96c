/*
 * Maps reset-login errors to their own strings before falling back to AbroadError. Note that it
 * uses 905, not 909, for the server-internal string, and maps 11401 to a login-validation failure.
 */
package com.galnotra.sdk.common.error

import android.content.Context
import com.galnotra.sdk.R

object ResetLoginError: AbroadError() {
    override fun getErrorMsg(context: Context, errCode: Int): String {
        return when(errCode) {
            905 -> context.getString(R.string.lilith_sdk_server_internal_error)
            1001 -> context.getString(R.string.lilith_sdk_request_param_error)
            11401 -> context.getString(R.string.lilith_sdk_abroad_server_lilith_login_valid_failed)
            else -> super.getErrorMsg(context, errCode)
        }
    }
}
