/*
 * Starts a re-authorization for a given login type and reports the outcome only through the
 * supplied callback, while the returned task is handed back at once. authorize checks its
 * arguments, stores the callback and activity on the base class, and then asks getLoginStrategy
 * for a strategy. The strategy is built with a pre-login listener that turns the strategy's
 * outcome into a CallResult. Once a strategy exists, authorize triggers startActionReAuth on it,
 * and the listener later completes the callback.
 */
package com.galnotra.sdk.account.base.impl

import android.app.Activity
import android.util.Log
import com.galnotra.sdk.account.interfaces.account.IAuthorization
import com.galnotra.sdk.account.interfaces.bean.AuthorizationParams
import com.galnotra.sdk.account.interfaces.bean.AuthorizationParamsImpl
import com.galnotra.sdk.account.interfaces.impl.BaseAccountImpl
import com.galnotra.sdk.base.strategy.DependencyManager
import com.galnotra.sdk.base.strategy.login.BaseLoginStrategy
import com.galnotra.sdk.common.constant.LoginType
import com.galnotra.sdk.common.util.LLog
import com.galnotra.sdk.core.async.CallResult
import com.galnotra.sdk.core.async.ResultCallback
import com.galnotra.sdk.core.async.Task
import com.galnotra.sdk.core.async.ValueHolderTask

class AuthorizationImpl : BaseAccountImpl<AuthorizationParams, Unit>(), IAuthorization {
    companion object {
        private const val TAG = "AuthorizationImpl"
    }

    override fun authorize(
        activity: Activity?,
        loginType: LoginType?,
        callback: ResultCallback<AuthorizationParams, Unit>?
    ): Task {
        // The task is created before validation, so the error path and the normal path both return
        // the same handle to the caller.
        val task = ValueHolderTask(callback)
        // Any null argument ends the call with error 40000011. If the callback itself is null,
        // nothing is reported and the caller only gets the task.
        if (activity == null || loginType == null || callback == null) {
            callback?.onComplete(CallResult.Error(40000011, "authorization params error", Unit))
            return task
        }
        // Callback and activity are stored on the base class before the strategy is started.
        setCallback(callback)
        setActivity(activity)
        // When DependencyManager yields no strategy, nothing is started and this method never
        // invokes the callback.
        val loginStrategy: BaseLoginStrategy? = getLoginStrategy(activity, loginType, callback)
        if (loginStrategy != null) {
            loginStrategy.startActionReAuth(0, null)
        }
        return task
    }

    /**
     * The listener captures loginType and this callback, so each call binds its own callback to
     * the strategy it creates.
     */
    fun getLoginStrategy(
        activity: Activity?,
        loginType: LoginType?,
        callback: ResultCallback<AuthorizationParams, Unit>
    ): BaseLoginStrategy? {
        return DependencyManager.getInstance().getLoginStrategy(
            activity,
            loginType,
            object : BaseLoginStrategy.PreLoginListener {
                override fun onSuccess(errCode: Int, loginInfo: MutableMap<String, String>?, loginStrategy: BaseLoginStrategy?) {
                    Log.d(TAG, "onSuccess: $loginType, $loginInfo, $loginStrategy, $callback")
                    // A success needs both loginInfo and a strategy. For example, onSuccess with a
                    // map but a null strategy still ends in error 40000010. The errCode passed to
                    // onSuccess is not used.
                    if (loginInfo != null && loginStrategy != null) {
                        // toMutableMap makes a new map, so later changes to loginInfo do not reach
                        // the returned params.
                        callback.onComplete(
                            CallResult.Success(
                                AuthorizationParamsImpl(
                                    loginInfo.toMutableMap(),
                                    loginStrategy
                                )
                            )
                        )
                    } else {
                        callback.onComplete(
                            CallResult.Error(
                                40000010,
                                "strategy null",
                                Unit
                            )
                        )
                    }
                }

                // The strategy's errCode is forwarded unchanged with an empty message. The info
                // and strategy arguments are ignored.
                override fun onFail(errCode: Int, info: MutableMap<String, String>?, strategy: BaseLoginStrategy?) {
                    Log.d(TAG, "pre login fail: errCode = $errCode")
                    LLog.re(TAG, "pre login onFail: $errCode")
                    callback.onComplete(
                        CallResult.Error(
                            errCode,
                            "",
                            Unit
                        )
                    )
                }
            }
        )
    }
}
