/*
 * Starts account activation for the stored app uid and token, and reports the outcome through the
 * caller's callback. activeAccount saves the callback with setCallback, registers activateObserver
 * for main-thread async delivery, then hands a two-entry request map to the activate handler. The
 * result arrives later at activateObserver, which unregisters itself and then completes the saved
 * callback with success or the error code. The returned ValueHolderTask wraps the same callback.
 */
package com.galnotra.sdk.account.domestic.impl

import com.galnotra.sdk.account.base.handler.ActivateHandler
import com.galnotra.sdk.account.base.helper.AccountHelper
import com.galnotra.sdk.account.base.observer.ActivateObserver
import com.galnotra.sdk.account.interfaces.account.IActiveAccount
import com.galnotra.sdk.account.interfaces.impl.BaseAccountImpl
import com.galnotra.sdk.base.SDKRuntime
import com.galnotra.sdk.base.handler.HandlerCenter
import com.galnotra.sdk.base.observer.BaseObserver
import com.galnotra.sdk.common.util.LLog
import com.galnotra.sdk.core.async.CallResult
import com.galnotra.sdk.core.async.ResultCallback
import com.galnotra.sdk.core.async.Task
import com.galnotra.sdk.core.async.ValueHolderTask
import org.json.JSONObject

class ActiveAccountImpl: BaseAccountImpl<Unit, Unit>(), IActiveAccount {

    companion object {
        private const val TAG = "ActiveAccountImpl"
    }

    /**
     * With a null callback nothing is sent and the task is returned untouched. Any exception in
     * the try block, such as a failed handler cast, is logged, and this method does not complete
     * the callback.
     */
    override fun activeAccount(callback: ResultCallback<Unit, Unit>?): Task{
        val task = ValueHolderTask(callback)
        callback?.let {
            try {
                setCallback(it)
                // Added for each request, as it removes itself after each result.
                SDKRuntime.getInstance().addObserver(activateObserver, BaseObserver.TYPE_MAIN_THREAD_ASYNC)
                val handler = SDKRuntime.getInstance().getHandler(HandlerCenter.ACTIVATE_ACCOUNT_HANDLER) as ActivateHandler
                val request = mutableMapOf<String, String>()
                request["app_uid"] = AccountHelper.activeAccountAppUid.toString()
                request["app_token"] = AccountHelper.activeAccountAppToken.toString()
                handler.activateAccount(request)
            } catch (e: Exception) {
                LLog.reportTraceLog(TAG, "activeAccount fail $e")
            }
        }
        return task
    }

    /**
     * Created with the instance, so it exists before activeAccount registers it. Both handlers
     * read the callback saved by setCallback.
     */
    private val activateObserver = object : ActivateObserver(){

        override fun onSuccess(request: Map<String, String>, response: JSONObject?) {
            // 首先删除观察者
            SDKRuntime.getInstance().deleteObserver(this)
            callback?.onComplete(CallResult.Success(Unit))
        }

        override fun onFail(errCode: Int, respons: JSONObject?, request: Map<String, String>) {
            SDKRuntime.getInstance().deleteObserver(this)
            LLog.re(TAG, "onFail: $errCode")
            callback?.onComplete(CallResult.Error(errCode, "", Unit))
        }
    }
}
