package com.galnotra.sdk.base.log

/**
 * Drops every log; used when the build has no log service reporter.
 */
class NullLogReporter : LogReporter {
    override fun uploadLogWithRootNewFormat(
        message: String?,
        logLevel: String?,
        tag: String?,
        logParameters: HashMap<String, String>?,
    ) {
    }

    override fun uploadLogWithRootParams(
        eventName: String?,
        eventModuleName: String?,
        logParameters: HashMap<String, String>?,
        toErrorLogStore: Boolean,
    ) {
    }

    override fun uploadLogWithParams(
        eventName: String?,
        eventModuleName: String?,
        logParameters: HashMap<String, String>?,
        toErrorLogStore: Boolean,
    ) {
    }

    override fun uploadLogWithCustomContent(
        eventName: String?,
        eventModuleName: String?,
        customContent: String?,
        logLevel: Int,
        toErrorLogStore: Boolean,
    ) {
    }
}
