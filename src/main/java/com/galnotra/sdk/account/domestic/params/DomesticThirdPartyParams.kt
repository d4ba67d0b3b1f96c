/*
 * Third-party login params: the login type, the pre-login AuthorizationParams, and a mutable
 * session id that starts at 0.
 */
package com.galnotra.sdk.account.domestic.params

import com.galnotra.sdk.account.interfaces.bean.AuthorizationParams
import com.galnotra.sdk.account.interfaces.bean.ThirdPartyAccountParams
import com.galnotra.sdk.common.constant.LoginType

class DomesticThirdPartyParams(
    override val type: LoginType,
    override val authorizationParams: AuthorizationParams,
) : ThirdPartyAccountParams {
    override var sessionId: Int = 0
}
