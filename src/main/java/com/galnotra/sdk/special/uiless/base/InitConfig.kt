package com.galnotra.sdk.special.uiless.base

import android.content.Context
import com.galnotra.sdk.base.strategy.LoginOrderManager
import com.galnotra.sdk.common.util.LLog

object InitConfig {
    @JvmStatic
    fun initThirdLoginItem(
        context: Context
    ): ArrayList<LoginItemBean> {
        val beanList = ArrayList<LoginItemBean>()
        try {
            // The returned list keeps the order of orderedThirdPartyLoginTypes.
            val items = LoginOrderManager.orderedThirdPartyLoginTypes
            for (loginType in items) {
                val bean = ThirdLoginHelp.buildLoginItemBean(context, loginType)
                // Login types for which no bean is built are skipped.
                if (bean != null) {
                    beanList.add(bean)
                }
            }
        } catch (e: Exception) {
            // A failure midway is only logged, and beans added before it are still returned.
            LLog.e("InitConfig", "initThirdLoginItem error", e)
        }
        return beanList
    }
}
