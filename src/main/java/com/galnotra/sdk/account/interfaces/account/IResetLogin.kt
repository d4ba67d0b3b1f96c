/*
 * Same callback shape as ILogin: success gives a User and failure an ExtraInfo; resetLogin accepts
 * params of any account type.
 */
package com.galnotra.sdk.account.interfaces.account

import android.app.Activity
import com.galnotra.sdk.account.interfaces.bean.ExtraInfo
import com.galnotra.sdk.account.interfaces.bean.IAccountParams
import com.galnotra.sdk.base.model.User
import com.galnotra.sdk.core.async.ResultCallback
import com.galnotra.sdk.core.async.Task

interface IResetLogin {
    fun resetLogin(activity: Activity?, params: IAccountParams?, callback: ResultCallback<User, ExtraInfo>?): Task
}
