package com.galnotra.sdk.base.util

import kotlinx.coroutines.Deferred
import kotlinx.coroutines.selects.select

/**
 * The value of whichever deferred completes first (its exception if it fails). The others keep
 * running.
 */
suspend fun <T> awaitFirst(deferreds: List<Deferred<T>>): T = select {
    for (deferred in deferreds) {
        deferred.onAwait { it }
    }
}
