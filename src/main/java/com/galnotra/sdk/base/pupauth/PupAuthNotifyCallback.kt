package com.galnotra.sdk.base.pupauth

/**
 * Told the page to show once an authorization deep link has arrived.
 */
fun interface PupAuthNotifyCallback {
    fun onReadyShow(url: String?)
}
