/*
 * Forwards mini-program requests to a proxy that is created by reflection on first use; when that
 * class cannot be loaded, the proxy is null and requests are dropped without a callback.
 */
package com.galnotra.sdk.gamekit.miniprogram

import com.galnotra.sdk.base.strategy.minipro.MiniProReq
import com.galnotra.sdk.base.strategy.minipro.MiniProgramBaseProxy
import com.galnotra.sdk.base.strategy.minipro.MiniProgramCallback
import com.galnotra.sdk.common.util.LLog

object MiniProgramManager {

    private val TAG = "MiniProgramManager"

    /**
     * Kotlin's lazy runs miniProInstance once, so a null result is kept and loading is not tried
     * again.
     */
    private val miniProxy by lazy { miniProInstance() }

    fun startMiniProgram(req: MiniProReq, callback: MiniProgramCallback) {
        miniProxy?.startMiniProgram(req, callback)
    }

    internal fun miniProInstance(): MiniProgramBaseProxy? {
        return try {
            Class.forName("com.galnotra.sdk.base.strategy.login.wechat.WXMiniProgramProxy").newInstance() as MiniProgramBaseProxy
        } catch (e: Exception) {
            LLog.w(TAG, "wx mini program proxy is NULL, $e")
            null
        }
    }
}
