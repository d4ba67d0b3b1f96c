/*
 * Runs each SDK module's setup once per process by reading class names from an assets directory,
 * creating each one as a ModuleLoader and calling load. If the directory cannot be listed, no
 * modules load; if one module fails, it is logged and skipped so the rest still load.
 */
package com.galnotra.sdk.base.spi

import android.content.Context
import android.util.Log

/**
 * 用以统一执行各 SDK module 初始化，
 */
internal object ModuleBootstrap {

    /**
     * trace 开关，当前未启用
     */
    private const val TRACE = false

    private const val TAG = "ModuleBootstrap"

    @Volatile
    private var isBootstrapped = false

    fun bootstrap(context: Context) {
        // The volatile flag lets later calls return without locking, and the second check inside
        // the lock stops two racing threads from both loading.
        if (isBootstrapped) {
            return
        }
        synchronized(this) {
            if (isBootstrapped) {
                return
            }
            val modules = try {
                context.assets.list(MODULE_ASSETS_DIR) ?: emptyArray()
            } catch (e: Exception) {
                emptyArray()
            }
            for (moduleName in modules) {
                withTrace("load-$moduleName") {
                    try {
                        val clazz = Class.forName(moduleName)
                        val module = clazz.newInstance() as ModuleLoader
                        module.load()
                    } catch (t: Throwable) {
                        Log.w(TAG, "load module $moduleName failed", t)
                    }
                }
            }
            isBootstrapped = true
        }
    }

    private inline fun <T> withTrace(name: String, crossinline block: () -> T): T {
        return block()
    }

    private const val MODULE_ASSETS_DIR = "lilith_sdk_modules"
}
