/*
 * Both methods return loginAsync's Task and differ only in the processor. emailLogin converts its
 * params with EmailAuthParamsConverter and thirdLogin with ThirdPartyAuthParamsConverter, and both
 * then run DefaultAuthInterceptors.
 */
package com.galnotra.sdk.account.abroad.handler

import android.app.Activity
import com.galnotra.sdk.account.abroad.bean.EmailLoginParams
import com.galnotra.sdk.account.abroad.bean.ThirdAbroadParams
import com.galnotra.sdk.account.base.auth.getEmailAuthProcessor
import com.galnotra.sdk.account.base.auth.getThirdPartyAuthProcessor
import com.galnotra.sdk.account.base.auth.loginAsync
import com.galnotra.sdk.account.interfaces.bean.ExtraInfo
import com.galnotra.sdk.base.model.User
import com.galnotra.sdk.core.async.ResultCallback
import com.galnotra.sdk.core.async.Task

/**
 * Email and third-party login (or register) through the auth chain.
 */
class LoginAccountHandler {

    /**
     * No action argument is passed here, unlike resetAccount, which passes RESET_LOGIN.
     */
    fun emailLogin(activity: Activity?, params: EmailLoginParams?, callback: ResultCallback<User, ExtraInfo>?): Task {
        return loginAsync(activity, params, callback, getEmailAuthProcessor())
    }

    /**
     * A new processor is built on every call, because the factory caches nothing.
     */
    fun thirdLogin(activity: Activity?, params: ThirdAbroadParams?, callback: ResultCallback<User, ExtraInfo>?): Task {
        return loginAsync(activity, params, callback, getThirdPartyAuthProcessor())
    }
}
