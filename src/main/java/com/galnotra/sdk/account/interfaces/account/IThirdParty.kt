/*
 * Declares how a caller obtains a third-party login strategy for an activity and a login type,
 * paired with a callback that receives AuthorizationParams.
 */
package com.galnotra.sdk.account.interfaces.account

import android.app.Activity
import com.galnotra.sdk.account.interfaces.bean.AuthorizationParams
import com.galnotra.sdk.base.strategy.login.BaseLoginStrategy
import com.galnotra.sdk.common.constant.LoginType
import com.galnotra.sdk.core.async.ResultCallback

interface IThirdParty {

    /**
     * 获取第三方登录策略
     * @param type LoginType
     */
    fun getLoginStrategy(
        activity: Activity,
        type: LoginType,
        callback: ResultCallback<AuthorizationParams, Unit>,
    ): BaseLoginStrategy
}
