/*
 * Keeps, per agreement id, four entries formed by appending a suffix to the id: accepted flag,
 * version, write time and the SDK version name from AppUtils. setUserAccepted writes all four
 * together; didUserAccept reads the flag and version back; the hasAny checks scan every entry in
 * the store.
 */
package com.galnotra.sdk.compliance.useragreement.internal

import android.content.Context

import com.galnotra.sdk.base.KVStorage
import com.galnotra.sdk.base.SDKRuntime
import com.galnotra.sdk.common.util.AppUtils

/**
 * 以键值对的方式存储用户的协议变化
 */
object UserAgreementStateStore {
    private const val SUFFIX_ACCEPT = ".accept"
    private const val SUFFIX_VERSION = ".version"
    private const val SUFFIX_TIMESTAMP = ".timestamp"
    private const val SUFFIX_SDK_VERSION = ".sdk_version"

    private val context: Context
        get() = SDKRuntime.getInstance().getApplicationContext()

    /**
     * Created lazily, so the store is opened on first use rather than when the object loads.
     */
    private val storage: KVStorage by lazy { KVStorage("user_agreement.state") }

    fun hasAnyRecord(): Boolean = storage.getAll().isNotEmpty()

    fun hasAnyAcceptRecord(): Boolean {
        val all = storage.getAll()
        return if (all.isEmpty()) {
            false
        } else all.any { entry: Map.Entry<String, Any?> -> entry.key.endsWith(SUFFIX_ACCEPT) && entry.value == true }
    }

    fun didUserAccept(id: String, version: Long): Boolean {
        // The Long.MIN_VALUE default makes a missing version fail the check; accepting version 3
        // also satisfies a query for 2 but not for 4.
        val storedVersion = storage.getLong("$id$SUFFIX_VERSION", Long.MIN_VALUE)
        val accept = storage.getBoolean("$id$SUFFIX_ACCEPT", false)

        return storedVersion >= version && accept
    }

    /**
     * A null id (no agreement could be fetched) is kept under "null", so the fallback check in
     * hasAnyAcceptRecord still sees the answer.
     */
    fun setUserAccepted(id: String?, version: Long, accepted: Boolean) {
        // All four entries go into one commit, and the timestamp is overwritten on every call,
        // declines included.
        storage.edit().apply {
            putBoolean("$id$SUFFIX_ACCEPT", accepted)
            putLong("$id$SUFFIX_VERSION", version)
            putLong("$id$SUFFIX_TIMESTAMP", System.currentTimeMillis())
            putString("$id$SUFFIX_SDK_VERSION", AppUtils.getSDKVersionName(context))
        }.commit()
    }
}
