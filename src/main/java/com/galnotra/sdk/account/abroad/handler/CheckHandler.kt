/*
 * Checks an account string with the server and reports two flags, whether it has an app uid and
 * whether it has a password, through a callback. checkAccount validates the account locally,
 * stores the callback, registers the observer with SDKRuntime for main-thread async delivery and
 * then asks the shared CheckAccountHandler to send the request. The observer takes the reply,
 * removes itself from SDKRuntime and completes the stored callback with either a
 * CheckAccountResult or an error.
 */
package com.galnotra.sdk.account.abroad.handler

import com.galnotra.sdk.account.abroad.bean.CheckAccountResult
import com.galnotra.sdk.account.base.handler.CheckAccountHandler
import com.galnotra.sdk.account.base.observer.CheckAccountObserver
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

class CheckHandler : BaseAccountImpl<CheckAccountResult, Unit>() {

    /**
     * A single observer instance is reused by every call; it is added in checkAccount and removes
     * itself on its first success or failure, so each registration yields at most one result.
     */
    private val mCheckObserver: CheckAccountObserver = object : CheckAccountObserver() {
        override fun checkSuccess(cmd: Int, errCode: Int, requestAttr: Map<String, String>, response: JSONObject?) {
            try {
                // Deregistering first means a later check broadcast does not reach this handler
                // again unless checkAccount registers it anew.
                SDKRuntime.getInstance().deleteObserver(this)
                if (response == null) {
                    LLog.re(TAG, "response is null")
                    callback?.onComplete(CallResult.Error(errCode, "", Unit))
                    return
                }
                LLog.reportTraceDebugLog(TAG, response.toString())
                // A missing key counts as false, so a response of {"has_pass":true} produces
                // CheckAccountResult(false, true).
                val hasAppUid = if (response.has("has_app_uid")) response.getBoolean("has_app_uid") else false
                val hasPass = if (response.has("has_pass")) response.getBoolean("has_pass") else false
                callback?.onComplete(CallResult.Success(CheckAccountResult(hasAppUid, hasPass)))
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        override fun checkFail(cmd: Int, errCode: Int, requestAttr: Map<String, String>, response: JSONObject?) {
            try {
                LLog.reportTraceDebugLog(TAG, "errCode = $errCode")
                SDKRuntime.getInstance().deleteObserver(this)
                // Error code 903 is reported as a success with both flags false, and every other
                // code goes to the caller as CallResult.Error with that code.
                if (errCode == 903) {
                    callback?.onComplete(CallResult.Success(CheckAccountResult(false, false)))
                } else {
                    callback?.onComplete(CallResult.Error(errCode, "", Unit))
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    companion object {
        private const val TAG = "CheckHandler"
    }

    /**
     * Returns straight away with a ValueHolderTask wrapping the callback, and the result arrives
     * later through the observer; with a null callback nothing is registered or sent.
     */
    fun checkAccount(account: String?, callback: ResultCallback<CheckAccountResult, Unit>?): Task {
        val task = ValueHolderTask(callback)
        callback?.run {
            // Stores the callback where the observer's callback property reads it when the reply
            // comes.
            this@CheckHandler.setCallback(callback)
            // A null or blank account, or one without "@", fails at once with 40000006 and no
            // request is sent; for example "user.name" fails and "a@b" goes on.
            if (account.isNullOrBlank() || !account.contains("@")) {
                callback.onComplete(CallResult.Error(40000006, "", Unit))
                return@run
            }
            // The observer is added before the request is sent, so it is already listening when
            // the reply is delivered.
            SDKRuntime.getInstance().addObserver(mCheckObserver, BaseObserver.TYPE_MAIN_THREAD_ASYNC)
            val checkAccountHandler = SDKRuntime.getInstance().getHandler(HandlerCenter.CHECK_ACCOUNT_HANDLER) as CheckAccountHandler
            checkAccountHandler.checkAccount(account, 0)
        }
        return task
    }
}
