/*
 * Binds the account described by params; the callback carries no result data.
 */
package com.galnotra.sdk.account.interfaces.account

import android.app.Activity
import com.galnotra.sdk.account.interfaces.bean.IAccountParams
import com.galnotra.sdk.core.async.ResultCallback
import com.galnotra.sdk.core.async.Task

interface IBind {
    fun bind(activity: Activity?, params: IAccountParams?, callback: ResultCallback<Unit, Unit>?): Task
}
