/*
 * Decorates an IMnoAuthManager so that its steps emit timing traces through MetricsReporter while
 * the delegate does the real work. init reports one one_key_login_init trace, on the first call
 * only. launchAuthPage wraps the caller's listener so that every auth page callback first reports
 * a trace and then forwards the event unchanged. accelerate, isAvailable and vendorName pass
 * straight through, and vendorName also tags each trace.
 */
package com.galnotra.sdk.account.login.mno

import android.content.Context
import com.galnotra.sdk.base.report.MetricsReporter
import java.util.concurrent.atomic.AtomicBoolean

internal class MnoAuthManagerWithTrace(
    private val delegate: IMnoAuthManager,
    private val reporter: MetricsReporter = MetricsReporter
) : IMnoAuthManager {

    /**
     * Shared across all init calls, so repeated or concurrent inits produce at most one init
     * trace.
     */
    private val didInit = AtomicBoolean(false)

    override suspend fun init(context: Context, secret: String): Boolean {
        val startAt = System.currentTimeMillis()
        try {
            return delegate.init(context, secret)
        } finally {
            // Runs in finally, so the first init is reported even if the delegate throws or the
            // coroutine is cancelled; the status comes from isAvailable, not from init's return
            // value.
            if (didInit.compareAndSet(false, true)) {
                val duration = System.currentTimeMillis() - startAt
                reporter
                    .newTrace("one_key_login_init")
                    .putMetric("duration", duration)
                    .putAttribute("vendor", vendorName())
                    // isAvailable 为 false 时视为初始化失败
                    .putAttribute("status", if (!isAvailable()) "fail" else "success")
                    .report()
            }
        }
    }

    override fun launchAuthPage(listener: MnoAuthListener) {
        // One start time covers the whole flow, so result durations include time spent on the auth
        // page; for example, a page that opens at 300 ms and is confirmed at 5000 ms reports 300
        // and 5000.
        val startAt = System.currentTimeMillis()
        delegate.launchAuthPage(object : MnoAuthListener {

            override fun onLaunchAuthPage(success: Boolean) {
                reportLaunchAuthPage(success)
                listener.onLaunchAuthPage(success)
            }

            override fun onAuthSuccess(token: String) {
                reportAuthResult("success")
                listener.onAuthSuccess(token)
            }

            override fun onAuthFailed() {
                reportAuthResult("fail")
                listener.onAuthFailed()
            }

            override fun onAuthCanceled() {
                reportAuthResult("cancel")
                listener.onAuthCanceled()
            }

            private fun reportLaunchAuthPage(success: Boolean) {
                val duration = System.currentTimeMillis() - startAt
                reporter
                    .newTrace("open_login_auth")
                    .putMetric("duration", duration)
                    .putAttribute("vendor", vendorName())
                    .putAttribute("status", if (success) "success" else "fail")
                    .report()
            }

            private fun reportAuthResult(status: String) {
                val duration = System.currentTimeMillis() - startAt
                reporter
                    .newTrace("get_auth_status")
                    .putMetric("duration", duration)
                    .putAttribute("vendor", vendorName())
                    .putAttribute("status", status)
                    .report()
            }
        })
    }

    override fun accelerate() {
        delegate.accelerate()
    }

    override fun isAvailable(): Boolean {
        return delegate.isAvailable()
    }

    override fun vendorName(): String {
        return delegate.vendorName()
    }
}
