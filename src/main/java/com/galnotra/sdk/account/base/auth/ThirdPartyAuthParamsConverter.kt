/*
 * Forwards the caller's third-party auth params as a new mutable copy with sdk_session_id added.
 * Missing params throw code 40000011.
 */
package com.galnotra.sdk.account.base.auth

import com.galnotra.sdk.account.interfaces.bean.authParamsInfo
import com.galnotra.sdk.account.interfaces.bean.ThirdPartyAccountParams
import com.galnotra.sdk.core.async.GeneralException

/**
 * 第三方登录
 */
internal object ThirdPartyAuthParamsConverter: AuthParamsConverter<ThirdPartyAccountParams> {
    override fun convert(params: ThirdPartyAccountParams, authContext: AuthContext): Map<String, String> {
        val authParamsInfo = params.authParamsInfo ?: throw GeneralException(40000011, "invalid auth params", null)

        val authParams = authParamsInfo.toMutableMap()
        // This replaces any sdk_session_id already in authParamsInfo, and the source map is left
        // unchanged.
        authParams["sdk_session_id"] = params.sessionId.toString()
        return authParams
    }
}
