package com.galnotra.sdk.account.abroad.bean

import com.galnotra.sdk.account.interfaces.bean.IAccountParams
import com.galnotra.sdk.common.constant.LoginType

/**
 * Email and emailed code of the logged-in account, to get a new token.
 */
class AbroadResetAccountParams : IAccountParams {
    var account: String? = null
    var code: String? = null
    override val type: LoginType
        get() = LoginType.TYPE_EMAIL_LOGIN
}
