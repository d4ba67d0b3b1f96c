/*
 * Runs the pre-login step by opening the auth manager's authorization page and turning its
 * callbacks into a single notifyPreLoginFinish result. On success, it adds the token and fixed
 * login fields to loginInfo. Failures and cancellation each report their own code and show a toast
 * when an activity is present. setAuthManager has to be called before doPreLogin, otherwise the
 * strategy reports code -22 without opening the page.
 */
package com.galnotra.sdk.account.login.mno

import android.app.Activity
import android.widget.Toast
import com.galnotra.sdk.base.strategy.login.BaseLoginStrategy
import com.galnotra.sdk.common.constant.LoginType
import com.galnotra.sdk.common.widget.CommonToast

class MnoLoginStrategy(
    activity: Activity?,
    type: LoginType,
    listener: BaseLoginStrategy.PreLoginListener?
) : BaseLoginStrategy(activity, type, listener) {
    private var authManager: IMnoAuthManager? = null

    internal fun setAuthManager(authManager: IMnoAuthManager?) {
        this.authManager = authManager
    }

    override fun doPreLogin(loginInfo: MutableMap<String, String>) {
        // The mutable property is copied to a local so that the null check holds for the launch
        // call.
        val authManager = authManager
        if (authManager == null) {
            notifyPreLoginFinish(false, -22, loginInfo)
            showFailToast()
            return
        }
        authManager.launchAuthPage(object : MnoAuthListener {
            override fun onLaunchAuthPage(success: Boolean) {
                // A successful launch reports nothing here, and the result arrives later through
                // the auth callbacks; only a failed launch finishes pre-login.
                if (success) return
                notifyPreLoginFinish(false, 10027002, loginInfo)
                showFailToast()
            }

            override fun onAuthSuccess(token: String) {
                // The token is stored under "pass", with player_id left blank and login_mode set
                // to "2".
                loginInfo.put("player_id", "")
                loginInfo.put("pass", token)
                loginInfo.put("auth_type", type.authType.toString())
                loginInfo.put("login_mode", "2")
                notifyPreLoginFinish(true, 0, loginInfo)
            }

            override fun onAuthFailed() {
                notifyPreLoginFinish(false, 10027003, loginInfo)
                showFailToast()
            }

            override fun onAuthCanceled() {
                // Cancellation uses -20, which is separate from the failure codes, and shows the
                // cancel toast instead of the failure toast.
                notifyPreLoginFinish(false, -20, loginInfo)
                showCancelToast()
            }
        })
    }

    private fun showFailToast() {
        // No toast is shown when the strategy has no activity.
        val context = activity ?: return
        CommonToast.makeCommonText(context, "免验证码授权失败", Toast.LENGTH_SHORT).show()
    }

    private fun showCancelToast() {
        val context = activity ?: return
        CommonToast.makeCommonText(context, "用户取消获取本机号码的授权", Toast.LENGTH_SHORT).show()
    }
}
