/*
 * Fills in shared auth params and then passes the same request on: a type param chosen by the
 * action, an auth_type param, and an encoded device_info string. A value of -1 for loginType or
 * authType skips that param.
 */
package com.galnotra.sdk.account.base.auth

import com.galnotra.sdk.account.base.Chain
import com.galnotra.sdk.account.base.Interceptor
import com.galnotra.sdk.base.SDKRuntime
import com.galnotra.sdk.common.util.ExtendParmsEncode
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 设置认证流程中的通用参数
 */
class CommonParamsAuthInterceptor : Interceptor<AuthRequest, AuthResponse, AuthContext> {
    override suspend fun intercept(
        request: AuthRequest,
        chain: Chain<AuthRequest, AuthResponse, AuthContext>
    ): AuthResponse {
        val loginType = request.loginType.loginType
        val authType = request.loginType.authType
        if (loginType != -1) {
            // BIND sends bindType and LOGIN sends loginType, both under the type key; any other
            // action adds no type even when loginType is set.
            when (request.action) {
                AuthAction.BIND -> request.params["type"] = request.loginType.bindType.toString()
                AuthAction.LOGIN -> request.params["type"] = request.loginType.loginType.toString()
                else -> {}
            }
        }

        if (authType != -1) {
            request.params["auth_type"] = authType.toString()
        }

        // 在后台线程获取设备信息
        val deviceInfo = withContext(Dispatchers.Default) {
            val context = SDKRuntime.getInstance().applicationContext
            ExtendParmsEncode.getDeviceInfo(context)
        }

        request.params["device_info"] = deviceInfo
        return chain.proceed(request)
    }
}
