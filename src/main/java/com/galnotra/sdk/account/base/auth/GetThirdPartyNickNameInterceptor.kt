/*
 * After the rest of the chain has run, refreshes the display name of the saved auto-login user
 * following a login or bind. Quick and auto logins are skipped. The refresh only happens when the
 * saved user has the same login type as the request. Phone logins use the current user's bound
 * phone, and email or TYPE_LILITH_LOGIN use the bound email. Any other type looks up account info
 * and takes the name of the matching third-party binding. The chain's response is returned
 * unchanged in every case.
 */
package com.galnotra.sdk.account.base.auth

import com.galnotra.sdk.account.base.Chain
import com.galnotra.sdk.account.base.Interceptor
import com.galnotra.sdk.base.SDKRuntime
import com.galnotra.sdk.base.account.AccountInfo
import com.galnotra.sdk.base.account.AccountInfoCallback
import com.galnotra.sdk.base.account.AccountInfoManager
import com.galnotra.sdk.base.account.AccountSearchType
import com.galnotra.sdk.base.autologin.AutoLoginUtil
import com.galnotra.sdk.base.manager.ManagerCenter
import com.galnotra.sdk.base.manager.UserManager
import com.galnotra.sdk.common.constant.LoginType
import com.galnotra.sdk.common.util.LLog

/**
 * 在登录、绑定结束后，如果用户使用第三方账号，那么需要获取对应第三方账号的nickname，
 * 这里刷新AutoLoginUtil中lastAutoLoginUser的autoLoginName.
 */
class GetThirdPartyNickNameInterceptor : Interceptor<AuthRequest, AuthResponse, AuthContext> {

    companion object {
        private const val TAG = "GetThirdPartyName"
    }

    override suspend fun intercept(
        request: AuthRequest,
        chain: Chain<AuthRequest, AuthResponse, AuthContext>,
    ): AuthResponse {
        // proceed runs first, so the current user read below already reflects the finished login
        // or bind. An exception from the chain propagates out, and no refresh happens.
        val authResponse = chain.proceed(request)
        if(request.action == AuthAction.LOGIN || request.action == AuthAction.BIND) {
            val loginType = request.loginType
            if(loginType != LoginType.TYPE_QUICK_LOGIN && loginType != LoginType.TYPE_AUTO_LOGIN) {
                val lastAutoLoginUser = AutoLoginUtil.getLastAutoLoginUser()
                if(lastAutoLoginUser != null) {
                    // Login types are compared by their numeric loginType. This stops a name of
                    // one login type from overwriting the saved user of a different type.
                    if(lastAutoLoginUser.loginType.loginType == loginType.loginType) {
                        val currentUser = SDKRuntime.getInstance().getManager(ManagerCenter.USER_MANAGER).let { manager ->
                            (manager as UserManager).currentUser
                        }
                        if (loginType == LoginType.TYPE_MOBILE_LOGIN) {  //更新手机号
                            val phone = currentUser?.userInfo?.bindPhone
                            // If there is no current user or no bound phone, the saved name is
                            // left as it is.
                            phone?.let {
                                LLog.d(TAG, "phone = $it")
                                AutoLoginUtil.refreshAutoLoginUserName(it)
                            }
                        } else if (loginType == LoginType.TYPE_EMAIL_LOGIN || loginType == LoginType.TYPE_LILITH_LOGIN) { //更新邮箱
                            val email = currentUser?.userInfo?.bindEmail
                            email?.let {
                                LLog.d(TAG, "email = $it")
                                AutoLoginUtil.refreshAutoLoginUserName(it)
                            }
                        } else {
                            try {
                                // The lookup reports through a callback, so the refresh can happen
                                // after intercept has already returned. The try block only catches
                                // exceptions thrown synchronously by this call.
                                AccountInfoManager.getAccountInfo(lastAutoLoginUser, AccountSearchType.SEARCH_ALL, object : AccountInfoCallback{
                                    override fun onResult(
                                        success: Boolean,
                                        code: Int,
                                        accountInfo: AccountInfo?,
                                    ) {
                                        // On failure, the saved name is left as it is. On success
                                        // with no matching binding, name is null, and
                                        // refreshAutoLoginUserName is still called with null.
                                        if(success) {
                                            val name: String? =
                                                accountInfo?.thirdBindings?.firstOrNull {
                                                    // Picks the first binding whose type equals the
                                                    // request's numeric login type.
                                                    loginType.loginType == lastAutoLoginUser.loginType.loginType
                                                            && it.type == loginType.loginType
                                                }?.name
                                            LLog.d(TAG, "onResult: name = $name")
                                            AutoLoginUtil.refreshAutoLoginUserName(name)
                                        }
                                    }
                                })
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                    }
                }
            }
        }
        return authResponse
    }
}
