package com.galnotra.sdk.account.abroad.bean

/**
 * Email account, emailed code and the new password.
 */
class PassParams(
    var account: String?,
    var code: String?,
    var pwd: String?,
)
