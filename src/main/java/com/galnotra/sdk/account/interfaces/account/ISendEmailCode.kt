/*
 * Requests an email code for an account; the callback carries no result data.
 */
package com.galnotra.sdk.account.interfaces.account

import com.galnotra.sdk.core.async.ResultCallback
import com.galnotra.sdk.core.async.Task

interface ISendEmailCode {
    fun sendEmailCode(account: String?, callback: ResultCallback<Unit, Unit>?): Task
}
