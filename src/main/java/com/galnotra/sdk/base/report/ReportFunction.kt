package com.galnotra.sdk.base.report

/**
 * One queued report call: ReporterCenter hands these to ReportStrategy.send, which runs them in order once the reporters are ready.
 */
fun interface ReportFunction {
    fun invoke()
}
