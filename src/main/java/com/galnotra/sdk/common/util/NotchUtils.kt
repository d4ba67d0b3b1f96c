/*
 * Works out a notch height for an Activity and delivers it through OnNotchResultListener: the
 * status bar height when a notch is detected, otherwise 0. On API 28 and above it installs an
 * insets listener on the decor view and decides from displayCutout the first time insets arrive,
 * using the shared tag flag to report only once. Below API 28 it matches the lowercased
 * manufacturer and runs a vendor-specific probe, either reflective or a package feature check. The
 * result arrives synchronously before API 28 and later from the insets pass on newer versions.
 * Exceptions in doHandleNotch report 0.
 */
package com.galnotra.sdk.common.util

import android.app.Activity
import android.os.Build
import java.lang.reflect.Method
import java.util.Locale
import kotlin.jvm.JvmStatic

/**
 * 刘海屏检测
 */

object NotchUtils {

    /**
     * 获取状态栏高度
     */
    @JvmStatic
    fun getStatusBarHeight(activity: Activity): Int {
        // Stays 0 when the resource is missing or the lookup throws.
        var statusBarHeight = 0
        try {
            // Looks up the framework dimen by name; getIdentifier returns 0 when it is not found,
            // which the check below treats as absent.
            val resourceId = activity.applicationContext.resources.getIdentifier(
                    "status_bar_height",
                    "dimen",
                    "android"
            )
            if (resourceId > 0) {
                statusBarHeight =
                        activity.applicationContext.resources.getDimensionPixelSize(resourceId)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return statusBarHeight
    }

    /**
     * 仅在首次收到WindowInsets时回调结果
     */
    private var tag = true

    /**
     * 对外部开发的结果回调方式
     */
    interface OnNotchResultListener {
        /**
         * Height is in pixels, or 0 when no notch is found or detection fails.
         */
        fun setNotchResult(height: Int)
    }

    /**
     * 根据设备和版本来判断是否有刘海屏
     */
    @JvmStatic
    fun doHandleNotch(activity: Activity, listener: OnNotchResultListener) {
        try {
            //P的原生系统 可以通过以下代码进行检测
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                // Reset on each call so the newly installed listener reports exactly once.
                tag = true
                activity.window.decorView.setOnApplyWindowInsetsListener { v, insets ->
                    if (tag) {
                        tag = false
                        // A non-null cutout reports the status bar height; a null one reports 0.
                        val cutout = insets.displayCutout
                        cutout?.let {
                            listener.setNotchResult(getStatusBarHeight(activity))
                        }
                        if (cutout == null) {
                            listener.setNotchResult(0)
                        }
                    }
                    // Hands the insets back to the view's own handling, which a custom listener
                    // otherwise replaces.
                    v.onApplyWindowInsets(insets)
                }
            } else { //Android P 以下
                val manufacturer = Build.MANUFACTURER
                // With no manufacturer there is nothing to match, so 0 is reported immediately.
                if (manufacturer == null || manufacturer.isEmpty()) {
                    listener.setNotchResult(0)
                    return
                }
                // Lowercased for case-insensitive matching; for example, "HUAWEI" becomes
                // "huawei".
                val branchValue = manufacturer.lowercase(Locale.getDefault())
                LLog.d("lilith_notch","branch is " + branchValue)
                // Branches are tried in order, and each needs both a name match and a positive
                // probe. A brand match with a negative probe falls through to later brands and
                // finally to 0.
                if (manufacturer.lowercase(Locale.getDefault()).contains("huawei") && hasNotchAtHuawei(
                        activity
                    )
                ) { //华为
                    listener.setNotchResult(getStatusBarHeight(activity))
                } else if (branchValue.contains("xiaomi") && hasNotchXM(activity)) { //小米
                    listener.setNotchResult(getStatusBarHeight(activity))
                } else if (branchValue.contains("oppo") && hasNotchOPPO(activity)) { //Oppo
                    listener.setNotchResult(getStatusBarHeight(activity))
                } else if (branchValue.contains("vivo") && hasNotchAtVivo()) { //vivo
                    listener.setNotchResult(getStatusBarHeight(activity))
                } else {
                    listener.setNotchResult(0)
                }
            }
        } catch (e: Exception) {
            // Reporting 0 on failure means the listener still gets a callback.
            LLog.e("lilith_notch",e.message)
            e.printStackTrace()
            listener.setNotchResult(0)
        }
    }

    /**
     * 华为判断是否有刘海区域
     */
    fun hasNotchAtHuawei(activity: Activity): Boolean {
        var res = false
        try {
            // Loads the vendor class through the activity's class loader and calls its static
            // hasNotchInScreen reflectively; a missing class or method ends in the catch and
            // false.
            val classLoader = activity.classLoader
            val MyHwNotchSizeUtil = classLoader.loadClass("com.huawei.android.util.HwNotchSizeUtil")
            val get = MyHwNotchSizeUtil.getMethod("hasNotchInScreen")
            val ret = get.invoke(MyHwNotchSizeUtil) as Boolean
            LLog.d("lilith_notch","hw notch " + ret)
            res = get.invoke(MyHwNotchSizeUtil) as Boolean
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return res
    }

    /**
     * vivo 判断是否有刘海区域
     */
    fun hasNotchAtVivo(): Boolean {
        var res = false
        try {
            // Reflectively calls the static isFeatureSupport with an int flag; any failure, such
            // as the class being absent, leaves false.
            val FtFeature = Class.forName("android.util.FtFeature")
            val get: Method = FtFeature.getMethod("isFeatureSupport", Int::class.javaPrimitiveType)
            res = get.invoke(FtFeature, 0x00000020) as Boolean
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return res
    }

    /**
     * 判断是够有刘海屏  OPPO
     */
    private fun hasNotchOPPO(activity: Activity): Boolean {
        return try {
            // A plain package feature query; an exception gives false.
            activity.packageManager
                    .hasSystemFeature("com.oppo.feature.screen.heteromorphism")
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }

    /**
     * 判断是够有刘海屏 小米
     */
    fun hasNotchXM(activity: Activity): Boolean {
        try {
            val classLoader = activity.classLoader
            // Reads the "ro.miui.notch" system property reflectively with default 0; only a value
            // of exactly 1 counts as a notch.
            val SystemProperties = classLoader.loadClass("android.os.SystemProperties")
            val get = SystemProperties.getMethod("getInt", String::class.java, Int::class.javaPrimitiveType)
            val ret = get.invoke(SystemProperties, "ro.miui.notch", 0) as Int
            LLog.d("lilith_notch","xm notch " + ret)
            return ret == 1
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Reached only when the reflective lookup or call throws.
        return false
    }
}
