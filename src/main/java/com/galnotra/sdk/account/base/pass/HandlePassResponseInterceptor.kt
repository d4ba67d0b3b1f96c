/*
 * Post-processes the change-password response after the rest of the chain returns it. When the
 * response carries a non-empty app_token, it stores the new uid and token. It also marks the
 * current user, if there is one, as having a password.
 */
package com.galnotra.sdk.account.base.pass

import android.text.TextUtils
import com.galnotra.sdk.account.base.Chain
import com.galnotra.sdk.account.base.Interceptor
import com.galnotra.sdk.account.base.helper.AccountHelper
import com.galnotra.sdk.base.SDKRuntime
import com.galnotra.sdk.base.manager.ManagerCenter
import com.galnotra.sdk.base.manager.UserManager

internal class HandlePassResponseInterceptor :
    Interceptor<PassRequest, PassResponse, PassContext> {
    override suspend fun intercept(
        request: PassRequest,
        chain: Chain<PassRequest, PassResponse, PassContext>
    ): PassResponse {
        // Nothing is updated unless the downstream interceptors return normally; any exception
        // they throw propagates unchanged.
        val response = chain.proceed(request)

        // 刷新用户的token
        val token = response.data.optString("app_token")
        val uid = response.data.optLong("app_uid")
        if (!TextUtils.isEmpty(token)) {
            AccountHelper.refreshUidAndToken(uid, token)
        }

        (SDKRuntime.getInstance().getManager(ManagerCenter.USER_MANAGER) as UserManager).currentUser
            ?.let { it.userInfo.setHasPass(true) }

        return response
    }
}
