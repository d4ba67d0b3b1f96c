/*
 * Uses the params' authParamsInfo map directly as the request fields, copied into a new mutable
 * map. If that map is null, it throws GeneralException 40000011 with "invalid auth params".
 */
package com.galnotra.sdk.account.base.auth

import com.galnotra.sdk.account.domestic.params.MnoLoginParams
import com.galnotra.sdk.account.interfaces.bean.authParamsInfo
import com.galnotra.sdk.core.async.GeneralException

internal object MnoAuthParamsConverter : AuthParamsConverter<MnoLoginParams> {
    @Throws(GeneralException::class)
    override fun convert(
        params: MnoLoginParams,
        authContext: AuthContext,
    ): Map<String, String> {
        return (
            params.authParamsInfo
                ?: throw GeneralException(40000011, "invalid auth params", null)
        ).toMutableMap()
    }
}
