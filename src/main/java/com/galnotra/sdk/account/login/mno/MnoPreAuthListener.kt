/*
 * Bridges the strategy's pre-login listener to a ResultCallback: a success with both a map and a
 * strategy becomes Success, and any other outcome becomes Error.
 */
package com.galnotra.sdk.account.login.mno

import com.galnotra.sdk.account.interfaces.bean.AuthorizationParams
import com.galnotra.sdk.account.interfaces.bean.AuthorizationParamsImpl
import com.galnotra.sdk.base.strategy.login.BaseLoginStrategy
import com.galnotra.sdk.core.async.CallResult
import com.galnotra.sdk.core.async.ResultCallback

/**
 * Turns the carrier pre-login result into the AuthorizationParams of an MnoLoginParams.
 */
internal class MnoPreAuthListener(
    private val callback: ResultCallback<AuthorizationParams, Unit>
) : BaseLoginStrategy.PreLoginListener {

    override fun onSuccess(errorCode: Int, loginInfo: MutableMap<String, String>?, strategy: BaseLoginStrategy?) {
        if (loginInfo != null && strategy != null) {
            // toMutableMap copies the map, so later changes to the strategy's own map do not reach
            // the params.
            callback.onComplete(CallResult.Success(AuthorizationParamsImpl(loginInfo.toMutableMap(), strategy)))
        } else {
            // A success without a map or strategy is still reported as error 40000010.
            callback.onComplete(CallResult.Error(40000010, "strategy null", Unit))
        }
    }

    override fun onFail(errorCode: Int, loginInfo: MutableMap<String, String>?, strategy: BaseLoginStrategy?) {
        // The failure's own error code is passed on; its map and strategy are dropped.
        callback.onComplete(CallResult.Error(errorCode, "", Unit))
    }
}
