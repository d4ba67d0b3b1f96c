/*
 * Phone login params whose login type is always TYPE_MOBILE_LOGIN; the session id from
 * WithSessionId starts at 0 and may be reassigned.
 */
package com.galnotra.sdk.account.domestic.params

import com.galnotra.sdk.account.interfaces.bean.IAccountParams
import com.galnotra.sdk.account.interfaces.bean.WithSessionId
import com.galnotra.sdk.common.constant.LoginType

/**
 * Phone number and the SMS code sent to it.
 */
class PhoneParams(
    var phoneNum: String? = null,
    var verificationCode: String = "",
) : IAccountParams, WithSessionId {
    override var sessionId: Int = 0
    override val type: LoginType
        get() = LoginType.TYPE_MOBILE_LOGIN
}
