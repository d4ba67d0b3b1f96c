/*
 * Reads Android system properties by name through a reflectively found SystemProperties.get,
 * giving null when that method cannot be found or returns a non-String.
 */
@file:JvmName("SystemPropsKt")

package com.galnotra.sdk.gamekit.devicescore

import android.annotation.SuppressLint
import java.lang.reflect.Method

// android.os.SystemProperties.get(String), looked up by reflection
@delegate:SuppressLint("PrivateApi")
private val getSystemPropertyMethod: Method? by lazy {
    runCatching {
        Class.forName("android.os.SystemProperties").getMethod("get", String::class.java)
    }.getOrNull()
}

fun getSystemProp(name: String): String? {
    return getSystemPropertyMethod?.invoke(null, name) as? String
}
