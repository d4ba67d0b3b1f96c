package com.galnotra.sdk.base.spi

/**
 * An SDK module: named by a file in assets lilith_sdk_modules/, created by ModuleBootstrap, and
 * registers its services in ServiceManager.
 */
interface ModuleLoader {
    fun load()
}
