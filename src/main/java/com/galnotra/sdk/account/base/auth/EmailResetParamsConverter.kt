/*
 * Checks the email reset parameters and turns them into an ordered map of request fields. A bad
 * email, a blank code or the lack of a signed-in user each raise a GeneralException with its own
 * code, and the checks run in that order.
 */
package com.galnotra.sdk.account.base.auth

import com.galnotra.sdk.account.abroad.bean.AbroadResetAccountParams
import com.galnotra.sdk.base.SDKRuntime
import com.galnotra.sdk.base.manager.ManagerCenter
import com.galnotra.sdk.base.manager.UserManager
import com.galnotra.sdk.common.constant.LoginType
import com.galnotra.sdk.core.async.GeneralException

object EmailResetParamsConverter : AuthParamsConverter<AbroadResetAccountParams> {
    @Throws(GeneralException::class)
    override fun convert(
        params: AbroadResetAccountParams,
        authContext: AuthContext
    ): Map<String, String> {
        val email = params.account

        // Only a non-blank value that contains "@" is accepted. For example, "a@b" passes, while
        // "ab" fails with 40000006.
        if (email.isNullOrBlank() || !email.contains("@")) {
            throw GeneralException(40000006, "", null)
        }

        val code = params.code
        if (code.isNullOrBlank()) {
            throw GeneralException(40000011, "", null)
        }

        // 未登录不能重置
        val userManager = SDKRuntime.getInstance().getManager(ManagerCenter.USER_MANAGER) as UserManager
        if (userManager.getCurrentUser() == null) {
            throw GeneralException(40000009, "", null)
        }
        // The LinkedHashMap keeps the fields in insertion order. The email is sent exactly as
        // given, but the code is trimmed, so " 1234 " becomes "1234".
        val lp = LinkedHashMap<String, String>()
        lp["type"] = LoginType.TYPE_EMAIL_LOGIN.getLoginType().toString()
        lp["player_id"] = email
        lp["pass"] = code.trim()
        lp["auth_type"] = "0"
        lp["login_mode"] = "1"
        return lp
    }
}
