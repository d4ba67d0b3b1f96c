/*
 * Exposes the AuthorizationParams of an object that carries a pre-login result.
 */
package com.galnotra.sdk.account.interfaces.bean

interface AuthorizationParamsProvider {
    val authorizationParams: AuthorizationParams
}
