/*
 * Receives running upload totals: the bytes written so far and the full length.
 */
package com.galnotra.sdk.gamekit.fau

interface ProgressListener {
    fun onProgress(bytesUploaded: Long, totalBytes: Long)
}
