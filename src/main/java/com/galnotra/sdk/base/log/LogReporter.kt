package com.galnotra.sdk.base.log

/**
 * Uploads the SDK's own logs to the log service.
 */
interface LogReporter {

    fun uploadLogWithRootNewFormat(
        message: String?,
        logLevel: String?,
        tag: String?,
        logParameters: HashMap<String, String>?,
    )

    fun uploadLogWithRootParams(
        eventName: String?,
        eventModuleName: String?,
        logParameters: HashMap<String, String>?,
        toErrorLogStore: Boolean,
    )

    fun uploadLogWithParams(
        eventName: String?,
        eventModuleName: String?,
        logParameters: HashMap<String, String>?,
        toErrorLogStore: Boolean,
    )

    fun uploadLogWithCustomContent(
        eventName: String?,
        eventModuleName: String?,
        customContent: String?,
        logLevel: Int,
        toErrorLogStore: Boolean,
    )
}
