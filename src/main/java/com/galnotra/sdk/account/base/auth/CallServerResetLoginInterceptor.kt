/*
 * Performs a reset login as a suspending step of the auth interceptor chain. It registers a
 * one-time login observer, calls resetLogin on the login handler with only the request params, and
 * suspends until a reset-login callback arrives. It listens to onResLoginSuccess and
 * onResLoginFail rather than the ordinary login callbacks. Success resumes with an empty
 * AuthResponse, and failure throws a GeneralException.
 */
package com.galnotra.sdk.account.base.auth

import com.galnotra.sdk.account.base.Chain
import com.galnotra.sdk.account.base.Interceptor
import com.galnotra.sdk.account.base.handler.LoginHandler
import com.galnotra.sdk.account.base.observer.LoginObserver
import com.galnotra.sdk.base.SDKRuntime
import com.galnotra.sdk.base.handler.HandlerCenter
import com.galnotra.sdk.base.observer.BaseObserver
import com.galnotra.sdk.core.async.ContinuationOnce
import com.galnotra.sdk.core.async.GeneralException

import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

import kotlinx.coroutines.suspendCancellableCoroutine

import org.json.JSONObject

/**
 * 重新登录拦截器
 */
class CallServerResetLoginInterceptor : Interceptor<AuthRequest, AuthResponse, AuthContext> {
    override suspend fun intercept(
        request: AuthRequest,
        chain: Chain<AuthRequest, AuthResponse, AuthContext>
    ): AuthResponse {
        val cont = suspendCancellableCoroutine<AuthResponse> { cont ->
            val safe = cont as? ContinuationOnce<AuthResponse> ?: ContinuationOnce(cont)
            val observer = createOneTimeObserver(safe)
            // Registered before resetLogin is called, so the observer already listens when the
            // request is sent.
            SDKRuntime.getInstance().addObserver(observer, BaseObserver.TYPE_MAIN_THREAD_ASYNC)
            (SDKRuntime.getInstance().getHandler(HandlerCenter.LOGIN_HANDLER) as LoginHandler).resetLogin(request.params)

            // Removes the observer if the coroutine is cancelled before either reset callback
            // arrives.
            cont.invokeOnCancellation {
                SDKRuntime.getInstance().deleteObserver(observer)
            }
        }
        return cont
    }

    private fun createOneTimeObserver(cont: Continuation<AuthResponse>): BaseObserver {
        return object : LoginObserver() {
            /**
             * Only the reset-login callbacks are overridden, so ordinary login success or failure
             * events do not resume this call.
             */
            override fun onResLoginSuccess(errCode: Int, request: Map<String, String>?, data: JSONObject) {
                SDKRuntime.getInstance().deleteObserver(this)
                cont.resume(AuthResponse())
            }

            override fun onResLoginFail(errCode: Int, request: Map<String, String>?, data: JSONObject?) {
                SDKRuntime.getInstance().deleteObserver(this)
                // The error code and response data from the failure are carried in the thrown
                // exception for the caller to inspect.
                cont.resumeWithException(GeneralException(errCode, "auth failed", data))
            }
        }
    }
}
