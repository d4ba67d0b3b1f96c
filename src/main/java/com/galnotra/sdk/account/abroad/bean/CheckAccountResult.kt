package com.galnotra.sdk.account.abroad.bean

/**
 * Whether the email has an account, and whether that account has a password.
 */
class CheckAccountResult(
    val hasUid: Boolean,
    val hasPass: Boolean,
)
