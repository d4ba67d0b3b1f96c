/*
 * Holds the account, old password and new password for changePwd.
 */
package com.galnotra.sdk.account.abroad.bean

class ChangePassParams(
    var account: String?,
    var oldPwd: String?,
    var newPwd: String?,
)
