package com.galnotra.sdk.common.constant

import com.galnotra.sdk.common.util.DeviceUtils
import java.util.Locale

/**
 * The language code that the server takes for a locale.
 */
object LocalConstants {
    @JvmStatic
    fun parseLocal(locale: Locale?): String = DeviceUtils.getLilithLanguageCode(locale ?: Locale.getDefault())
}
