/*
 * Gates the chain on DependencyManager: if the request's login type is not valid there, it throws
 * GeneralException 10020016 naming the type, and no later interceptor or server call runs;
 * otherwise the request goes on unchanged.
 */
package com.galnotra.sdk.account.base.auth

import com.galnotra.sdk.account.base.Chain
import com.galnotra.sdk.account.base.Interceptor
import com.galnotra.sdk.base.strategy.DependencyManager
import com.galnotra.sdk.core.async.GeneralException

/**
 * 检查登录方式是否可用，如果不可用则抛出异常
 */
class CheckLoginTypeAuthInterceptor : Interceptor<AuthRequest, AuthResponse, AuthContext> {

    override suspend fun intercept(
        request: AuthRequest,
        chain: Chain<AuthRequest, AuthResponse, AuthContext>
    ): AuthResponse {
        val ok = DependencyManager.getInstance().isLoginValid(request.loginType)
        if (!ok) {
            throw GeneralException(10020016, "${request.loginType} is disabled")
        }
        return chain.proceed(request)
    }
}
