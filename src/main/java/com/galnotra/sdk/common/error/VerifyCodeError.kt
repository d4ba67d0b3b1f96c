/*
 * Maps error code 1001 to the localized request-parameter message and passes every other code to
 * the inherited AbroadError lookup.
 */
package com.galnotra.sdk.common.error

import android.content.Context
import com.galnotra.sdk.R

object VerifyCodeError : AbroadError() {
    override fun getErrorMsg(context: Context, errCode: Int): String {
        return if (errCode == 1001)
            context.getString(R.string.lilith_sdk_request_param_error)
        else
            super.getErrorMsg(context, errCode)
    }
}
