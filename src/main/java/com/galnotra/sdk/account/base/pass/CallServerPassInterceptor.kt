/*
 * Ends the password interceptor chain by sending the request and suspending until a
 * ResetPassObserver reports the result. A one-shot observer is registered on SDKRuntime, then the
 * action picks the matching ResetPassHandler method. The observer resumes the coroutine with a
 * PassResponse or a GeneralException. It removes itself on either callback, and cancellation
 * removes it too.
 */
package com.galnotra.sdk.account.base.pass

import com.galnotra.sdk.account.base.Chain
import com.galnotra.sdk.account.base.Interceptor
import com.galnotra.sdk.account.base.handler.ResetPassHandler
import com.galnotra.sdk.account.base.observer.ResetPassObserver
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

class CallServerPassInterceptor : Interceptor<PassRequest, PassResponse, PassContext> {
    override suspend fun intercept(
        request: PassRequest,
        chain: Chain<PassRequest, PassResponse, PassContext>
    ): PassResponse = suspendCancellableCoroutine { cont ->
        val once: Continuation<PassResponse> = if (cont is ContinuationOnce<*>) cont else ContinuationOnce(cont)
        val observer = createOneTimeObserver(once)
        // Registering before the request is sent means a reply cannot arrive while no listener is
        // in place.
        SDKRuntime.getInstance().addObserver(observer, BaseObserver.TYPE_MAIN_THREAD_ASYNC)
        // Any other action sends nothing, so the coroutine stays suspended until it is cancelled.
        when (request.action) {
            PassAction.SET_PASS -> {
                // The handler is cast to ResetPassHandler, and a handler of another type throws
                // ClassCastException.
                SDKRuntime.getInstance().getHandler(HandlerCenter.RESET_PASS_HANDLER).run {
                    (this as ResetPassHandler).resetPasswordWithLogin(request.params)
                }
            }

            PassAction.CHANGE_PASS -> {
                SDKRuntime.getInstance().getHandler(HandlerCenter.RESET_PASS_HANDLER).run {
                    (this as ResetPassHandler).resetPasswordWithPass(request.params)
                }
            }

            PassAction.FORGOT_PASS -> {
                SDKRuntime.getInstance().getHandler(HandlerCenter.RESET_PASS_HANDLER).run {
                    (this as ResetPassHandler).resetPasswordWithCode(request.params)
                }
            }
            else -> {}
        }
        // Only cancellation needs this cleanup here, because the success and fail callbacks delete
        // the observer themselves.
        cont.invokeOnCancellation { SDKRuntime.getInstance().deleteObserver(observer) }
    }

    private fun createOneTimeObserver(cont: Continuation<PassResponse>) = object : ResetPassObserver() {
        // errCode only matters when response is null, where it becomes the exception's code.
        override fun onSuccess(errCode: Int, request: Map<String, String>?, response: JSONObject?) {
            SDKRuntime.getInstance().deleteObserver(this)
            if (response != null) {
                cont.resume(PassResponse(response))
            } else {
                cont.resumeWithException(
                    GeneralException(
                        errCode,
                        "reset response empty",
                        null
                    )
                )
            }
        }

        // cmd and request are ignored, and only errCode reaches the thrown exception.
        override fun onFail(cmd: Int, errCode: Int, request: Map<String, String>?) {
            SDKRuntime.getInstance().deleteObserver(this)
            cont.resumeWithException(GeneralException(errCode, "reset failed", null))
        }
    }
}
