package com.galnotra.sdk.gamekit.fau

/**
 * File upload (FAU): uploads a local file for the user and answers with its CDN address.
 */
interface FauKitService {
    fun uploadFile(localFilePath: String, uid: Long, callback: FauResultCallback)
}
