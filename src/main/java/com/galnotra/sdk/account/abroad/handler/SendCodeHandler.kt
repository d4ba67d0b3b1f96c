/*
 * Asks the server to send a verification code to an account, using the same sequence as the
 * account check: validate, store the callback, register an observer, call the shared handler.
 * sendCode registers the observer for main-thread async delivery and calls
 * VerifyCodeHandler.sendCode. The observer removes itself on its first success or failure and
 * completes the stored callback only when the reply's cmd is 306.
 */
package com.galnotra.sdk.account.abroad.handler

import com.galnotra.sdk.account.base.handler.VerifyCodeHandler
import com.galnotra.sdk.account.base.observer.VerifyCodeObserver
import com.galnotra.sdk.account.interfaces.impl.BaseAccountImpl
import com.galnotra.sdk.base.SDKRuntime
import com.galnotra.sdk.base.handler.HandlerCenter
import com.galnotra.sdk.base.observer.BaseObserver
import com.galnotra.sdk.core.async.CallResult
import com.galnotra.sdk.core.async.ResultCallback
import com.galnotra.sdk.core.async.Task
import com.galnotra.sdk.core.async.ValueHolderTask
import org.json.JSONObject

class SendCodeHandler : BaseAccountImpl<Unit, Unit>() {

    private val mVerifyCodeObserver: VerifyCodeObserver = object : VerifyCodeObserver() {
        override fun sendSuccess(cmd: Int, handlerType: Int, request: Map<String, String>, data: JSONObject?) {
            try {
                SDKRuntime.getInstance().deleteObserver(this)
                // For any cmd other than 306 the observer is still removed, so this request's
                // callback then receives no result.
                if (cmd == 306) {
                    callback?.onComplete(CallResult.Success(Unit))
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        override fun sendFail(cmd: Int, errCode: Int, request: Map<String, String>, data: JSONObject?) {
            SDKRuntime.getInstance().deleteObserver(this)
            // The failure keeps the server's errCode, and as on success, only cmd 306 reaches the
            // callback.
            if (cmd == 306) {
                callback?.onComplete(CallResult.Error(errCode, "", Unit))
            }
        }
    }

    /**
     * The returned task wraps the callback, and the outcome arrives later through the observer; a
     * null callback skips the check and the request entirely.
     */
    fun sendCode(account: String?, callback: ResultCallback<Unit, Unit>?): Task {
        val task = ValueHolderTask(callback)
        callback?.run {
            this@SendCodeHandler.setCallback(callback)
            // The local check matches CheckHandler: a null, blank or "@"-less account fails
            // immediately with 40000006 and nothing is sent.
            if (account.isNullOrBlank() || !account.contains("@")) {
                callback.onComplete(CallResult.Error(40000006, "", Unit))
                return@run
            }
            SDKRuntime.getInstance().addObserver(mVerifyCodeObserver, BaseObserver.TYPE_MAIN_THREAD_ASYNC)
            val verifyCodeHandler = SDKRuntime.getInstance().getHandler(HandlerCenter.VERIFY_CODE_HANDLER) as VerifyCodeHandler
            verifyCodeHandler.sendCode(account, 0)
        }
        return task
    }
}
