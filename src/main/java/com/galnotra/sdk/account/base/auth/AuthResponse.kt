package com.galnotra.sdk.account.base.auth

/**
 * The result of the auth chain; the user itself is left in UserManager by the handlers.
 */
class AuthResponse
