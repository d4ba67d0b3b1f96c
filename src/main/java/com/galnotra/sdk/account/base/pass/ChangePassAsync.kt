/*
 * Starts a password change on the main coroutine scope and reports the outcome through a result
 * callback. The generic overload checks activity, parameters and callback, then passes the second
 * overload a suspend block that runs the processor with the CHANGE_PASS action. The second
 * overload wraps the callback in a ValueHolderTask and returns that task without waiting for the
 * coroutine. When the coroutine ends, success, a GeneralException or any other failure becomes a
 * CallResult delivered through task.value.
 */
package com.galnotra.sdk.account.base.pass

import android.app.Activity
import com.galnotra.sdk.common.util.LLog
import com.galnotra.sdk.core.async.CallResult
import com.galnotra.sdk.core.async.EmptyTask
import com.galnotra.sdk.core.async.GeneralException
import com.galnotra.sdk.core.async.ResultCallback
import com.galnotra.sdk.core.async.Task
import com.galnotra.sdk.core.async.ValueHolderTask
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

internal fun <P> changePassAsync(
    activity: Activity?,
    changePassParams: P?,
    callback: ResultCallback<Unit, Unit>?,
    processor: PassProcessor<in P>
): Task {
    return if (activity != null && changePassParams != null && callback != null) {
        changePassAsync(callback) {
            processor.proceed(
                PassAction.CHANGE_PASS,
                changePassParams,
                PassContext(activity)
            )
        }
    } else {
        // Reached when any argument is null, so the processor never runs; a null callback means
        // nothing is reported at all.
        callback?.onComplete(
            CallResult.Error(
                40000011,
                "params cannot be null, please check",
                Unit
            )
        )
        EmptyTask
    }
}

internal fun changePassAsync(
    callback: ResultCallback<Unit, Unit>,
    doChange: suspend () -> Unit
): Task {
    val task = ValueHolderTask(callback)
    MainScope().launch {
        kotlin.runCatching {
            doChange()
            // Success is reported only when doChange returns without throwing.
            task.value?.onComplete(CallResult.Success(Unit))
        }.onFailure {
            // A GeneralException keeps its own code and message; any other throwable is logged and
            // mapped to code -1 with its message, or a fallback text when the message is null.
            when (it) {
                is GeneralException -> {
                    task.value?.onComplete(
                        CallResult.Error(
                            it.errCode,
                            it.errMsg,
                            Unit
                        )
                    )
                }

                else -> {
                    LLog.re("Reset", "unknown error", it)
                    task.value?.onComplete(
                        CallResult.Error(
                            -1,
                            it.message ?: "unknown error",
                            Unit
                        )
                    )
                }
            }
        }
    }
    return task
}
