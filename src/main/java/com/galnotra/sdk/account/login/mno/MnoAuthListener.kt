/*
 * Receives auth page events: whether the page opened, and either a token on success, a failure or
 * a cancellation.
 */
package com.galnotra.sdk.account.login.mno

internal interface MnoAuthListener {

    /**
     * 拉起授权页
     */
    fun onLaunchAuthPage(success: Boolean)

    fun onAuthSuccess(token: String) // 授权成功

    fun onAuthFailed()  // 授权失败

    fun onAuthCanceled()
}
