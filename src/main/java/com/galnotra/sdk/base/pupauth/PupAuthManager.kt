/*
 * Turns an incoming deep link into a pending pup-login authorization, then opens the authorization
 * page. putDeepLinkData stores the link, and parseUriDataValid extracts authUrl when the event
 * query parameter is pupLogin. notifyGameShowAuthActivity then hands authUrl to the registered
 * callback so the game can decide when to show it. The game later calls startPupAuthActivity,
 * which reads the shared authUrl, checks its origin and the account state, and clears it once
 * used. The callback must be registered before the link arrives, or this link's notification is
 * not delivered.
 */
package com.galnotra.sdk.base.pupauth

import android.app.Activity
import android.content.Intent
import android.net.Uri
import com.galnotra.sdk.R
import com.galnotra.sdk.base.SDKRuntime
import com.galnotra.sdk.base.activity.PupAuthActivity
import com.galnotra.sdk.base.config.SDKConfig
import com.galnotra.sdk.base.manager.ManagerCenter
import com.galnotra.sdk.base.manager.UserManager
import com.galnotra.sdk.base.model.User
import com.galnotra.sdk.common.util.DeviceUtils
import com.galnotra.sdk.common.util.LLog
import com.galnotra.sdk.common.util.UrlUtils
import com.galnotra.sdk.common.widget.ParkDialog

object PupAuthManager {

    private const val TAG = "PupAuthManager"

    /**
     * Shared state: authUrl is written by parseUriDataValid and read and cleared by
     * startPupAuthActivity, while linkData only marks that a notification is pending.
     */
    private var pCallback: PupAuthNotifyCallback? = null
    private var authUrl: String? = null
    private var linkData: Uri? = null

    fun registerPupAuthCallback(callback: PupAuthNotifyCallback?) {
        LLog.reportTraceLog(TAG, "registerPupAuthCallback")
        pCallback = callback
    }

    fun putDeepLinkData(data: Uri?) {
        LLog.reportTraceLog(TAG, "putDeepLinkData: $data")
        linkData = data
        (if (data != null && parseUriDataValid(data)) {
            data
        } else {
            null
        })?.run {
            notifyGameShowAuthActivity()
        }
    }

    private fun parseUriDataValid(data: Uri): Boolean {
        LLog.d(TAG, "host = ${data.host}, path = ${data.path}")
        var isValid = false
        val event = data.getQueryParameter("event")
        if (event == "pupLogin") { //是否为拍拍login扫码请求
            // Side effect: authUrl is overwritten here, while a link with any other event leaves
            // the previous authUrl in place.
            authUrl = Uri.decode(data.getQueryParameter("webview_url"))
            LLog.d(TAG, "auth url = $authUrl")
            isValid = true
        } else {
            LLog.w(TAG, "not pup auth link")
        }
        return isValid
    }

    private fun notifyGameShowAuthActivity() {
        LLog.d(TAG, "notifyGameShowAuthActivity, authUrl = $authUrl, link_data = $linkData")
        if (linkData == null) {
            return
        }
        pCallback?.onReadyShow(authUrl)
        // Cleared even when no callback is registered, so this link's notification is dropped
        // rather than kept for later.
        linkData = null
    }

    fun startPupAuthActivity(activity: Activity) {
        LLog.reportTraceLog(
            TAG,
            "startPupAuthActivity, authUrl = $authUrl, scanUrl = ${SDKConfig.configParams.scanLoginUrl}"
        )
        // Only a URL with the same origin as the configured scan-login URL is opened; otherwise
        // the method returns and leaves authUrl untouched.
        if (!UrlUtils.areSameOrigin(authUrl, SDKConfig.configParams.scanLoginUrl)) {
            return
        }
        val pupAuth =
            SDKRuntime.getInstance().readableConfigInfo.getBoolean("lilith_sdk_switcher_pup_auth", false)
        // The guest check applies only to foreign builds with the pup-auth switch off; with the
        // switch on, or in domestic builds, the flow goes straight to building the URL.
        if (!pupAuth && SDKConfig.isForeign) {
            val user: User? =
                (SDKRuntime.getInstance().getManager(
                    ManagerCenter.USER_MANAGER
                ) as UserManager).currentUser
            if (user == null) {
                return
            }
            LLog.d(TAG, "check visitor")
            // A user with no bound account is offered the bind screen instead. That activity is
            // loaded by class name, so if the lookup fails only a stack trace is printed.
            if (!user.userInfo.aboradHasBindAnyOne()) {
                ParkDialog(activity).setMessage(activity.resources.getString(R.string.lilith_park_sdk_scan_login_camera_guest))
                    .setCancelable(false)
                    .setTitle(activity.resources.getString(R.string.lilith_park_sdk_uiless_common_dialog_title))
                    .setPositiveBtn(
                        activity.resources.getString(R.string.lilith_park_sdk_scan_login_camera_guest_confirm)
                    ) { dialog ->
                        dialog?.dismiss()
                        try {
                            val uiLessBindClass: Class<*> =
                                Class.forName("com.galnotra.sdk.special.uiless.UILessBindActivity")
                            val uiLessBindIntent = Intent(activity, uiLessBindClass)
                            activity.startActivity(uiLessBindIntent)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                    .setNegativeBtn(
                        activity.resources.getString(R.string.lilith_sdk_hint_cancel)
                    ) { dialog -> dialog?.dismiss() }
                    .show()
                // authUrl is dropped here, so after binding the user needs a new deep link to
                // authorize.
                authUrl = null
                return
            }
        }
        // Example: a foreign build with no game locale gives "en", and a domestic build always
        // gives "zh_CN".
        val lang = if (SDKConfig.isForeign) {
            SDKRuntime.getInstance().gameLocale.let {
                if (it != null) DeviceUtils.getLilithLanguageCode(it) else "en"
            }
        } else {
            "zh_CN"
        }
        var url = authUrl
        try {
            url = Uri.parse(authUrl).buildUpon().appendQueryParameter("lang", lang).build()
                .toString()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        val intent = Intent(activity, PupAuthActivity::class.java)
        intent.putExtra("extra_url", url)
        activity.startActivity(intent)
        // Clearing authUrl marks this link as consumed.
        authUrl = null
    }

}
