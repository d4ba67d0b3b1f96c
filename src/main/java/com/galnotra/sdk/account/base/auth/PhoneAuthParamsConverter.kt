/*
 * Checks the phone number and verification code, turns the number into a player id with
 * ExtendParmsEncode, and puts a DummyLoginStrategy on the shared AuthContext. It then returns the
 * ordered form fields for a phone login. Any failed check throws GeneralException before
 * authContext is touched.
 */
package com.galnotra.sdk.account.base.auth

import com.galnotra.sdk.account.domestic.params.PhoneParams
import com.galnotra.sdk.base.SDKRuntime
import com.galnotra.sdk.base.strategy.login.DummyLoginStrategy
import com.galnotra.sdk.common.util.CommonWidgetUtils
import com.galnotra.sdk.common.util.ExtendParmsEncode
import com.galnotra.sdk.core.async.GeneralException

/**
 * 国内登录
 */
internal object PhoneAuthParamsConverter: AuthParamsConverter<PhoneParams> {
    override fun convert(params: PhoneParams, authContext: AuthContext): Map<String, String> {
        if (!CommonWidgetUtils.checkPhoneNumValid(params.phoneNum)) {
            throw GeneralException(40000003, "", null)
        }
        if (!CommonWidgetUtils.checkVerifyCodeValid(params.verificationCode)) {
            throw GeneralException(40000004, "", null)
        }

        val context = SDKRuntime.getInstance().applicationContext
        val playerId = ExtendParmsEncode.getEnCodeNumber(context, params.phoneNum)

        // A null from getEnCodeNumber is reported with the same code as an invalid phone number.
        if (playerId == null) {
            throw GeneralException(40000003, "", null)
        }

        // The strategy is set only after every check has passed, so a rejected request leaves
        // authContext unchanged.
        val loginStrategy = DummyLoginStrategy(params.type)
        loginStrategy.extraInfo.putString("user_name", params.phoneNum)
        authContext.loginStrategy = loginStrategy

        return linkedMapOf(
            "player_id" to playerId,
            "pass" to params.verificationCode,
            "session_id" to params.sessionId.toString(),
            "login_mode" to "1",
        )
    }
}
