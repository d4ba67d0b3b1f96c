/*
 * Exposes game, user and device identifiers as computed properties. Each read queries SDKRuntime,
 * the user manager, DeviceUtils or AppUtils at that moment, so values follow the current login and
 * configuration rather than a snapshot. A missing value becomes an empty string. Because this is a
 * data class with one constructor property, equals and hashCode compare only context. Callback
 * delivers a built instance to its receiver.
 */
package com.galnotra.sdk.base.model

import android.content.Context
import com.galnotra.sdk.base.SDKRuntime
import com.galnotra.sdk.base.manager.ManagerCenter
import com.galnotra.sdk.base.manager.UserManager
import com.galnotra.sdk.common.util.AppUtils
import com.galnotra.sdk.common.util.DeviceUtils

data class ExportApplicationInfo(val context: Context?) {

    val gameID: String
        get() = SDKRuntime.getInstance().getConfigParmsInfo().gameId

    val appID: String
        get() = SDKRuntime.getInstance().getConfigParmsInfo().appId

    val gmOpenId: String
        get() {
            // The cast requires the manager registered under USER_MANAGER to be a UserManager, or
            // this read throws. Having no logged-in user gives an empty string.
            val currentUser = (SDKRuntime.getInstance().getManager(ManagerCenter.USER_MANAGER) as UserManager).currentUser
            return currentUser?.userInfo?.gmOpenId ?: ""
        }

    val packageName: String
        get() = SDKRuntime.getInstance().getConfigParmsInfo().packName

    val channel: String
        get() = SDKRuntime.getInstance().getConfigParmsInfo().channelId

    val androidId: String
        get() = DeviceUtils.getAndroidId(context)

    val googleAid: String
        get() = DeviceUtils.getGoogleAdId(context)

    val os: String
        get() = if (DeviceUtils.isHarmonyOS()) "harmony" else "android"

    val osVersion: String
        get() = DeviceUtils.getOSVersion()

    val appVersion: String
        get() = AppUtils.getVersionName(context) ?: ""

    val deviceModel: String
        get() = DeviceUtils.getDeviceModel() ?: ""

    val language: String
        get() {
            return context?.let {
                // Uses the locale of the application context's resources, not SDKConfig.locale. A
                // null context yields an empty string.
                DeviceUtils.getLilithLanguageCode(it.applicationContext.resources.configuration.locale)
            } ?: ""
        }

    val lilithId: String
        get() = SDKRuntime.getInstance().queryCurrentUserInfo()?.lilithId ?: ""

    val sdkServerRegion: String
        get() = SDKRuntime.getInstance().queryCurrentUserInfo()?.sdkServerRegion ?: ""

    override fun toString(): String {
        // Building this string calls every getter, so each call repeats all the runtime and device
        // lookups.
        return "ExportApplicationInfo(context=$context, gameID='$gameID', appID='$appID', gmOpenId='$gmOpenId', packageName='$packageName', channel='$channel', androidId='$androidId', googleAid='$googleAid', os='$os', osVersion='$osVersion', appVersion='$appVersion', deviceModel='$deviceModel', language='$language', lilithId='$lilithId', sdkServerRegion='$sdkServerRegion')"
    }

    interface Callback {
        fun onResponse(exportApplicationInfo: ExportApplicationInfo)
    }
}
