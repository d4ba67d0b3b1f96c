/*
 * Password operations, each returning a Task: change takes ChangePassParams and reports no data,
 * while set and forgot take PassParams and report a PassResult on success.
 */
package com.galnotra.sdk.account.interfaces.account

import android.app.Activity
import com.galnotra.sdk.account.abroad.bean.ChangePassParams
import com.galnotra.sdk.account.abroad.bean.PassParams
import com.galnotra.sdk.account.abroad.bean.PassResult
import com.galnotra.sdk.core.async.ResultCallback
import com.galnotra.sdk.core.async.Task

interface IPassword {
    fun changePwd(activity: Activity?, params: ChangePassParams?, callback: ResultCallback<Unit, Unit>?): Task

    fun setPwd(activity: Activity?, params: PassParams?, callback: ResultCallback<PassResult, Unit>?): Task

    fun forgetPwd(activity: Activity?, params: PassParams?, callback: ResultCallback<PassResult, Unit>?): Task
}
