package com.galnotra.sdk.account.interfaces.bean

import com.galnotra.sdk.base.model.User
import com.galnotra.sdk.common.constant.LoginType

/**
 * Auto login of [user], or of the runtime's saved auto-login user when it is null.
 */
abstract class AutoLoginParams : IAccountParams, WithSessionId {
    var user: User? = null
    override var sessionId: Int = 0
    override val type: LoginType
        get() = LoginType.TYPE_AUTO_LOGIN
}
