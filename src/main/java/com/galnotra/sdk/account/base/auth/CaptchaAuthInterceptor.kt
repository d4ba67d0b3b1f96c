/*
 * Wraps the rest of the auth chain in a retry loop: each pass calls the downstream chain, and when
 * that fails with a captcha-related GeneralException it shows a captcha on the context's activity
 * and tries again. Before the retry, data carried in the exception's JSONObject extra can
 * overwrite player_id, pass and login_mode, and the captcha ticket and random string are written
 * into the params. The same request object is changed and resent, so later interceptors see the
 * added params. Other errors, or a missing activity, end the loop by throwing.
 */
package com.galnotra.sdk.account.base.auth

import android.app.Activity
import android.widget.Toast
import com.galnotra.sdk.R
import com.galnotra.sdk.account.base.Chain
import com.galnotra.sdk.account.base.Interceptor
import com.galnotra.sdk.base.manager.CaptchaManager
import com.galnotra.sdk.common.widget.CommonToast
import com.galnotra.sdk.core.async.ContinuationOnce
import com.galnotra.sdk.core.async.GeneralException
import org.json.JSONObject
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

/**
 * 验证码认证拦截器
 */
class CaptchaAuthInterceptor : Interceptor<AuthRequest, AuthResponse, AuthContext> {

    override suspend fun intercept(
        request: AuthRequest,
        chain: Chain<AuthRequest, AuthResponse, AuthContext>
    ): AuthResponse {
        // The loop exits only by returning a response or by throwing; a finished captcha always
        // leads to another proceed.
        while (true) {
            try {
                return chain.proceed(request)
            } catch (e: GeneralException) {
                // The activity is checked before the error code, so when it is null every
                // GeneralException from the chain is replaced by 10990107, including non-captcha
                // errors.
                val activity = chain.context.activity ?: throw GeneralException(
                    10990107,
                    "show captcha error, activity is null"
                )

                // 处理验证码错误
                if (!handleCaptchaError(e, activity)) {
                    throw e
                }

                // 使用错误响应中的数据更新请求参数
                updateRequestParamsByResponse(request, e)

                // 显示验证码
                val result = showCaptcha(activity)

                // 注入验证码参数
                request.params["captcha_ticket"] = result.ticket
                // Each round overwrites the same two keys, so only the latest ticket and random
                // string are sent.
                request.params["captcha_randstr"] = result.randStr
            }
        }
    }

    /**
     * 处理验证码错误
     */
    private fun handleCaptchaError(e: GeneralException, activity: Activity): Boolean {
        // Codes 135, 136 and 11028 show a centered toast and then retry; 11027 retries with no
        // message; any other code returns false.
        return when (e.errCode) {
            135, 136, 11028 -> {
                CommonToast.makeCommonText(
                    activity,
                    activity.getString(R.string.lilith_sdk_server_captcha_error),
                    Toast.LENGTH_SHORT
                ).showAtCenter()
                true
            }

            11027 -> true

            else -> false
        }
    }

    /**
     * 使用错误响应中的数据更新请求参数
     */
    private fun updateRequestParamsByResponse(request: AuthRequest, e: GeneralException) {
        // Without a JSONObject extra the params stay unchanged; keys missing from the object are
        // skipped.
        val jsonData = e.extra as? JSONObject ?: return
        jsonData.opt("open_id")?.let {
            request.params["player_id"] = it.toString()
        }
        jsonData.opt("access_token")?.let {
            request.params["pass"] = it.toString()
        }
        // Int.MIN_VALUE marks a login_mode that is absent or not numeric, which is then skipped; a
        // value of "3" parses to 3 and is stored as "3".
        jsonData.optInt("login_mode", Int.MIN_VALUE).takeIf { it != Int.MIN_VALUE }?.let {
            request.params["login_mode"] = it.toString()
        }
    }

    /**
     * 显示验证码并等待结果
     */
    private suspend fun showCaptcha(activity: Activity): CaptchaResult {
        // The coroutine stays suspended until CaptchaManager calls onResult, which is the only
        // callback method given here.
        return suspendCoroutine { cont ->
            val continuation = ContinuationOnce(cont)
            CaptchaManager.getInstance().captcha(activity, object : CaptchaManager.CaptchaCallback {
                override fun onResult(ticket: String, randStr: String) {
                    continuation.resume(CaptchaResult(ticket, randStr))
                }
            })
        }
    }

    /**
     * 验证码结果
     */
    private class CaptchaResult(val ticket: String, val randStr: String)
}
