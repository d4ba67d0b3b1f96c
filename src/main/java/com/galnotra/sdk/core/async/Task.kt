package com.galnotra.sdk.core.async

/**
 * A call in progress. Once cancelled, its result reaches no callback.
 */
interface Task {
    fun cancel()
}

object EmptyTask : Task {
    override fun cancel() {}
}

/**
 * Holds the callback of a call until the call is cancelled.
 */
open class ValueHolderTask<T, E>(callback: ResultCallback<T, E>?) : Task {
    @Volatile
    var value: ResultCallback<T, E>? = callback
        private set

    override fun cancel() {
        value = null
    }
}
