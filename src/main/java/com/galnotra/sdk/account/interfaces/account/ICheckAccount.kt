/*
 * Checks an account string and reports a CheckAccountResult through the callback.
 */
package com.galnotra.sdk.account.interfaces.account

import com.galnotra.sdk.account.abroad.bean.CheckAccountResult
import com.galnotra.sdk.core.async.ResultCallback
import com.galnotra.sdk.core.async.Task

interface ICheckAccount {
    fun checkAccount(account: String?, callback: ResultCallback<CheckAccountResult, Unit>?): Task
}
