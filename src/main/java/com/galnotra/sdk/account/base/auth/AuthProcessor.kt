/*
 * Converts a params bean into request fields, then runs them through a new Chain built from the
 * context and the interceptor list.
 */
package com.galnotra.sdk.account.base.auth

import com.galnotra.sdk.account.base.Chain
import com.galnotra.sdk.account.base.Interceptor
import com.galnotra.sdk.account.interfaces.bean.IAccountParams

/**
 * Holds only its converter and interceptors, so one instance can serve many auth calls.
 */
class AuthProcessor<P : IAccountParams>(
    private val paramsConverter: AuthParamsConverter<P>,
    private val interceptors: List<Interceptor<AuthRequest, AuthResponse, AuthContext>>,
) {
    suspend fun auth(action: AuthAction, params: P, authContext: AuthContext): AuthResponse {
        // Copied, because converters may return a read-only map and the interceptors add to it.
        val requestParams = paramsConverter.convert(params, authContext).toMutableMap()
        // The login type is taken from the params bean, not from the action.
        return Chain(authContext, interceptors).proceed(AuthRequest(action, requestParams, params.type))
    }
}
