/*
 * Maps account-binding errors: codes 909 and 1001 get their own strings, and every other code
 * falls back to the AbroadError table.
 */
package com.galnotra.sdk.common.error

import android.content.Context
import com.galnotra.sdk.R

object AccountBindError: AbroadError() {
    override fun getErrorMsg(context: Context, errCode: Int): String {
        return when(errCode) {
            909 -> context.getString(R.string.lilith_sdk_server_internal_error)
            1001 -> context.getString(R.string.lilith_sdk_request_param_error)
            else -> super.getErrorMsg(context, errCode)
        }
    }
}
