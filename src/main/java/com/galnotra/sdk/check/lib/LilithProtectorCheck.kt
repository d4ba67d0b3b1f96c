package com.galnotra.sdk.check.lib

import android.content.Context
import android.content.pm.ApplicationInfo
import android.os.Build
import android.os.Debug
import com.galnotra.sdk.common.util.DeviceUtils
import java.io.File

/**
 * Device integrity check: scores the signs that the game runs in a tampered environment. The
 * score is the sum of the weights of the signs found; 0 means none was found.
 */
object LilithProtectorCheck {

    private const val WEIGHT_ROOT = 40
    private const val WEIGHT_EMULATOR = 30
    private const val WEIGHT_DEBUGGER = 20
    private const val WEIGHT_TEST_KEYS = 10

    private val SU_PATHS = listOf(
        "/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/sd/xbin/su",
        "/data/local/xbin/su", "/data/local/bin/su", "/data/local/su", "/su/bin/su"
    )

    @JvmStatic
    fun check(context: Context, callback: (Int) -> Unit) {
        var score = 0
        if (SU_PATHS.any { File(it).exists() }) {
            score += WEIGHT_ROOT
        }
        if (DeviceUtils.isEmulator()) {
            score += WEIGHT_EMULATOR
        }
        val debuggable = context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0
        if (!debuggable && Debug.isDebuggerConnected()) {
            score += WEIGHT_DEBUGGER
        }
        if (Build.TAGS?.contains("test-keys") == true) {
            score += WEIGHT_TEST_KEYS
        }
        callback(score)
    }
}
