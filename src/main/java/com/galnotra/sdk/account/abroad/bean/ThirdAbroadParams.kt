/*
 * Third-party login or bind parameters whose login type and authorization are fixed at
 * construction.
 */
package com.galnotra.sdk.account.abroad.bean

import com.galnotra.sdk.account.interfaces.bean.AuthorizationParams
import com.galnotra.sdk.account.interfaces.bean.ThirdPartyAccountParams
import com.galnotra.sdk.common.constant.LoginType

class ThirdAbroadParams(
    override val type: LoginType,
    override val authorizationParams: AuthorizationParams,
) : ThirdPartyAccountParams {
    /**
     * The session id stays writable and is 0 until a caller sets it.
     */
    override var sessionId: Int = 0
}
