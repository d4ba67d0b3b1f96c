package com.galnotra.sdk.account.interfaces.bean

import com.galnotra.sdk.common.constant.LoginType

/**
 * Extra data of a failed login: the login type that failed, or extra values such as "endTime" of
 * an account being cancelled.
 */
class ExtraInfo private constructor(
    val loginType: LoginType?,
    val extra: Map<String, Any?>,
) {
    constructor(loginType: LoginType?) : this(loginType, emptyMap())

    constructor(extra: Map<String, Any?>) : this(null, extra)
}
