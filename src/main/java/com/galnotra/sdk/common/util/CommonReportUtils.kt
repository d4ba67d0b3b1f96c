/*
 * Each public method builds a string map and passes it to upload, which sends it under module
 * "account" and turns a failed upload into a warning rather than an exception.
 */
package com.galnotra.sdk.common.util

import com.galnotra.sdk.common.constant.LoginType
import java.util.concurrent.atomic.AtomicInteger

/**
 * Logs of the account screens' sessions and of each login, sent through LLog's log service.
 */
object CommonReportUtils {
    private const val MODULE = "account"
    /**
     * Seeded from epoch seconds modulo 100000, so the first id falls between 1 and 100000;
     * incrementAndGet keeps ids distinct across threads.
     */
    private val sessionIds = AtomicInteger((System.currentTimeMillis() / 1000 % 100000).toInt())

    @JvmStatic
    fun getNewSessionId(): Int = sessionIds.incrementAndGet()

    @JvmStatic
    fun sendSessionEndLog(sessionId: Int, errCode: Int) {
        upload("session_end", hashMapOf("session_id" to sessionId.toString(), "err_code" to errCode.toString()))
    }

    @JvmStatic
    fun sendLoginRequestLog(params: Map<String, String>?) {
        // A null map is sent as an empty one.
        upload("login_request", HashMap(params ?: emptyMap()))
    }

    @JvmStatic
    fun sendLoginResultLog(sessionId: Int, loginType: Int, errCode: Int) {
        upload(
            "login_result",
            hashMapOf("session_id" to sessionId.toString(), "type" to loginType.toString(), "err_code" to errCode.toString()),
        )
    }

    @JvmStatic
    fun sendUnexpectedLoginType(loginType: LoginType?) {
        // A null type is logged as -1.
        upload("unexpected_login_type", hashMapOf("type" to (loginType?.loginType ?: -1).toString()))
    }

    private fun upload(event: String, params: HashMap<String, String>) {
        try {
            LLog.uploadLogWithParams(event, MODULE, params, false)
        } catch (e: Exception) {
            LLog.w(event, "upload failed: $e")
        }
    }
}
