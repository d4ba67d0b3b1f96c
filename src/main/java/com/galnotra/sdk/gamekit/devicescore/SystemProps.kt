/*
 * Lazily reads two board properties once each; either is null when unreadable.
 */
package com.galnotra.sdk.gamekit.devicescore

object SystemProps {
    val boardPlatform: String? by lazy { getSystemProp("ro.board.platform") }
    val bootHardware: String? by lazy { getSystemProp("ro.boot.hardware") }
}
