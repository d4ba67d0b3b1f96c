package com.galnotra.sdk.account.abroad.bean

import com.galnotra.sdk.account.interfaces.bean.IAccountParams
import com.galnotra.sdk.account.interfaces.bean.WithSessionId
import com.galnotra.sdk.common.constant.LoginType

/**
 * Email account: logs in with password, or with the emailed code (which also registers).
 */
class EmailLoginParams : IAccountParams, WithSessionId {
    var account: String? = null
    var code: String? = null
    var password: String? = null
    var isSubscribe: Boolean = false
    override var sessionId: Int = 0
    override val type: LoginType
        get() = LoginType.TYPE_EMAIL_LOGIN
}
