/*
 * Starts a login on the main coroutine scope and reports the outcome to a ResultCallback held by
 * the returned Task. The generic overload rejects null arguments at once; otherwise it builds an
 * AuthContext from the params' login strategy and runs the processor. The second overload runs any
 * suspend login block. It counts the login as successful only if the user manager then holds a
 * current user.
 */
package com.galnotra.sdk.account.base.auth

import android.app.Activity
import com.galnotra.sdk.account.interfaces.bean.ExtraInfo
import com.galnotra.sdk.account.interfaces.bean.IAccountParams
import com.galnotra.sdk.account.interfaces.bean.loginStrategy
import com.galnotra.sdk.base.SDKRuntime
import com.galnotra.sdk.base.manager.ManagerCenter
import com.galnotra.sdk.base.manager.UserManager
import com.galnotra.sdk.base.model.User
import com.galnotra.sdk.common.util.LLog
import com.galnotra.sdk.core.async.CallResult
import com.galnotra.sdk.core.async.EmptyTask
import com.galnotra.sdk.core.async.GeneralException
import com.galnotra.sdk.core.async.ResultCallback
import com.galnotra.sdk.core.async.Task
import com.galnotra.sdk.core.async.ValueHolderTask
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

fun <P : IAccountParams> loginAsync(
    activity: Activity?,
    params: P?,
    callback: ResultCallback<User, ExtraInfo>?,
    processor: AuthProcessor<in P>,
    action: AuthAction = AuthAction.LOGIN,
): Task {
    // A null activity, params or callback completes the callback (if present) with 40000011
    // synchronously and returns EmptyTask, so no coroutine is launched.
    return if (activity == null || params == null || callback == null) {
        callback?.onComplete(CallResult.Error(40000011, "params cannot be null, please check", null))
        EmptyTask
    } else {
        loginAsync(callback) {
            val authContext = AuthContext(activity, params.loginStrategy)
            processor.auth(action, params, authContext)
        }
    }
}

/**
 * suspend 方法做登录
 * @param callback 登录过程和结果回调
 * @param doLogin 登录方法
 */
fun loginAsync(
    callback: ResultCallback<User, ExtraInfo>,
    doLogin: suspend () -> Unit,
): Task {
    // Every completion below goes through task.value. If that is null when the login finishes, no
    // result is delivered.
    val task = ValueHolderTask(callback)
    // The function returns the task right away, and the block runs later on the main scope.
    MainScope().launch {
        try {
            doLogin()
            // 登录成功，获取用户信息，如果没有获取到，视为登录没有成功
            val currentUser = SDKRuntime.getInstance().getManager(ManagerCenter.USER_MANAGER).let { manager ->
                (manager as UserManager).currentUser
            }
            if (currentUser == null) {
                task.value?.onComplete(CallResult.Error(40000009, "", null))
            } else {
                task.value?.onComplete(CallResult.Success(currentUser))
            }
        } catch (e: GeneralException) {
            task.value?.onComplete(
                CallResult.Error(
                    e.errCode,
                    e.errMsg,
                    e.extra as? ExtraInfo
                )
            )
        } catch (t: Throwable) {
            LLog.re("Login", "unknown error", t)
            task.value?.onComplete(CallResult.Error(-1, t.message ?: "unknown error", null))
        }
    }
    return task
}
