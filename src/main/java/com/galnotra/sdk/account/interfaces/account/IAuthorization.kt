/*
 * Runs a third-party pre-login for a login type; on success the callback receives the
 * AuthorizationParams that a later login or bind sends.
 */
package com.galnotra.sdk.account.interfaces.account

import android.app.Activity
import com.galnotra.sdk.account.interfaces.bean.AuthorizationParams
import com.galnotra.sdk.common.constant.LoginType
import com.galnotra.sdk.core.async.ResultCallback
import com.galnotra.sdk.core.async.Task

interface IAuthorization {
    fun authorize(activity: Activity?, loginType: LoginType?, callback: ResultCallback<AuthorizationParams, Unit>?): Task
}
