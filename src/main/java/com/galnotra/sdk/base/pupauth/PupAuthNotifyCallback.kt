package com.galnotra.sdk.base.pupauth

/**
 * Told when a scan-to-authorize link arrived: the game then shows the auth page (url) when it
 * suits it, through PupAuthManager.startPupAuthActivity.
 */
fun interface PupAuthNotifyCallback {
    fun onReadyShow(url: String?)
}
