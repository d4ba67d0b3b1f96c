/*
 * Suspends a coroutine and hands the block a ContinuationOnce wrapper instead of the raw
 * continuation.
 */
package com.galnotra.sdk.core.async

import kotlin.coroutines.Continuation
import kotlin.coroutines.suspendCoroutine

suspend fun <T> suspendCoroutineSafe(
    block: (Continuation<T>) -> Unit,
) = suspendCoroutine { c -> block(c.resumeOnceOnly()) }

fun <T> Continuation<T>.resumeOnceOnly() =
    when (this) {
        is ContinuationOnce<T> -> this
        else -> ContinuationOnce(this)
    }
