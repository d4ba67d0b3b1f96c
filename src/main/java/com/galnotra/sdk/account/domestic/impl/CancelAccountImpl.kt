/*
 * Submits an account deletion request after checking the given name and ID number. cancelAccount
 * saves the callback, validates the name and then the ID, and reports the first failure directly.
 * Only when both pass does it register deleteAccountObserver and call the delete handler with the
 * current user's uid and token. The observer unregisters itself on either outcome and completes
 * the saved callback. A null callback makes the call do nothing but return the task.
 */
package com.galnotra.sdk.account.domestic.impl

import com.galnotra.sdk.account.base.handler.DLAccountHandler
import com.galnotra.sdk.account.base.observer.DeleteAccountObserver
import com.galnotra.sdk.account.interfaces.account.ICancelAccount
import com.galnotra.sdk.account.interfaces.impl.BaseAccountImpl
import com.galnotra.sdk.base.SDKRuntime
import com.galnotra.sdk.base.handler.HandlerCenter
import com.galnotra.sdk.base.manager.ManagerCenter
import com.galnotra.sdk.base.manager.UserManager
import com.galnotra.sdk.base.model.User
import com.galnotra.sdk.base.observer.BaseObserver
import com.galnotra.sdk.common.util.CommonWidgetUtils
import com.galnotra.sdk.common.util.LLog
import com.galnotra.sdk.core.async.CallResult
import com.galnotra.sdk.core.async.ResultCallback
import com.galnotra.sdk.core.async.Task
import com.galnotra.sdk.core.async.ValueHolderTask
import org.json.JSONObject

class CancelAccountImpl: BaseAccountImpl<Unit, Unit>(), ICancelAccount {

    companion object {
        private const val TAG = "CancelAccountImpl"
    }

    override fun cancelAccount(
        name: String?,
        id: String?,
        callback: ResultCallback<Unit, Unit>?
    ): Task {
        val task = ValueHolderTask<Unit, Unit>(callback)
        callback?.let {
            // Saved before validation so the observer's handlers can reach it later.
            setCallback(it)
            if (!CommonWidgetUtils.checkNameValid(name))
                // The name is checked first, so input with both fields invalid yields 40000001
                // (invalid name) rather than 40000002 (invalid ID card).
                it.onComplete(CallResult.Error(40000001, "姓名不合法,请提交真实信息", Unit))
            else if (!CommonWidgetUtils.checkIDNumberValid(id))
                it.onComplete(CallResult.Error(40000002, "身份证不合法,请提交真实信息", Unit))
            else {
                SDKRuntime.getInstance().addObserver(deleteAccountObserver, BaseObserver.TYPE_MAIN_THREAD_ASYNC)
                val userManager = SDKRuntime.getInstance().getManager(ManagerCenter.USER_MANAGER) as UserManager
                val user: User? = userManager.currentUser
                val handler = SDKRuntime.getInstance().getHandler(HandlerCenter.DEL_ACC_HANDLER) as DLAccountHandler
                // No current user is required here. With none, user?.appUid.toString() yields the
                // text "null" and the token argument is null.
                handler.dlAccount(name, id, user?.appUid.toString(), user?.appToken)
            }
        }
        return task
    }

    private val deleteAccountObserver = object : DeleteAccountObserver(){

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
