/*
 * Turns auto-login params into request fields. As a side effect it puts a DummyLoginStrategy on
 * the AuthContext, whose extraInfo carries the user's name, player id and login types.
 */
package com.galnotra.sdk.account.base.auth

import android.os.Bundle
import com.galnotra.sdk.account.interfaces.bean.AutoLoginParams
import com.galnotra.sdk.base.SDKRuntime
import com.galnotra.sdk.base.strategy.login.DummyLoginStrategy
import com.galnotra.sdk.core.async.GeneralException

internal object AutoLoginAuthParamsConverter : AuthParamsConverter<AutoLoginParams> {
    @Throws(GeneralException::class)
    override fun convert(params: AutoLoginParams, authContext: AuthContext): Map<String, String> {
        // The user comes from the params, or else from the runtime's autoLoginUser; if neither is
        // set, conversion stops with GeneralException 40000005.
        val user = params.user ?: SDKRuntime.getInstance().autoLoginUser ?: throw GeneralException(40000005, "")
        val loginStrategy = DummyLoginStrategy(params.type).apply {
            extraInfo.putAll(Bundle().apply {
                putString("user_name", user.name)
                putString("player_id", user.appUid.toString())
                user.loginType?.let {
                    // A value of -1 leaves its key out, so loginType 3 with authType -1 puts only
                    // "type" = "3" into extraInfo.
                    if (it.loginType != -1) {
                        putString("type", it.loginType.toString())
                    }
                    if (it.authType != -1) {
                        putString("auth_type", it.authType.toString())
                    }
                }
            })
        }
        // This replaces any strategy already on the context, so later steps that read
        // loginStrategy see this dummy one.
        authContext.loginStrategy = loginStrategy

        // A null appToken is sent as an empty string, and sessionId is sent as its string form.
        return mapOf(
            "player_id" to user.appUid.toString(),
            "pass" to user.appToken.orEmpty(),
            "session_id" to params.sessionId.toString()
        )
    }
}
