/*
 * Login entry point for MnoLoginParams that passes the work to loginAsync with the
 * MnoAuthProcessor object.
 */
package com.galnotra.sdk.account.domestic.impl

import android.app.Activity
import com.galnotra.sdk.account.base.auth.MnoAuthProcessor
import com.galnotra.sdk.account.base.auth.loginAsync
import com.galnotra.sdk.account.domestic.params.MnoLoginParams
import com.galnotra.sdk.account.interfaces.account.ILogin
import com.galnotra.sdk.account.interfaces.bean.ExtraInfo
import com.galnotra.sdk.account.interfaces.bean.IAccountParams
import com.galnotra.sdk.base.model.User
import com.galnotra.sdk.core.async.ResultCallback
import com.galnotra.sdk.core.async.Task

internal class MnoLoginImpl : ILogin {
    override fun loginOrRegister(
        activity: Activity?,
        params: IAccountParams?,
        callback: ResultCallback<User, ExtraInfo>?
    ): Task {
        // The as? cast turns a null params or any other params type into null rather than
        // throwing. loginAsync decides what happens next.
        return loginAsync(activity, params as? MnoLoginParams, callback, MnoAuthProcessor)
    }
}
