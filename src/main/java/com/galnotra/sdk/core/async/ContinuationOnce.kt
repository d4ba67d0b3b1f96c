/*
 * Wraps a continuation so that callbacks which may fire more than once resume it at most once. The
 * atomic flag picks the winner even when two threads resume together, and the context is always
 * the delegate's.
 */
package com.galnotra.sdk.core.async

import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext

/**
 * Passes on the first resume and drops any later one.
 */
class ContinuationOnce<T>(private val delegate: Continuation<T>) : Continuation<T> {
    private val resumed = AtomicBoolean(false)

    override val context: CoroutineContext
        get() = delegate.context

    override fun resumeWith(result: Result<T>) {
        if (resumed.compareAndSet(false, true)) {
            delegate.resumeWith(result)
        }
    }
}
