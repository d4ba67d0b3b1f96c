/*
 * Adds the current user's credentials to bind requests before they continue down the chain, and
 * passes any other action through unchanged. Because it reads the UserManager's current user, a
 * bind requires a logged-in user.
 */
package com.galnotra.sdk.account.base.auth

import com.galnotra.sdk.account.base.Chain
import com.galnotra.sdk.account.base.Interceptor
import com.galnotra.sdk.base.SDKRuntime
import com.galnotra.sdk.base.manager.ManagerCenter
import com.galnotra.sdk.base.manager.UserManager
import com.galnotra.sdk.core.async.GeneralException

class BindPreAuthInterceptor : Interceptor<AuthRequest, AuthResponse, AuthContext> {
    override suspend fun intercept(
        request: AuthRequest,
        chain: Chain<AuthRequest, AuthResponse, AuthContext>
    ): AuthResponse {
        if (request.action != AuthAction.BIND) {
            return chain.proceed(request)
        }

        // With no current user it throws GeneralException -3 "login state invalid", so later
        // interceptors never run.
        val currentUser = (SDKRuntime.getInstance().getManager(ManagerCenter.USER_MANAGER) as UserManager)
            .currentUser ?: throw GeneralException(-3, "login state invalid", null)

        request.params["app_uid"] = currentUser.appUid.toString()
        request.params["app_token"] = currentUser.appToken
        // The flag is stored as the string "0", since the params hold only strings.
        request.params["is_reg"] = 0.toString()

        return chain.proceed(request)
    }
}
