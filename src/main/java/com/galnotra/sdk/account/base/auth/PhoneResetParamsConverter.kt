/*
 * Builds the form fields for a phone reset login, with the same checks and player id lookup as the
 * phone login converter, plus the login and auth types of TYPE_MOBILE_LOGIN. Unlike that
 * converter, it never touches authContext.
 */
package com.galnotra.sdk.account.base.auth

import com.galnotra.sdk.account.domestic.params.PhoneParams
import com.galnotra.sdk.base.SDKRuntime
import com.galnotra.sdk.common.constant.LoginType
import com.galnotra.sdk.common.util.CommonWidgetUtils
import com.galnotra.sdk.common.util.ExtendParmsEncode
import com.galnotra.sdk.core.async.GeneralException

/**
 * 重置登录
 */
internal object PhoneResetParamsConverter: AuthParamsConverter<PhoneParams> {
    override fun convert(params: PhoneParams, authContext: AuthContext): Map<String, String> {
        if (!CommonWidgetUtils.checkPhoneNumValid(params.phoneNum)) {
            throw GeneralException(40000003, "", null)
        }
        if (!CommonWidgetUtils.checkVerifyCodeValid(params.verificationCode)) {
            throw GeneralException(40000004, "", null)
        }

        val context = SDKRuntime.getInstance().applicationContext
        val playerId = ExtendParmsEncode.getEnCodeNumber(context, params.phoneNum)

        // A null player id throws the same code as an invalid number.
        if (playerId == null) {
            throw GeneralException(40000003, "", null)
        }

        // linkedMapOf keeps insertion order, so the fields come out in the order listed here.
        return linkedMapOf(
            "player_id" to playerId,
            "pass" to params.verificationCode,
            "session_id" to params.sessionId.toString(),
            "login_mode" to "1",
            "type" to "${LoginType.TYPE_MOBILE_LOGIN.loginType}",
            "auth_type" to "${LoginType.TYPE_MOBILE_LOGIN.authType}",
        )
    }
}
