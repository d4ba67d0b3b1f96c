package com.galnotra.sdk.common.util

import android.os.Handler
import android.os.Looper

private val mainHandler by lazy { Handler(Looper.getMainLooper()) }

/**
 * Runs block now when on the main thread, else posts it there.
 */
fun runOnUiThread(block: Runnable) {
    if (Looper.myLooper() == Looper.getMainLooper()) {
        block.run()
    } else {
        mainHandler.post(block)
    }
}
