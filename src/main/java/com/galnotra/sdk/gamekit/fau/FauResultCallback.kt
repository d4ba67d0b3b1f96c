package com.galnotra.sdk.gamekit.fau

/**
 * Upload results, on the main thread: onResult(true, 0, cdn) or onResult(false, code, message);
 * onProgress with the uploaded fraction (0 to 1).
 */
interface FauResultCallback {
    fun onResult(success: Boolean, code: Int, message: String?)

    fun onProgress(progress: Float)
}
