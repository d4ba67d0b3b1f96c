/*
 * Wraps the rest of the password chain. When proceeding fails with a captcha-related
 * GeneralException, it shows a captcha on the context's activity, writes the captcha result into
 * the request parameters, and tries again. Other errors are rethrown unchanged.
 */
package com.galnotra.sdk.account.base.pass

import android.app.Activity
import com.galnotra.sdk.R
import com.galnotra.sdk.account.base.Chain
import com.galnotra.sdk.account.base.Interceptor
import com.galnotra.sdk.base.manager.CaptchaManager
import com.galnotra.sdk.common.widget.CommonToast
import com.galnotra.sdk.core.async.ContinuationOnce
import com.galnotra.sdk.core.async.GeneralException
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

class CaptchaInterceptor : Interceptor<PassRequest, PassResponse, PassContext> {
    override suspend fun intercept(
        request: PassRequest,
        chain: Chain<PassRequest, PassResponse, PassContext>
    ): PassResponse {
        // Retry the request with the captcha result until it no longer fails with a captcha error
        while (true) {
            try {
                return chain.proceed(request)
            } catch (e: GeneralException) {
                // The activity is checked before the error code, so any failure, captcha-related
                // or not, becomes error 10990107 when the activity is null.
                val activity = chain.context.activity ?: throw GeneralException(10990107, "show captcha error, activity is null")
                if (!handleCaptchaError(e, activity)) {
                    throw e
                }
                val result = showCaptcha(activity)
                // Writing into the same params map means the retry carries the captcha result, and
                // each new captcha overwrites the previous values under the same keys.
                request.params.run {
                    put("captcha_ticket", result.ticket)
                    put("captcha_randstr", result.randStr)
                }
            }
        }
    }

    /**
     * Codes 11027, 135, 136 and 11028 trigger a captcha, and only 136 and 11028 show a toast
     * first. Any other code returns false, and the original exception propagates.
     */
    private fun handleCaptchaError(e: GeneralException, activity: Activity): Boolean = when (e.errCode) {
        11027 -> {
            true
        }

        136,
        11028 -> {
            CommonToast.makeCommonText(
                activity,
                activity.getString(R.string.lilith_sdk_server_captcha_error),
                0
            ).showAtCenter()
            true
        }

        135 -> {
            true
        }
        else -> {
            false
        }
    }

    /**
     * Suspends until CaptchaManager calls onResult, and resumes through ContinuationOnce.
     */
    private suspend fun showCaptcha(activity: Activity): CaptchaResult = suspendCoroutine { cont ->
        val once = ContinuationOnce(cont)
        CaptchaManager.getInstance().captcha(
            activity,
            object : CaptchaManager.CaptchaCallback {
                override fun onResult(ticket: String, randStr: String) {
                    once.resume(CaptchaResult(ticket, randStr))
                }
            }
        )
    }

    private class CaptchaResult(val ticket: String, val randStr: String)
}
