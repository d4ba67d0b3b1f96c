/*
 * Each method pairs its params with the matching processor factory and returns the Task from
 * bindAsync, so the two methods differ only in the processor they pass.
 */
package com.galnotra.sdk.account.abroad.handler

import android.app.Activity
import com.galnotra.sdk.account.abroad.bean.EmailLoginParams
import com.galnotra.sdk.account.abroad.bean.ThirdAbroadParams
import com.galnotra.sdk.account.base.auth.bindAsync
import com.galnotra.sdk.account.base.auth.getEmailAuthProcessor
import com.galnotra.sdk.account.base.auth.getThirdPartyAuthProcessor
import com.galnotra.sdk.core.async.ResultCallback
import com.galnotra.sdk.core.async.Task

/**
 * Binds an email or a third-party account to the logged-in user through the auth chain.
 */
class BindAccountHandler {

    /**
     * The email processor turns EmailLoginParams into request fields through
     * EmailAuthParamsConverter, and a null activity, params or callback is handed to bindAsync as
     * it is.
     */
    fun bindEmail(activity: Activity?, params: EmailLoginParams?, callback: ResultCallback<Unit, Unit>?): Task {
        return bindAsync(activity, params, callback, getEmailAuthProcessor())
    }

    /**
     * ThirdAbroadParams is a ThirdPartyAccountParams, so it fits the shared third-party processor.
     */
    fun bindThirdAccount(activity: Activity?, params: ThirdAbroadParams?, callback: ResultCallback<Unit, Unit>?): Task {
        return bindAsync(activity, params, callback, getThirdPartyAuthProcessor())
    }
}
