package com.galnotra.sdk.base.report

import android.content.Context

/**
 * Reads the device's OAID (domestic builds), found through ServiceManager; no provider is registered in this build.
 */
interface OaidService {
    fun initOaid(context: Context)
}
