/*
 * Binds another credential to the signed-in user. bind checks its arguments and that UserManager
 * has a current user. It then picks an auth processor from the runtime type of params and passes
 * the work to bindAsync. Failures found here go straight to the callback. The returned
 * ValueHolderTask wraps the callback, and the task from bindAsync is not used.
 */
package com.galnotra.sdk.account.domestic.impl

import android.app.Activity
import com.galnotra.sdk.account.base.auth.bindAsync
import com.galnotra.sdk.account.base.auth.MnoAuthProcessor
import com.galnotra.sdk.account.base.auth.getPhoneAuthProcessor
import com.galnotra.sdk.account.base.auth.getThirdPartyAuthProcessor
import com.galnotra.sdk.account.domestic.params.DomesticThirdPartyParams
import com.galnotra.sdk.account.domestic.params.MnoLoginParams
import com.galnotra.sdk.account.domestic.params.PhoneParams
import com.galnotra.sdk.account.interfaces.account.IBind
import com.galnotra.sdk.account.interfaces.bean.IAccountParams
import com.galnotra.sdk.base.SDKRuntime
import com.galnotra.sdk.base.manager.ManagerCenter
import com.galnotra.sdk.base.manager.UserManager
import com.galnotra.sdk.core.async.CallResult
import com.galnotra.sdk.core.async.ResultCallback
import com.galnotra.sdk.core.async.Task
import com.galnotra.sdk.core.async.ValueHolderTask

internal class BindImpl : IBind {
    override fun bind(
        activity: Activity?,
        params: IAccountParams?,
        callback: ResultCallback<Unit, Unit>?
    ): Task {
        val task = ValueHolderTask<Unit, Unit>(callback)
        // Error 40000011 is reported when any argument is null. With a null callback the failure
        // goes unreported and only the task comes back.
        if (activity == null || params == null || callback == null)
            callback?.onComplete(CallResult.Error(40000011, "params cannot be null, please check", Unit))
        else {
            val userManager = SDKRuntime.getInstance().getManager(ManagerCenter.USER_MANAGER) as UserManager
            // Binding needs a signed-in user; without one the result is error 10020013.
            if (userManager.currentUser == null)
                callback.onComplete(CallResult.Error(10020013, "", Unit))
            else when(params) {
                is PhoneParams -> {
                    bindAsync(activity, params, callback, getPhoneAuthProcessor())
                }
                is DomesticThirdPartyParams -> {
                    bindAsync(activity, params, callback, getThirdPartyAuthProcessor())
                }
                is MnoLoginParams -> {
                    bindAsync(activity, params, callback, MnoAuthProcessor)
                }
                else -> {
                    callback.onComplete(CallResult.Error(40000011, "unsupported params type, please check", Unit))
                }
            }
        }
        return task
    }
}
