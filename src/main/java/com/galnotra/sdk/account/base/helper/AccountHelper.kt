/*
 * Holds process-wide account state shared by the login flow: a uid and token pair set and cleared
 * by the cancellation interceptor, captcha dispatch for failed auto or quick logins, and a refresh
 * of the current user's credentials.
 */
package com.galnotra.sdk.account.base.helper

import android.app.Activity

import com.galnotra.sdk.base.SDKRuntime
import com.galnotra.sdk.base.autologin.AutoLoginUtil
import com.galnotra.sdk.base.manager.CaptchaManager
import com.galnotra.sdk.base.manager.ManagerCenter
import com.galnotra.sdk.base.manager.UserManager
import com.galnotra.sdk.base.model.UserDetail
import com.galnotra.sdk.common.util.LLog

object AccountHelper {
    private const val TAG = "AccountHelper"

    var activeAccountAppUid: String? = null
        private set

    var activeAccountAppToken: String? = null
        private set

    fun initActiveAccountAppUidAndToken(appUid: String?, appToken: String?) {
        activeAccountAppUid = appUid
        activeAccountAppToken = appToken
    }

    /**
     * This clears to empty strings rather than null, so a cleared pair differs from one never set.
     */
    fun clearActiveAccountAppUidAndToken() {
        activeAccountAppUid = ""
        activeAccountAppToken = ""
    }

    /**
     * Returns false when code 11027 or 11028 hands off to CaptchaManager, and true for every other
     * code, which triggers nothing here.
     */
    fun handleAutoAndQuickLoginFail(activity: Activity?, errCode: Int, captchaCallback: CaptchaManager.CaptchaCallback?): Boolean{
        var error = true
        if (errCode == 11027
            || errCode == 11028
        ) { // 自动登录或快速登录 11027或11028要求验证码 自己实现验证码的逻辑
            val captchaManager = CaptchaManager.getInstance()
            captchaManager.captcha(activity, captchaCallback)
            error = false
        }
        return error
    }

    fun refreshUidAndToken(appUid: Long?, appToken: String?) {
        try {
            // Does nothing unless both values are present, and a null current user skips the
            // assignments.
            if (appToken != null && appUid != null) {
                val userManager = SDKRuntime.getInstance().getManager(ManagerCenter.USER_MANAGER) as UserManager
                val user = userManager.currentUser
                user?.appToken = appToken
                userManager.currentUser?.appUid = appUid

                val cacheDetail48 = userManager.currentUserDetail
                // A new UserDetail is built from the updated user, and only platformID and
                // platformToken are kept from the cached detail.
                val userDetail = UserDetail(userManager.currentUser)
                cacheDetail48?.run{
                    userDetail.platformID = cacheDetail48.platformID
                    userDetail.platformToken = cacheDetail48.platformToken
                }
                userManager.currentUserDetail = userDetail
                AutoLoginUtil.refreshAutoLoginUserToken(appUid, appToken)
            }

        } catch (e: Exception) {
            // Any exception is logged and swallowed, so callers cannot tell whether the refresh
            // happened.
            LLog.e(TAG, "refresh token fail", e)
        }
    }
}
