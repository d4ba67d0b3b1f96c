/*
 * Forwards calls to an optional DouYinBaseProxy implementation that is loaded by reflection on
 * first use. If that class cannot be loaded or cast, the proxy is null and every forwarding method
 * does nothing. Each public method catches exceptions and logs them, so failures never reach
 * callers. Only douYinOnCreate also requires douYinIsValid, which checks the API level and a
 * non-empty app_id in the asset config.json.
 */
package com.galnotra.sdk.base.strategy.douyin

import android.app.Activity
import android.os.Build
import android.text.TextUtils
import com.galnotra.sdk.LilithSDK
import com.galnotra.sdk.common.util.FileUtils
import com.galnotra.sdk.common.util.LLog

object DouYinManager {

    private var TAG = "DouYinManager"

    /**
     * The lazy delegate runs douYinBaseProxy() once and caches its result, including null, so a
     * failed load is not retried.
     */
    private val douYinBaseProxyLazy: DouYinBaseProxy? by lazy { douYinBaseProxy() }

    fun douYinOnCreate() {
        try {
            // The configuration check gates creation only; init, login and pay forward without it.
            if (douYinIsValid()) {
                douYinBaseProxyLazy?.onCreate()
            } else {
                LLog.w(TAG, "douyin is invalid")
            }
        } catch (e: Exception) {
            LLog.d(TAG, "create dou_yin fail " + e.message)
        }
    }

    /**
     * A null activity is passed through to the proxy unchanged.
     */
    fun douYinInit(activity: Activity?, callback: DouYinResultCallback) {
        try {
            douYinBaseProxyLazy?.init(activity, callback)
        } catch (e: Exception) {
            LLog.d(TAG, "init dou_yin fail " + e.message)
        }
    }

    fun douYinSetGameActivity(activity: Activity?) {
        try {
            douYinBaseProxyLazy?.setGameActivity(activity)
        } catch (e: Exception) {
            LLog.e(TAG, "setGameActivity exception: $e")
        }
    }

    /**
     * The callback is handed to the proxy; if the proxy is null or throws, it is never invoked
     * here.
     */
    fun douYinLoginByGameAccount(activity: Activity, callback: DouYinResultCallback) {
        try {
            douYinBaseProxyLazy?.loginByGameAccount(activity, callback)
        } catch (e: Exception) {
            LLog.d(TAG, "login dou_yin fail " + e.message)
        }
    }

    /**
     * All payment arguments go to the proxy unchanged and unvalidated.
     */
    fun douYinRequestPay(
        activity: Activity,
        payValue: Int,
        payName: String?,
        payDesc: String?,
        payContext: String?,
        currency: String?,
        goodsId: String?,
        notifyArea: String?
    ) {
        try {
            douYinBaseProxyLazy?.requestPay(
                activity,
                payValue,
                payName,
                payDesc,
                payContext,
                currency,
                goodsId,
                notifyArea
            )
        } catch (e: Exception) {
            LLog.d(TAG, "pay dou_yin fail " + e.message)
        }
    }

    private fun douYinBaseProxy(): DouYinBaseProxy? {
        var douYinProxy: DouYinBaseProxy?
        try {
            // A missing class throws ClassNotFoundException, and a class without an accessible
            // no-arg constructor fails in newInstance. Both are caught below.
            val proxy: Any? =
                Class.forName("com.galnotra.sdk.base.strategy.pay.douyin.DouYinProxy").newInstance()
            douYinProxy = if (proxy == null) {
                throw NullPointerException("null cannot be cast to non-null type com.galnotra.sdk.base.strategy.douyin.DouYinBaseProxy")
            } else {
                // A loaded class that does not implement DouYinBaseProxy throws
                // ClassCastException, which also leads to null.
                proxy as DouYinBaseProxy
            }
        } catch (e: Exception) {
            douYinProxy = null
            LLog.w(TAG, "DouYin Proxy is NULL, $e")
        }
        return douYinProxy
    }

    /**
     * Check whether douyin is configured
     */
    fun douYinIsValid(): Boolean {
        // Below Lollipop, the feature is always reported as not configured.
        return if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            false
        } else {
            val tokenConfig = FileUtils.loadJSONFromAsset(
                LilithSDK.getInstance().application,
                "config.json"
            )
            // Valid only when config.json loads and its app_id value is non-empty.
            tokenConfig != null && !TextUtils.isEmpty(tokenConfig.getString("app_id"))
        }
    }
}
