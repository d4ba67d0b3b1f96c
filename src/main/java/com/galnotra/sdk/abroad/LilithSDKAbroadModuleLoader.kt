package com.galnotra.sdk.abroad

import com.galnotra.sdk.base.spi.ModuleLoader

class LilithSDKAbroadModuleLoader: ModuleLoader {
    /**
     * Loading this module does nothing; the body is empty.
     */
    override fun load() {
    }
}
