/*
 * The message puts the code before the text, so code 7 with "timeout" reads "7: timeout".
 */
package com.galnotra.sdk.core.async

class GeneralException(
    val errCode: Int,
    val errMsg: String,
    val extra: Any? = null,
    cause: Throwable? = null,
) : Exception("$errCode: $errMsg", cause)
