/*
 * Runs an account bind as one suspending step of the auth interceptor chain. It registers a
 * one-time bind observer, asks the bind handler to bind, and suspends until the observer reports
 * back. Success resumes with an empty AuthResponse, and failure throws a GeneralException carrying
 * the error code and data. The observer unregisters itself on either outcome, and cancellation
 * unregisters it too.
 */
package com.galnotra.sdk.account.base.auth

import com.galnotra.sdk.account.base.Chain
import com.galnotra.sdk.account.base.Interceptor
import com.galnotra.sdk.account.base.handler.BindHandler
import com.galnotra.sdk.account.base.observer.BindObserver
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
 * 账号绑定拦截器
 */
class CallServerBindAuthInterceptor : Interceptor<AuthRequest, AuthResponse, AuthContext> {
    /**
     * Does not call the chain onward: the chain only supplies its context, and the returned
     * response comes from the observer callback.
     */
    override suspend fun intercept(
        request: AuthRequest,
        chain: Chain<AuthRequest, AuthResponse, AuthContext>
    ): AuthResponse {
        val cont = suspendCancellableCoroutine<AuthResponse> { cont ->
            val safe = cont as? ContinuationOnce<AuthResponse> ?: ContinuationOnce(cont)
            val observer = createOneTimeObserver(safe)
            // Registered before the handler is called, so the observer is already listening when
            // the bind request goes out.
            SDKRuntime.getInstance().addObserver(observer, BaseObserver.TYPE_MAIN_THREAD_ASYNC)

            val type = request.loginType
            val strategy = chain.context.loginStrategy

            val handler = (SDKRuntime.getInstance().getHandler(HandlerCenter.BIND_HANDLER) as BindHandler)
            // bindThird is used only when both checks hold; for example, a third-party type with
            // isForeign false still goes to accountBind.
            if (SDKRuntime.getInstance().isForeign && type.isThirdParty()) {
                // extraInfo is null when the context has no login strategy.
                handler.bindThird(request.params, strategy?.extraInfo)
            } else {
                handler.accountBind(request.params, strategy?.extraInfo)
            }

            // If the coroutine is cancelled before any callback, the observer is removed here,
            // since it would otherwise stay registered.
            cont.invokeOnCancellation {
                SDKRuntime.getInstance().deleteObserver(observer)
            }
        }
        return cont
    }

    private fun createOneTimeObserver(cont: Continuation<AuthResponse>): BaseObserver {
        return object : BindObserver() {
            override fun onSuccess(errCode: Int, request: Map<String, String>?, data: JSONObject?) {
                SDKRuntime.getInstance().deleteObserver(this)
                cont.resume(AuthResponse())
            }

            override fun onFail(errCode: Int, request: Map<String, String>?, data: JSONObject?) {
                SDKRuntime.getInstance().deleteObserver(this)
                cont.resumeWithException(GeneralException(errCode, "bind failed", data))
            }
        }
    }
}
