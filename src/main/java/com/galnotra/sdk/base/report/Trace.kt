package com.galnotra.sdk.base.report

/**
 * A metric event built by MetricsReporter.newTrace: attributes and metrics are collected, then report() sends them.
 */
interface Trace {
    fun putAttribute(key: String, value: String): Trace

    fun putMetric(key: String, value: Long): Trace

    fun toErrorLogStore(toErrorLogStore: Boolean): Trace

    fun report()
}
