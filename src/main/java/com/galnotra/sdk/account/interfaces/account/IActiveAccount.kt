/*
 * Account activation call; its callback carries no data either way.
 */
package com.galnotra.sdk.account.interfaces.account

import com.galnotra.sdk.core.async.ResultCallback
import com.galnotra.sdk.core.async.Task

interface IActiveAccount {
    fun activeAccount(callback: ResultCallback<Unit, Unit>?): Task
}
