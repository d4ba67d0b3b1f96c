/*
 * Cancels an account given by name and id; the callback carries no data.
 */
package com.galnotra.sdk.account.interfaces.account

import com.galnotra.sdk.core.async.ResultCallback
import com.galnotra.sdk.core.async.Task

interface ICancelAccount {
    fun cancelAccount(name: String?, id: String?, callback: ResultCallback<Unit, Unit>?): Task
}
