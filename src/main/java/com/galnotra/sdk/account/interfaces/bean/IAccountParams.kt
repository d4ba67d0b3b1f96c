package com.galnotra.sdk.account.interfaces.bean

import com.galnotra.sdk.common.constant.LoginType

/**
 * Params of an account call; the runtime type picks the flow and type the login type sent.
 */
interface IAccountParams {
    val type: LoginType
}
