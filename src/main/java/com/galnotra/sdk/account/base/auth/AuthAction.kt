/*
 * Selects which server step callServerAuthInterceptor sends an auth request to.
 */
package com.galnotra.sdk.account.base.auth

enum class AuthAction {
    LOGIN,
    BIND,
    RESET_LOGIN,
}
