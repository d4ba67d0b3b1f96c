/*
 * Gives mutable maps a compute-style update on every Android level: from N it uses the map's own
 * compute, and below N it reproduces the same result under a lock the caller supplies.
 */
package com.galnotra.sdk.base.spi

import android.os.Build

/**
 * [MutableMap.compute] 仅在 Android N 及以上可用，使用此方法实现跨版本兼容
 */
inline fun <K, V> MutableMap<K, V>.computeCompat(
    lock: Any,
    key: K,
    crossinline remappingFunction: (K, V?) -> V?,
): V? {
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        compute(key) { given0, given1 -> remappingFunction(given0, given1) }
    } else {
        computeBelowN(lock, key) { k, v -> remappingFunction(k, v) }
    }
}

inline fun <K, V> MutableMap<K, V>.computeBelowN(
    lock: Any,
    key: K,
    crossinline remappingFunction: (K, V?) -> V?,
): V? {
    synchronized(lock) {
        val origin = this[key]
        val value = remappingFunction(key, origin)
        // A null result removes an existing entry and leaves a missing key missing, as compute
        // does.
        if (value != null) {
            this[key] = value
        } else if (origin != null) {
            remove(key)
        }
        return value
    }
}
