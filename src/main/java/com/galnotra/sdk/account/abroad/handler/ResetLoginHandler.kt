/*
 * Runs the email reset through loginAsync, the same entry point as login, but with the reset
 * processor and RESET_LOGIN, so callServerAuthInterceptor routes it to the reset server step.
 */
package com.galnotra.sdk.account.abroad.handler

import android.app.Activity
import com.galnotra.sdk.account.abroad.bean.AbroadResetAccountParams
import com.galnotra.sdk.account.base.auth.AuthAction
import com.galnotra.sdk.account.base.auth.getEmailResetProcessor
import com.galnotra.sdk.account.base.auth.loginAsync
import com.galnotra.sdk.account.interfaces.bean.ExtraInfo
import com.galnotra.sdk.base.model.User
import com.galnotra.sdk.core.async.ResultCallback
import com.galnotra.sdk.core.async.Task

/**
 * Re-verifies the logged-in email account with a code and gets a new token.
 */
class ResetLoginHandler {

    /**
     * The resulting User and ExtraInfo arrive through the same callback type that emailLogin uses.
     */
    fun resetAccount(activity: Activity?, params: AbroadResetAccountParams?, callback: ResultCallback<User, ExtraInfo>?): Task {
        return loginAsync(activity, params, callback, getEmailResetProcessor(), AuthAction.RESET_LOGIN)
    }
}
