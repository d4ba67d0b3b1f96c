/*
 * Passes the tag, message and throwable straight to LLog.e, unchanged.
 */
package com.galnotra.sdk.common.util

object LogUtils {
    @JvmStatic
    fun e(tag: String, msg: String?, tr: Throwable?) {
        LLog.e(tag, msg, tr)
    }
}
