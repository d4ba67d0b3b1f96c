/*
 * Runs a bind as a coroutine on the main scope and reports the outcome through a
 * ResultCallback<Unit, Unit>. The typed form checks its inputs and hands AuthProcessor a BIND
 * action with a new AuthContext. The inner form runs any suspend block and turns its success or
 * exception into a CallResult.
 */
package com.galnotra.sdk.account.base.auth

import android.app.Activity
import com.galnotra.sdk.account.interfaces.bean.IAccountParams
import com.galnotra.sdk.account.interfaces.bean.loginStrategy
import com.galnotra.sdk.common.util.LLog
import com.galnotra.sdk.core.async.CallResult
import com.galnotra.sdk.core.async.EmptyTask
import com.galnotra.sdk.core.async.GeneralException
import com.galnotra.sdk.core.async.ResultCallback
import com.galnotra.sdk.core.async.Task
import com.galnotra.sdk.core.async.ValueHolderTask
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

internal fun <P : IAccountParams> bindAsync(
    activity: Activity?,
    params: P?,
    callback: ResultCallback<Unit, Unit>?,
    processor: AuthProcessor<in P>
): Task {
    // If the activity, params or callback is null, the call returns EmptyTask; the 40000011 error
    // reaches the caller only when the callback itself is non-null.
    if (activity == null || params == null || callback == null) {
        callback?.onComplete(CallResult.Error(40000011, "params cannot be null, please check", Unit))
        return EmptyTask
    }
    return bindAsync(
        callback = callback
    ) {
        processor.auth(
            AuthAction.BIND, params,
            AuthContext(activity, loginStrategy = params.loginStrategy)
        )
    }
}

internal fun bindAsync(
    callback: ResultCallback<Unit, Unit>,
    doBind: suspend () -> Unit
): Task {
    // Completion reads the callback back from task.value, and if that is null at that point no
    // result is delivered.
    val task = ValueHolderTask(callback)
    // Each call creates a new MainScope, and launch returns at once, so the task goes back to the
    // caller before doBind finishes.
    MainScope().launch {
        try {
            doBind()
            task.value?.onComplete(CallResult.Success(Unit))
        } catch (e: GeneralException) {
            task.value?.onComplete(CallResult.Error(e.errCode, e.errMsg, Unit))
        } catch (e: Throwable) {
            LLog.re("Login", "unknown error", e)
            task.value?.onComplete(CallResult.Error(-1, e.message ?: "unknown error", Unit))
        }
    }
    return task
}
