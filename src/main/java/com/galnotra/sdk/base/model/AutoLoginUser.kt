package com.galnotra.sdk.base.model

import com.galnotra.sdk.common.constant.LoginType

/**
 * A saved account of the account picker, stored as JSON by AutoLoginUtil. Two entries are the same
 * account when their appUid is equal (the set of saved users relies on it).
 */
class AutoLoginUser(
    var appUid: Long,
    var appToken: String?,
    var loginType: LoginType,
    var name: String?,
    var lastLoginTime: Long
) {
    fun isEmpty(): Boolean = appUid <= 0 || appToken.isNullOrEmpty()

    override fun equals(other: Any?): Boolean = other is AutoLoginUser && other.appUid == appUid

    override fun hashCode(): Int = appUid.hashCode()
}
