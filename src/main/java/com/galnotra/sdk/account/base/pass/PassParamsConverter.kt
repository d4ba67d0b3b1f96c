/*
 * Turns caller params P into a password request's string map; may throw GeneralException.
 */
package com.galnotra.sdk.account.base.pass

import com.galnotra.sdk.core.async.GeneralException

interface PassParamsConverter<P> {
    @Throws(GeneralException::class)
    fun convert(params: P, context: PassContext): Map<String, String>
}
