/*
 * One-key login backend contract: suspendable init with a secret, availability and vendor queries,
 * and an auth page reporting through a listener.
 */
package com.galnotra.sdk.account.login.mno

import android.content.Context

internal interface IMnoAuthManager {

    suspend fun init(context: Context, secret: String): Boolean
    fun launchAuthPage(listener: MnoAuthListener)
    fun accelerate()
    fun isAvailable(): Boolean
    fun vendorName(): String
}
