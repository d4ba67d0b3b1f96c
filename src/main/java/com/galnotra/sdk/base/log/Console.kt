/*
 * Each log call reads the flag at call time, so setDebug affects every later line.
 */
package com.galnotra.sdk.base.log

import android.content.Context
import android.util.Log

/**
 * The SDK's logcat output: debug and info lines only in debug mode, warnings and errors always.
 */
object Console {

    /**
     * Volatile, so a change made on one thread is seen by logging on other threads.
     */
    @Volatile
    private var debug = false

    @JvmStatic
    fun setDebug(context: Context?, debug: Boolean?) {
        // A null flag counts as false; the context is not used.
        this.debug = debug == true
    }

    @JvmStatic
    fun isDebug(): Boolean = debug

    @JvmStatic
    @JvmOverloads
    fun d(tag: String?, msg: String, tr: Throwable? = null) {
        if (debug) Log.d(tag, msg, tr)
    }

    @JvmStatic
    @JvmOverloads
    fun i(tag: String?, msg: String, tr: Throwable? = null) {
        if (debug) Log.i(tag, msg, tr)
    }

    @JvmStatic
    @JvmOverloads
    fun w(tag: String?, msg: String, tr: Throwable? = null) {
        Log.w(tag, msg, tr)
    }

    @JvmStatic
    @JvmOverloads
    fun e(tag: String?, msg: String, tr: Throwable? = null) {
        Log.e(tag, msg, tr)
    }
}
