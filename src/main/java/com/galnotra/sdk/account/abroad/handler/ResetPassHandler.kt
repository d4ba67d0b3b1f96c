/*
 * setPwd and forgetPwd share resetPassAsync and defaultResetPassProcessor and differ only in the
 * PassAction they pass, while changePwd goes through changePassAsync with its own processor. Each
 * method returns the Task from its async call.
 */
package com.galnotra.sdk.account.abroad.handler

import android.app.Activity
import com.galnotra.sdk.account.abroad.bean.ChangePassParams
import com.galnotra.sdk.account.abroad.bean.PassParams
import com.galnotra.sdk.account.abroad.bean.PassResult
import com.galnotra.sdk.account.base.pass.PassAction
import com.galnotra.sdk.account.base.pass.changePassAsync
import com.galnotra.sdk.account.base.pass.defaultChangePassProcessor
import com.galnotra.sdk.account.base.pass.defaultResetPassProcessor
import com.galnotra.sdk.account.base.pass.resetPassAsync
import com.galnotra.sdk.core.async.ResultCallback
import com.galnotra.sdk.core.async.Task

/**
 * Set (logged in), forgotten (by code) and changed (by old password) passwords of an email account.
 */
class ResetPassHandler {

    /**
     * Takes the same PassParams and processor as forgetPwd; SET_PASS alone marks this case.
     */
    fun setPwd(activity: Activity?, params: PassParams?, callback: ResultCallback<PassResult, Unit>?): Task {
        return resetPassAsync(activity, params, PassAction.SET_PASS, callback, defaultResetPassProcessor)
    }

    /**
     * FORGOT_PASS relies on the emailed code in PassParams, and the result is a PassResult with
     * the uid and token.
     */
    fun forgetPwd(activity: Activity?, params: PassParams?, callback: ResultCallback<PassResult, Unit>?): Task {
        return resetPassAsync(activity, params, PassAction.FORGOT_PASS, callback, defaultResetPassProcessor)
    }

    /**
     * The callback reports only success or failure, so its result type is Unit rather than the
     * PassResult of the other two methods.
     */
    fun changePwd(activity: Activity?, params: ChangePassParams?, callback: ResultCallback<Unit, Unit>?): Task {
        return changePassAsync(activity, params, callback, defaultChangePassProcessor)
    }
}
