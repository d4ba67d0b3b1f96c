package com.galnotra.sdk.base.log

import android.util.Log

internal object LogReporterFactorySingleton : () -> LogReporter {
    // Loads the Ali reporter by reflection and falls back to a no-op reporter when it is unavailable
    override fun invoke(): LogReporter = runCatching {
        // Each call builds a new instance. A class that is not a LogReporter also falls back,
        // because the cast fails inside runCatching.
        Class.forName("com.galnotra.sdk.base.report.ali.AliLogReporter").newInstance() as LogReporter
    }.onFailure {
        Log.w("LogReporterFactory", "Failed to load AliLogReporter, use NullLogReporter instead")
    }.getOrElse { NullLogReporter() }
}
