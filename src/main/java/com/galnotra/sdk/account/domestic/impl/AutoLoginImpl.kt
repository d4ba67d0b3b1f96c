/*
 * Auto-login entry point that passes the work to loginAsync with the auto-login auth processor and
 * returns that call's task.
 */
package com.galnotra.sdk.account.domestic.impl

import android.app.Activity
import com.galnotra.sdk.account.base.auth.getAutoLoginAuthProcessor
import com.galnotra.sdk.account.base.auth.loginAsync
import com.galnotra.sdk.account.interfaces.account.ILogin
import com.galnotra.sdk.account.interfaces.bean.AutoLoginParams
import com.galnotra.sdk.account.interfaces.bean.ExtraInfo
import com.galnotra.sdk.account.interfaces.bean.IAccountParams
import com.galnotra.sdk.account.interfaces.impl.BaseAccountImpl
import com.galnotra.sdk.base.model.User
import com.galnotra.sdk.core.async.ResultCallback
import com.galnotra.sdk.core.async.Task

internal class AutoLoginImpl : BaseAccountImpl<User, ExtraInfo>(), ILogin {
    override fun loginOrRegister(
        activity: Activity?,
        params: IAccountParams?,
        callback: ResultCallback<User, ExtraInfo>?
    ): Task {
        // This is a plain cast, so a null params or any type other than AutoLoginParams throws
        // here instead of reaching the callback.
        return loginAsync(activity, params as AutoLoginParams, callback, getAutoLoginAuthProcessor())
    }
}
