/*
 * Compares two URLs by scheme, host and effective port, ignoring path and query, and ignoring
 * letter case in scheme and host.
 */
package com.galnotra.sdk.common.util

import android.net.Uri

object UrlUtils {
    /**
     * Same scheme, host and port (the scheme's default port when none is given).
     */
    @JvmStatic
    fun areSameOrigin(url1: String?, url2: String?): Boolean {
        if (url1.isNullOrEmpty() || url2.isNullOrEmpty()) {
            return false
        }
        val a = Uri.parse(url1)
        val b = Uri.parse(url2)
        return a.scheme.equals(b.scheme, ignoreCase = true) &&
            a.host.equals(b.host, ignoreCase = true) &&
            port(a) == port(b)
    }

    private fun port(uri: Uri): Int = when {
        uri.port != -1 -> uri.port
        uri.scheme.equals("http", ignoreCase = true) -> 80
        else -> 443
    }
}
