/*
 * Network helpers that turn lookup failures into null results and log them through LLog instead of
 * throwing.
 */
package com.galnotra.sdk.base.network

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo
import com.galnotra.sdk.common.util.LLog
import java.net.InetAddress
import java.net.UnknownHostException
import java.net.URL

object NetworkUtil {

    private const val TAG = "NetworkUtil"

    /**
     * 查询IP Address
     * @param url
     */
    @JvmStatic
    fun queryIPAddress(url: URL?): String? {
        if (url == null) {
            return null
        }
        val host = url.host
        return try {
            // This can block on DNS resolution. Only UnknownHostException is caught; a null url
            // returns null before any lookup.
            val addresses = InetAddress.getByName(host)
            addresses.hostAddress
        } catch (e: UnknownHostException) {
            LLog.w(TAG, "queryIPAddress", e)
            null
        }
    }

    @JvmStatic
    fun getNetworkInfo(context: Context?): NetworkInfo? {
        return try {
            // A null context, or a service that is not a ConnectivityManager, yields null through
            // the safe calls. Any other throwable is logged and also gives null.
            return (context?.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager)?.activeNetworkInfo
        } catch (t: Throwable) {
            LLog.w(TAG, "getNetworkInfo", t)
            null
        }
    }
}
