package com.galnotra.sdk.base.ext

/**
 * Runs block only when both values are non-null; else gives null.
 */
inline fun <T1 : Any, T2 : Any, R> safeLet(p1: T1?, p2: T2?, block: (T1, T2) -> R?): R? {
    return if (p1 != null && p2 != null) block(p1, p2) else null
}

@JvmName("safeLetOn")
inline fun <T1 : Any, T2 : Any, R> T1?.safeLet(p2: T2?, block: (T1, T2) -> R?): R? {
    return safeLet(this, p2, block)
}
