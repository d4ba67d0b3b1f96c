package com.galnotra.sdk.account.base.auth

import com.galnotra.sdk.common.constant.LoginType

/**
 * The request that runs through the auth chain. Interceptors add to params in place.
 */
class AuthRequest(
    val action: AuthAction,
    val params: MutableMap<String, String>,
    val loginType: LoginType,
)
