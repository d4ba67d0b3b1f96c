/*
 * A single shared interceptor that holds one instance of each server interceptor and picks among
 * them by the request's action.
 */
package com.galnotra.sdk.account.base.auth

import com.galnotra.sdk.account.base.Chain
import com.galnotra.sdk.account.base.Interceptor

/**
 * The last step of the auth chain: sends the request to the server interceptor of its action.
 */
val callServerAuthInterceptor: Interceptor<AuthRequest, AuthResponse, AuthContext> =
    object : Interceptor<AuthRequest, AuthResponse, AuthContext> {
        // Created once together with the object and reused by every request.
        private val login = CallServerLoginAuthInterceptor()
        private val bind = CallServerBindAuthInterceptor()
        private val resetLogin = CallServerResetLoginInterceptor()

        override suspend fun intercept(
            request: AuthRequest,
            chain: Chain<AuthRequest, AuthResponse, AuthContext>
        ): AuthResponse {
            // The when is exhaustive over AuthAction, so adding a value forces a new branch here.
            // The chain is passed on unchanged.
            return when (request.action) {
                AuthAction.LOGIN -> login.intercept(request, chain)
                AuthAction.BIND -> bind.intercept(request, chain)
                AuthAction.RESET_LOGIN -> resetLogin.intercept(request, chain)
            }
        }
    }
