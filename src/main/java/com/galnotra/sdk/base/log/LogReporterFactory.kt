package com.galnotra.sdk.base.log

/**
 * The one log reporter of the process, made on first use.
 */
object LogReporterFactory {

    private val reporter: LogReporter by lazy { LogReporterFactorySingleton() }

    @JvmStatic
    fun getInstance(): LogReporter = reporter
}
