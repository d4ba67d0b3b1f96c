/*
 * Holds process-wide SDK settings in one singleton: the application and a no-UI flag stored by
 * init, a replaceable LLHConfiguration, and a locale whose setter builds a localized context.
 * Feature switches such as isForeign or isCloudGame are read again from Android boolean resources
 * on every access. Call init before assigning locale; otherwise the application is still null and
 * no localized context can be built.
 */
package com.galnotra.sdk.base.config

import android.app.Application
import android.content.Context
import android.content.res.Configuration
import com.galnotra.sdk.base.model.ConfigParmsInfo
import com.galnotra.sdk.base.model.LLHConfiguration
import com.galnotra.sdk.common.constant.AreaCodeType
import com.galnotra.sdk.common.constant.PublisherType
import java.util.Locale

object SDKConfig {

    @Volatile
    var isAudit = false

    @Volatile
    private var _app: Application? = null

    @Volatile
    private var _overrideContext: Context? = null

    @Volatile
    private var _isWithoutUI: Boolean = false

    @Volatile
    private lateinit var configuration: LLHConfiguration

    // Changing the locale rebuilds the override context for the new configuration
    @Volatile
    var locale: Locale = Locale.getDefault()
        set(value) {
            field = value
            val cfg = Configuration()
            cfg.setLocale(value)
            // When _app is still null, the override context becomes null. The initial
            // Locale.getDefault() value never runs this setter, so context stays null until locale
            // is assigned.
            _overrideContext = _app?.createConfigurationContext(cfg)
        }

    val configParams = ConfigParmsInfo()

    init {
        // Starts with a default configuration, so getEnvId and the other getters never read an
        // uninitialized lateinit before initConfiguration replaces it.
        configuration = LLHConfiguration()
    }

    /**
     * Only stores the values; it does not rebuild the locale context, so a locale assigned earlier
     * still has a null context.
     */
    fun init(application: Application, isWithoutUI: Boolean) {
        _app = application
        _isWithoutUI = isWithoutUI
    }

    fun initConfiguration(configuration: LLHConfiguration) {
        this.configuration = configuration
    }

    private fun getAndroidBoolRes(key: String, defValue: Boolean = false): Boolean {
        // Each read queries the resources again, through the application (the locale context
        // exists only once a locale is set); a null result throws here.
        return AndroidResConfig.getConfigValue(_app, key, defValue)!!
    }

    /**
     * Returns only the locale-derived context, never the application itself.
     */
    val context: Context?
        get() = _overrideContext

    val application: Application?
        get() = SDKConfig._app

    val isDebug: Boolean
        get() = configParams.isSDKDebug

    //是否是充值上分版本
    val isPublication: Boolean
        get() = (getAndroidBoolRes("lilith_sdk_switcher_publication", false) || getAndroidBoolRes("lilith_sdk_switcher_pay_virtual", false))

    //是否是云游戏版本
    val isCloudGame: Boolean
        get() = getAndroidBoolRes("lilith_sdk_switcher_cloudgame", false)

    val isWithoutUI: Boolean
        get() = _isWithoutUI

    //是否是海外渠道
    val isForeign: Boolean
        get() = getAndroidBoolRes("lilith_sdk_is_foreign", false)

    fun getEnvId(): String {
        return configuration.envId ?: ""
    }

    /**
     * Falls back to TYPE_LILITH, and getArea to TYPE_ABROAD, when the current configuration leaves
     * that field null.
     */
    fun getPublisher() = configuration.publisherType ?: PublisherType.TYPE_LILITH

    fun getArea() = configuration.areaCodeType ?: AreaCodeType.TYPE_ABROAD
}
