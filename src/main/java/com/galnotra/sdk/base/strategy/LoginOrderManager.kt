/*
 * Builds the ordered list of third-party login types that can be shown. The order comes from the
 * runtime config's per-language map when one applies, otherwise from
 * DEFAULT_THIRD_PARTY_LOGIN_TYPE_ORDERS. Either way, each integer is parsed into a LoginType and
 * kept only if it is third-party and DependencyManager reports both its login and its module as
 * valid.
 */
package com.galnotra.sdk.base.strategy

import java.util.Locale
import com.galnotra.sdk.base.SDKRuntime
import com.galnotra.sdk.common.constant.LoginType
import com.galnotra.sdk.common.util.DeviceUtils

object LoginOrderManager {

    /**
     * The position in this list is the display order, and entries are filtered out later if
     * unavailable.
     */
    private val DEFAULT_THIRD_PARTY_LOGIN_TYPE_ORDERS: List<Int> = listOf( //第三方登录方式顺序,无配置时按此顺序来显示
        LoginType.TYPE_GOOGLE_LOGIN.loginType,
        LoginType.TYPE_FACEBOOK_LOGIN.loginType,
        LoginType.TYPE_TWITTER_LOGIN.loginType,
        LoginType.TYPE_STEAM_LOGIN.loginType,
        LoginType.TYPE_TIKTOK_LOGIN.loginType,
        LoginType.TYPE_LINE_LOGIN.loginType,
        LoginType.TYPE_WECHAT_LOGIN.loginType,
        LoginType.TYPE_QQ_LOGIN.loginType,
        LoginType.TYPE_WEIBO_LOGIN.loginType,
    )

    /**
     * 获取第三方登录方式顺序
     *
     * @return 第三方登录方式顺序
     */
    @JvmStatic
    val orderedThirdPartyLoginTypes: List<LoginType>
        get() {
            val loginOrderListOrNull: List<Int>? = getLoginOrderListOrNull()
            val customOrderLoginTypeList =
                (loginOrderListOrNull ?: DEFAULT_THIRD_PARTY_LOGIN_TYPE_ORDERS).map {
                    // Values that parse to null are dropped by the filter below, because
                    // null?.isThirdParty() is not true.
                    LoginType.parseValue(it, -1)
                }.filter {
                    // Short-circuiting means the DependencyManager checks run only for non-null
                    // third-party types.
                    it?.isThirdParty() == true
                            && DependencyManager.getInstance().isLoginValid(it)
                            && DependencyManager.getInstance().isModuleValid(it)
                }
            return customOrderLoginTypeList
        }

    /**
     * 获取配置的登录方式顺序
     *
     * @return 配置的登录方式顺序
     */
    @JvmStatic
    fun getLoginOrderListOrNull(): List<Int>? {
        // Returns null when the config has no per-language map, so the caller uses the default
        // order.
        val loginOrderByLang =
            SDKRuntime.getInstance().configParmsInfo.loginOrderByLang ?: return null

        //根据对应语言获取登录方式顺序
        // Without a locale from the game, the device locale decides.
        val gameLocale = SDKRuntime.getInstance().gameLocale ?: Locale.getDefault()
        val lilithLanguageCode = DeviceUtils.getLilithLanguageCode(gameLocale)
        // An unknown language code falls back to the "default" entry, and if that is also absent
        // the result is null. A configured empty list is not null, so it gives an empty result
        // instead of the default order.
        return loginOrderByLang[lilithLanguageCode] ?: loginOrderByLang["default"]
    }
}
