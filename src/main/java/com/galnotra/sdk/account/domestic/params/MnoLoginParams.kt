/*
 * Supplies account parameters for mobile-number login: it wraps the given authorization parameters
 * and always reports its login type as TYPE_MOBILE_LOGIN.
 */
package com.galnotra.sdk.account.domestic.params

import com.galnotra.sdk.account.interfaces.bean.AuthorizationParams
import com.galnotra.sdk.account.interfaces.bean.AuthorizationParamsProvider
import com.galnotra.sdk.account.interfaces.bean.IAccountParams
import com.galnotra.sdk.common.constant.LoginType

internal class MnoLoginParams(
    override val authorizationParams: AuthorizationParams
) : AuthorizationParamsProvider, IAccountParams {
    override val type: LoginType
        get() = LoginType.TYPE_MOBILE_LOGIN
}
