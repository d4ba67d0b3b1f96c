package com.galnotra.sdk.account.base.auth

import com.galnotra.sdk.core.async.GeneralException

/**
 * Turns a params bean into the request fields, or throws a GeneralException with the error code.
 */
interface AuthParamsConverter<P> {
    @Throws(GeneralException::class)
    fun convert(params: P, authContext: AuthContext): Map<String, String>
}
