/*
 * Runs a password-reset flow in a coroutine on MainScope and reports the outcome through a
 * ResultCallback held by the returned Task. The generic overload checks its inputs and passes the
 * processor call to the second overload. The second overload runs the suspend block, then reads
 * the current user from the SDK's UserManager to build the PassResult. A GeneralException keeps
 * its own code and message, and any other throwable is logged and reported as -1.
 */
package com.galnotra.sdk.account.base.pass

import android.app.Activity
import com.galnotra.sdk.account.abroad.bean.PassResult
import com.galnotra.sdk.base.SDKRuntime
import com.galnotra.sdk.base.manager.ManagerCenter
import com.galnotra.sdk.base.manager.UserManager
import com.galnotra.sdk.common.util.LLog
import com.galnotra.sdk.core.async.CallResult
import com.galnotra.sdk.core.async.EmptyTask
import com.galnotra.sdk.core.async.GeneralException
import com.galnotra.sdk.core.async.ResultCallback
import com.galnotra.sdk.core.async.Task
import com.galnotra.sdk.core.async.ValueHolderTask
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

fun <P> resetPassAsync(activity: Activity?, resetPassParams: P?, action: PassAction, callback: ResultCallback<PassResult, Unit>?,
                       processor: PassProcessor<in P>): Task {
    // Any null argument ends the call here with error 40000011 and EmptyTask. The callback is
    // notified only if it is non-null.
    if (activity == null || resetPassParams == null || callback == null) {
        callback?.onComplete(CallResult.Error(40000011, "params cannot be null, please check", Unit))
        return EmptyTask
    }
    return resetPassAsync(callback) {
        processor.proceed(action, resetPassParams, PassContext(activity))
    }
}

fun resetPassAsync(callback: ResultCallback<PassResult, Unit>, doReset: suspend () -> Unit): Task {
    val holder = ValueHolderTask(callback)
    MainScope().launch {
        try {
            doReset()
            val user = (SDKRuntime.getInstance().getManager(ManagerCenter.USER_MANAGER) as UserManager).currentUser
            // The callback is taken from the holder when the work finishes, so when holder.value
            // is null nothing is reported.
            holder.value?.run {
                if (user != null) {
                    onComplete(CallResult.Success(PassResult(user.appUid, user.appToken)))
                }else{
                    // A reset that finishes with no current user is reported as error 40000009
                    // with an empty message.
                    onComplete(CallResult.Error(40000009, "", Unit))
                }
            }
        }catch (e: GeneralException){
            holder.value?.run {
                onComplete(CallResult.Error(e.errCode, e.errMsg, Unit))
            }
        }catch (e: Throwable) {
            LLog.re("Reset", "unknown error", e)
            holder.value?.run {
                onComplete(CallResult.Error(-1, e.message ?: "unknown error", Unit))
            }
        }

    }
    return holder
}
