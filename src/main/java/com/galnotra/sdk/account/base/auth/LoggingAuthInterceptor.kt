/*
 * Logs the start and outcome of each auth request around chain.proceed, without changing the
 * request or the response.
 */
package com.galnotra.sdk.account.base.auth

import com.galnotra.sdk.account.base.Chain
import com.galnotra.sdk.account.base.Interceptor
import com.galnotra.sdk.common.util.LLog

class LoggingAuthInterceptor : Interceptor<AuthRequest, AuthResponse, AuthContext> {

    companion object {
        private const val TAG = "AuthChain"
    }

    override suspend fun intercept(
        request: AuthRequest,
        chain: Chain<AuthRequest, AuthResponse, AuthContext>
    ): AuthResponse {
        // Logged before proceeding, so a request that never returns shows a start with no matching
        // end.
        LLog.d(TAG, "${request.action} start, loginType = ${request.loginType}")
        // Catching Throwable logs coroutine cancellations as well as errors, and the rethrow
        // leaves the failure visible to callers unchanged.
        try {
            val response = chain.proceed(request)
            LLog.d(TAG, "${request.action} success, loginType = ${request.loginType}")
            return response
        } catch (e: Throwable) {
            LLog.re(TAG, "${request.action} fail, loginType = ${request.loginType}, $e")
            throw e
        }
    }
}
