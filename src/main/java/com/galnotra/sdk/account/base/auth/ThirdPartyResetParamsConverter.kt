/*
 * Copies the third-party auth params and marks them as a reset login with reset_login_flag set to
 * 1. Unlike the third-party login converter, it adds no session id.
 */
package com.galnotra.sdk.account.base.auth

import com.galnotra.sdk.account.domestic.params.DomesticThirdPartyParams
import com.galnotra.sdk.account.interfaces.bean.authParamsInfo
import com.galnotra.sdk.core.async.GeneralException

/**
 * 第三方重置
 */
internal object ThirdPartyResetParamsConverter: AuthParamsConverter<DomesticThirdPartyParams> {
    override fun convert(params: DomesticThirdPartyParams, authContext: AuthContext): Map<String, String> {
        val authParamsInfo = params.authParamsInfo ?: throw GeneralException(40000011, "invalid auth params", null)

        // toMutableMap returns a new map, so params keep their original map.
        val authParams = authParamsInfo.toMutableMap()
        authParams["reset_login_flag"] = "1" // 第三方登录重置登录标记 1：重置登录

        return authParams
    }
}
