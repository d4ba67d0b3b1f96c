/*
 * Wraps a manager in tracing unless it already is one, so repeated calls never stack duplicate
 * traces.
 */
@file:JvmName("MnoAuthManagerWithTraceKt")

package com.galnotra.sdk.account.login.mno

internal fun IMnoAuthManager.withTrace(): IMnoAuthManager {
    return if (this is MnoAuthManagerWithTrace) {
        this
    } else {
        MnoAuthManagerWithTrace(this)
    }
}
