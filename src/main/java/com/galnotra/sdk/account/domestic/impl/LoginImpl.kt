/*
 * Implements ILogin for phone and SMS code login by passing the call to loginAsync with the phone
 * auth processor.
 */
package com.galnotra.sdk.account.domestic.impl

import android.app.Activity
import com.galnotra.sdk.account.base.auth.getPhoneAuthProcessor
import com.galnotra.sdk.account.base.auth.loginAsync
import com.galnotra.sdk.account.domestic.params.PhoneParams
import com.galnotra.sdk.account.interfaces.account.ILogin
import com.galnotra.sdk.account.interfaces.bean.ExtraInfo
import com.galnotra.sdk.account.interfaces.bean.IAccountParams
import com.galnotra.sdk.base.model.User
import com.galnotra.sdk.core.async.ResultCallback
import com.galnotra.sdk.core.async.Task

/**
 * Phone number and SMS code login.
 */
internal class LoginImpl : ILogin {
    override fun loginOrRegister(
        activity: Activity?,
        params: IAccountParams?,
        callback: ResultCallback<User, ExtraInfo>?
    ): Task {
        // The safe cast turns null, or params of any type other than PhoneParams, into null before
        // loginAsync receives them.
        return loginAsync(activity, params as? PhoneParams, callback, getPhoneAuthProcessor())
    }
}
