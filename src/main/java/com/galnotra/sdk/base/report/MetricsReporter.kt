/*
 * Collects named metrics through Trace builders and uploads them as JSON log entries. newTrace
 * returns a TraceImpl bound to this reporter. Callers chain putAttribute, putMetric and
 * toErrorLogStore, then call report, which forwards the name and the accumulated props to report
 * here; that method serialises the props and passes them to the log uploader.
 */
package com.galnotra.sdk.base.report

import com.galnotra.sdk.base.log.LogReporterFactory
import com.galnotra.sdk.common.util.LLog
import org.json.JSONObject

object MetricsReporter {

    const val TAG = "MetricsReporter"
    fun newTrace(name: String): Trace {
        return TraceImpl(name, this)
    }

    fun report(event: String, props: Map<String, Any>, toErrorLogStore: Boolean) {
        LLog.d(TAG, "report event: $event, props: $props, toErrorLogStore: $toErrorLogStore")
        LogReporterFactory.getInstance().uploadLogWithCustomContent(
            event,
            "",
            JSONObject(props).toString(),
            0,
            toErrorLogStore,
        )
    }

    /**
     * Attributes and metrics share one map, so a later put with the same key replaces the earlier
     * value whatever its type. toErrorLogStore defaults to true.
     */
    private class TraceImpl(val name: String, private val reporter: MetricsReporter?) : Trace {
        private val props = mutableMapOf<String, Any>()
        private var toErrorLogStore = true

        override fun putAttribute(key: String, value: String): Trace {
            props[key] = value
            return this
        }

        override fun putMetric(key: String, value: Long): Trace {
            props[key] = value
            return this
        }

        override fun toErrorLogStore(toErrorLogStore: Boolean): Trace {
            this.toErrorLogStore = toErrorLogStore
            return this
        }

        override fun report() {
            reporter?.report(name, props, toErrorLogStore)
        }

    }
}
