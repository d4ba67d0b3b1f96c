/*
 * Fills the shared ServiceManager with this module's account, payment, game-kit and compliance
 * services, so other code can look each one up by its interface. Five entries pair an interface
 * with an implementation class. The last entry registers an object that already exists.
 */
package com.galnotra.sdk.abroad

import com.galnotra.sdk.account.AccountService
import com.galnotra.sdk.account.AccountServiceImpl
import com.galnotra.sdk.base.spi.ModuleLoader
import com.galnotra.sdk.base.spi.ServiceManager
import com.galnotra.sdk.base.spi.ServiceProvider
import com.galnotra.sdk.compliance.useragreement.UserAgreementService
import com.galnotra.sdk.compliance.useragreement.UserAgreementServiceImpl
import com.galnotra.sdk.gamekit.devicescore.DeviceScoreManager
import com.galnotra.sdk.gamekit.fau.FauKitService
import com.galnotra.sdk.gamekit.fau.FauKitServiceImpl
import com.galnotra.sdk.payment.iap.IapService
import com.galnotra.sdk.payment.iap.IapServiceImpl
import com.galnotra.sdk.payment.tpp.TppService
import com.galnotra.sdk.payment.tpp.TppServiceImpl

class LilithSDKAbroadModuleLoader: ModuleLoader {
    /**
     * Registers the module's services; each is created on first use and kept.
     */
    override fun load() {
        // The same ServiceManager singleton is used for every put, so all six entries land in one
        // registry.
        val services = ServiceManager.getInstance()
        services.put(ServiceProvider(AccountService::class.java, implementationClass = AccountServiceImpl::class.java))
        services.put(ServiceProvider(IapService::class.java, implementationClass = IapServiceImpl::class.java))
        services.put(ServiceProvider(TppService::class.java, implementationClass = TppServiceImpl::class.java))
        services.put(ServiceProvider(FauKitService::class.java, implementationClass = FauKitServiceImpl::class.java))
        services.put(ServiceProvider(UserAgreementService::class.java, implementationClass = UserAgreementServiceImpl::class.java))
        // DeviceScoreManager is used both as the key class and as the value, so the existing
        // object itself is registered instead of a class to build.
        services.put(ServiceProvider(DeviceScoreManager::class.java, value = DeviceScoreManager))
    }
}
