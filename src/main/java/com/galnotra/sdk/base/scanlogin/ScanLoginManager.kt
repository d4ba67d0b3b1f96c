/*
 * Decides which path a scan-login request takes, then launches the scanner, a bind prompt or an
 * error dialog. scanLogin is the entry point and first checks the scan switch. With several saved
 * auto-login users it shows a picker, and the chosen account is looked up through checkUserDetail
 * before it reaches checkScanPermission. Otherwise the current user's binding state and the
 * pup-auth switch choose between the scanner and showBindDialog. The picker is held in
 * accountDialog, which is cleared either when its activity is destroyed or after the bind screen
 * opens.
 */
package com.galnotra.sdk.base.scanlogin

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import com.galnotra.sdk.LilithSDK
import com.galnotra.sdk.R
import com.galnotra.sdk.base.SDKRuntime
import com.galnotra.sdk.base.account.AccountInfo
import com.galnotra.sdk.base.account.AccountInfoCallback
import com.galnotra.sdk.base.account.AccountInfoManager
import com.galnotra.sdk.base.account.AccountSearchType
import com.galnotra.sdk.base.activity.LilithScanActivity
import com.galnotra.sdk.base.autologin.AutoLoginUtil
import com.galnotra.sdk.base.autologin.ParkSelectedAutoLoginDialog
import com.galnotra.sdk.base.config.SDKConfig
import com.galnotra.sdk.base.model.AutoLoginUser
import com.galnotra.sdk.base.strategy.DependencyManager
import com.galnotra.sdk.common.constant.CommonSwitchType
import com.galnotra.sdk.common.util.LLog
import com.galnotra.sdk.common.util.runOnUiThread
import com.galnotra.sdk.common.widget.ParkDialog

object ScanLoginManager {
    private const val TAG = "ScanLoginUtils"

    /**
     * The picker shown when there are several saved accounts. It is held so that
     * dismissScanAccountList can close it after the bind screen starts, and it is released when
     * its activity is destroyed.
     */
    private var accountDialog: ParkSelectedAutoLoginDialog? = null

    @JvmStatic
    fun scanLoginValid(): Boolean {
        return DependencyManager.getInstance()
            .commonSwitchValid(CommonSwitchType.TYPE_SHOW_SCAN)
    }

    fun scanLogin(activity: Activity) {
        if (!scanLoginValid()) {
            LLog.re(TAG, "login_scan is inValid")
            return
        }
        // Three routes. More than one saved auto-login user opens the picker. Otherwise a bound
        // current user, or an enabled pup-auth switch, goes straight to the scanner with the last
        // auto-login user. A guest with the switch off gets the bind prompt.
        if (AutoLoginUtil.getReversedAutoLoginUsers().size > 1) {
            accountDialog = ParkSelectedAutoLoginDialog(
                activity,
                AutoLoginUtil.getReversedAutoLoginUsers()
            )
                .setTitle(SDKConfig.context?.getString(R.string.lilith_sdk_select_account))
                .setCancelable(false)
                .setClosable(true)
                .setSingleConfirmBtn(
                    SDKConfig.context?.getString(R.string.lilith_sdk_new_login), { user ->
                        checkUserDetail(activity, user)
                    }
                )
                .show()
            // Ties the held picker reference to its activity's lifetime, so the reference does not
            // outlive that activity.
            clearDialogOnDestroy(activity, accountDialog)
        } else if (!checkUserIsGuest() || SDKRuntime.getInstance().readableConfigInfo.getBoolean(
                "lilith_sdk_switcher_pup_auth", false
            )
        ) {
            checkScanPermission(activity, AutoLoginUtil.getLastAutoLoginUser())
        } else {
            showBindDialog(activity)
        }
    }

    private fun clearDialogOnDestroy(activity: Activity, dialog: ParkSelectedAutoLoginDialog?) {
        activity.application.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityDestroyed(destroyed: Activity) {
                // Lifecycle callbacks fire for every activity in the app, so only the picker's own
                // activity is handled, and the listener removes itself on the first match.
                if (destroyed !== activity) return
                activity.application.unregisterActivityLifecycleCallbacks(this)
                // The identity check stops an older activity's destruction from clearing a newer
                // picker shown from another activity.
                if (accountDialog === dialog) accountDialog = null
            }
            override fun onActivityCreated(created: Activity, savedInstanceState: Bundle?) {}
            override fun onActivityStarted(started: Activity) {}
            override fun onActivityResumed(resumed: Activity) {}
            override fun onActivityPaused(paused: Activity) {}
            override fun onActivityStopped(stopped: Activity) {}
            override fun onActivitySaveInstanceState(saved: Activity, outState: Bundle) {}
        })
    }

    private fun checkUserDetail(activity: Activity, user: AutoLoginUser) {
        // The selected account's binding info is fetched through AccountInfoManager before
        // scanning. The result is handled inside runOnUiThread because it shows dialogs and starts
        // activities.
        AccountInfoManager.getAccountInfo(
            user, AccountSearchType.SEARCH_BINDING_INFO,
            object : AccountInfoCallback {
                override fun onResult(
                    success: Boolean,
                    errCode: Int,
                    accountInfo: AccountInfo?
                ) {
                    runOnUiThread {
                        if (success) {
                            // With the pup-auth switch on, binding state is not checked, and any
                            // account that was looked up successfully goes to the scanner.
                            if (SDKRuntime.getInstance().readableConfigInfo.getBoolean(
                                    "lilith_sdk_switcher_pup_auth", false
                                )
                            ) {
                                checkScanPermission(activity, user)
                            } else {
                                // Only an explicitly empty bindingTypes marks a guest. A null
                                // accountInfo or a null bindingTypes compares null with 0, which
                                // gives false, so that account goes to the scanner.
                                val isGuest = accountInfo?.bindingTypes?.size == 0
                                if (isGuest) {
                                    // The bind prompt is offered only for the account that is
                                    // currently logged in. A guest picked from the list who is not
                                    // the current user gets an informational dialog instead.
                                    if (compareCurrentUser(user)) {
                                        showBindDialog(activity)
                                    } else {
                                        ParkDialog(activity)
                                            .setMessage(
                                                R.string.lilith_sdk_new_scanlogin_dialog_content_tourist_skip_tips
                                            )
                                            .setCancelable(true)
                                            .setTitle(R.string.lilith_park_sdk_uiless_common_dialog_title)
                                            .setDefault()
                                            .show()
                                    }
                                } else {
                                    checkScanPermission(activity, user)
                                }
                            }
                        } else {
                            // Each listed code maps to its own string resource. Any other code
                            // uses the generic server message with the code appended, so errCode
                            // 500 becomes that message followed by "(500)".
                            val msg = when (errCode) {
                                1001 -> {
                                    SDKConfig.context?.resources?.run {
                                        getString(R.string.lilith_sdk_request_param_error)
                                    }
                                }
                                11006 -> {
                                    SDKConfig.context?.resources?.run {
                                        getString(R.string.lilith_sdk_account_banned)
                                    }
                                }
                                11404 -> {
                                    SDKConfig.context?.resources?.run {
                                        getString(R.string.lilith_sdk_account_token_invalid)
                                    }
                                }
                                11030 -> {
                                    SDKConfig.context?.resources?.run {
                                        getString(R.string.lilith_sdk_account_delete)
                                    }
                                }
                                else -> {
                                    "${SDKConfig.context?.resources?.run {
                                        getString(R.string.lilith_sdk_server_internal_error)
                                    }}($errCode)"
                                }
                            }
                            ParkDialog(activity)
                                .setMessage(msg)
                                .setCancelable(true)
                                .setTitle(R.string.lilith_park_sdk_uiless_common_dialog_title)
                                .setDefault()
                                .show()
                        }
                    }
                }
            }
        )
    }

    /**
     * Binding is judged by the foreign or the domestic check, depending on the build. When there
     * is no current user, the caller counts as a guest and the case is logged.
     */
    private fun checkUserIsGuest(): Boolean {
        val lilithSDK = LilithSDK.getInstance()
        val user = lilithSDK.queryCurrentUser()
        // without a current user the caller is treated as a guest
        var isGuest = true
        if (user != null) {
            val isForeign = SDKConfig.isForeign
            isGuest = if (isForeign) {
                !user.userInfo.aboradHasBindAnyOne()
            } else {
                !user.userInfo.domesticHasBindAnyOne()
            }
        } else {
            LLog.re(TAG, "scan login checkUserIsGuest: user is null")
        }
        return isGuest
    }

    fun checkScanPermission(activity: Activity, autoLoginUser: AutoLoginUser?) {
        // A null user only logs a warning, and no scanner is started. The scanner receives the
        // account's uid and token, plus a display name that falls back to a default for the login
        // type when the name is empty.
        autoLoginUser?.run {
            LLog.d(
                TAG, "checkScanPermission, nickName = ${name}, type = ${loginType.loginType}"
            )
            val nickname = if (TextUtils.isEmpty(name)) {
                AutoLoginUtil.getDefaultName(activity, loginType)
            } else {
                name
            }
            val intent = Intent(activity, LilithScanActivity::class.java)
            intent.putExtra("nick_name", nickname)
            intent.putExtra("login_type", loginType.loginType)
            intent.putExtra("app_uid", appUid)
            intent.putExtra("app_token", appToken)
            activity.startActivity(intent)
        }
        if (autoLoginUser == null) {
            LLog.w(TAG, "user null")
        }
    }

    fun showBindDialog(activity: Activity) {
        ParkDialog(activity)
            .setMessage(R.string.lilith_park_sdk_scan_login_camera_guest)
            .setCancelable(false)
            .setTitle(R.string.lilith_park_sdk_uiless_common_dialog_title)
            .setPositiveBtn(
                R.string.lilith_park_sdk_scan_login_camera_guest_confirm
            ) { dialog ->
                dialog?.dismiss()
                try {
                    // Foreign and domestic builds open different bind activities, each loaded by
                    // class name.
                    val clazz = Class.forName(
                        if (SDKConfig.isForeign) {
                            "com.galnotra.sdk.special.uiless.UILessBindActivity"
                        } else {
                            "com.galnotra.sdk.special.uiless.domestic.UILessDomesticUserInfoActivity"
                        }
                    )
                    val intent = Intent(activity, clazz)
                    activity.startActivity(intent)
                    // The picker is closed only after the bind activity has started. If the class
                    // lookup throws, the picker stays open.
                    dismissScanAccountList()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            .setNegativeBtn(R.string.lilith_sdk_hint_cancel) { dialog ->
                dialog?.dismiss()
            }
            .show()
    }

    /**
     * Returns true only when both users exist and their appUid values match; any null gives false.
     */
    fun compareCurrentUser(selectUser: AutoLoginUser?): Boolean {
        var isSameUser = false
        val currentUser = AutoLoginUtil.getLastAutoLoginUser()
        if (selectUser != null && currentUser != null) {
            isSameUser = currentUser.appUid == selectUser.appUid
        }
        return isSameUser
    }

    /**
     * Does nothing if no picker is currently held. The reference is cleared after dismissing.
     */
    fun dismissScanAccountList() {
        accountDialog?.dismiss()
        accountDialog = null
    }
}
