package com.galnotra.sdk.account.interfaces.bean

/**
 * What a third-party pre-login returned: the fields to send to the server.
 */
interface AuthorizationParams {
    val info: Map<String, String?>
}
