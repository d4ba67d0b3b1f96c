/*
 * Implements ILogin for third-party login by passing the call to loginAsync with the third-party
 * auth processor.
 */
package com.galnotra.sdk.account.domestic.impl

import android.app.Activity
import com.galnotra.sdk.account.base.auth.getThirdPartyAuthProcessor
import com.galnotra.sdk.account.base.auth.loginAsync
import com.galnotra.sdk.account.domestic.params.DomesticThirdPartyParams
import com.galnotra.sdk.account.interfaces.account.ILogin
import com.galnotra.sdk.account.interfaces.bean.ExtraInfo
import com.galnotra.sdk.account.interfaces.bean.IAccountParams
import com.galnotra.sdk.base.model.User
import com.galnotra.sdk.core.async.ResultCallback
import com.galnotra.sdk.core.async.Task

/**
 * Login with the result of a third-party pre-login.
 */
internal class ThirdPartyLoginImpl : ILogin {
    override fun loginOrRegister(
        activity: Activity?,
        params: IAccountParams?,
        callback: ResultCallback<User, ExtraInfo>?
    ): Task {
        // Params that are not DomesticThirdPartyParams, such as PhoneParams, reach loginAsync as
        // null through the safe cast, as does null itself.
        return loginAsync(activity, params as? DomesticThirdPartyParams, callback, getThirdPartyAuthProcessor())
    }
}
