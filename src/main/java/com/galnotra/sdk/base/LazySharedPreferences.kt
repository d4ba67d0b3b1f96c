package com.galnotra.sdk.base

import android.content.Context
import android.content.SharedPreferences

/**
 * SharedPreferences of the given name, opened on first use from the SDK's application context, so
 * an instance may be made before the SDK is initialised.
 */
open class LazySharedPreferences(private val name: String) {

    val sharedPreferences: SharedPreferences by lazy {
        SDKRuntime.getInstance().applicationContext.getSharedPreferences(name, Context.MODE_PRIVATE)
    }

    fun getAll(): Map<String, *> = sharedPreferences.all

    fun getLong(key: String, defValue: Long): Long = sharedPreferences.getLong(key, defValue)

    fun getBoolean(key: String, defValue: Boolean): Boolean = sharedPreferences.getBoolean(key, defValue)

    fun edit(): SharedPreferences.Editor = sharedPreferences.edit()
}
