/*
 * Wraps the rest of the auth chain and keeps AccountHelper's uid and token in step with account
 * cancellation. A successful result clears them. Error 11030 with a JSONObject extra stores the
 * cancelling account's uid and token and then rethrows.
 */
package com.galnotra.sdk.account.base.auth

import com.google.gson.Gson
import com.galnotra.sdk.account.base.Chain
import com.galnotra.sdk.account.base.Interceptor
import com.galnotra.sdk.account.base.helper.AccountHelper
import com.galnotra.sdk.account.interfaces.bean.ExtraInfo
import com.galnotra.sdk.base.model.JsonRsp
import com.galnotra.sdk.core.async.GeneralException

import org.json.JSONObject

/**
 * 【用户注销】登录中拦截器
 *
 * 当用户请求登录后，当前账号处于注销中，此时记录该账号的 uid 与 token，并抛出带注销结束时间的异常
 */
class UserCancellingAuthInterceptor : Interceptor<AuthRequest, AuthResponse, AuthContext> {
    override suspend fun intercept(request: AuthRequest, chain: Chain<AuthRequest, AuthResponse, AuthContext>): AuthResponse {
        try {
            val result = chain.proceed(request)
            // This line runs only on success, and exceptions other than GeneralException pass
            // through without clearing anything.
            AccountHelper.clearActiveAccountAppUidAndToken()
            return result
        } catch (e: GeneralException) {
            if (e.errCode == 11030) {
                val extra = e.extra
                if (extra is JSONObject) {
                    val jsonCancelAccount = Gson().fromJson(
                        extra.toString(),
                        JsonRsp.JsonCancelAccount::class.java
                    )
                    AccountHelper.initActiveAccountAppUidAndToken(jsonCancelAccount.getAppUid().toString(), jsonCancelAccount.getAppToken())
                    // The new exception keeps errCode 11030 and the original exception as its
                    // cause, and gives the caller only the cancellation endTime.
                    throw GeneralException(e.errCode, "user cancelling", ExtraInfo(
                        mutableMapOf(
                            "endTime" to jsonCancelAccount.cancellation.endTime
                        )
                    ), e)
                } else {
                    // Without a JSONObject extra, the stored uid and token are left as they were.
                    throw e
                }
            } else {
                throw e
            }
        }
    }
}
