/*
 * Result of an account info query: success flag, code and optional AccountInfo.
 */
package com.galnotra.sdk.base.account

interface AccountInfoCallback {
    fun onResult(success: Boolean, code: Int, accountInfo: AccountInfo?)
}
