/*
 * Logs in again for an existing session using phone or third-party credentials. resetLogin first
 * requires a current user in UserManager. It then chooses the reset processor that matches the
 * params type and runs loginAsync with AuthAction.RESET_LOGIN. The returned ValueHolderTask wraps
 * the callback, and the task from loginAsync is dropped.
 */
package com.galnotra.sdk.account.domestic.impl

import android.app.Activity
import com.galnotra.sdk.account.base.auth.AuthAction
import com.galnotra.sdk.account.base.auth.getPhoneResetProcessor
import com.galnotra.sdk.account.base.auth.getThirdPartyResetProcessor
import com.galnotra.sdk.account.base.auth.loginAsync
import com.galnotra.sdk.account.domestic.params.DomesticThirdPartyParams
import com.galnotra.sdk.account.domestic.params.PhoneParams
import com.galnotra.sdk.account.interfaces.account.IResetLogin
import com.galnotra.sdk.account.interfaces.bean.ExtraInfo
import com.galnotra.sdk.account.interfaces.bean.IAccountParams
import com.galnotra.sdk.account.interfaces.impl.BaseAccountImpl
import com.galnotra.sdk.base.SDKRuntime
import com.galnotra.sdk.base.manager.ManagerCenter
import com.galnotra.sdk.base.manager.UserManager
import com.galnotra.sdk.base.model.User
import com.galnotra.sdk.core.async.CallResult
import com.galnotra.sdk.core.async.ResultCallback
import com.galnotra.sdk.core.async.Task
import com.galnotra.sdk.core.async.ValueHolderTask

internal class ResetLoginImpl : BaseAccountImpl<User, ExtraInfo>(), IResetLogin {
    override fun resetLogin(
        activity: Activity?,
        params: IAccountParams?,
        callback: ResultCallback<User, ExtraInfo>?
    ): Task {
        val task = ValueHolderTask<User, ExtraInfo>(callback)
        val userManager = SDKRuntime.getInstance().getManager(ManagerCenter.USER_MANAGER) as UserManager
        // Without a signed-in user the callback gets error 10020013 with a null extra value, and
        // no login is attempted.
        if (userManager.currentUser == null)
            callback?.onComplete(CallResult.Error(10020013, "", null))
        else if (params is PhoneParams)
            loginAsync(activity, params, callback, getPhoneResetProcessor(), AuthAction.RESET_LOGIN)
        else if (params is DomesticThirdPartyParams)
            loginAsync(activity, params, callback, getThirdPartyResetProcessor(), AuthAction.RESET_LOGIN)
        return task
    }
}
