package com.galnotra.sdk.account.interfaces.bean

import com.galnotra.sdk.base.strategy.login.BaseLoginStrategy

/**
 * The pre-login fields together with the strategy that made them, which later supplies its
 * extraInfo to the login or bind.
 */
class AuthorizationParamsImpl(
    override val info: MutableMap<String, String>,
    val strategy: BaseLoginStrategy,
) : AuthorizationParams
