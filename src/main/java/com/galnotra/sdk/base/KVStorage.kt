/*
 * Keeps key-value pairs in a SharedPreferences file named by a fixed prefix plus the given name,
 * and adds strings that expire. Each write stores the current time under the key plus a suffix.
 * Each read first deletes both entries when they are older than the age given, then reads the
 * value.
 */
package com.galnotra.sdk.base

import android.content.SharedPreferences

class KVStorage(val name: String) : LazySharedPreferences(SP_NAME_PREFIX + name) {
    fun putStringWithExpiration(key: String, value: String?) {
        sharedPreferences.edit()
            .putString(key, value)
            .putUpdateTime(key)
            .apply()
    }

    fun getStringWithExpiration(key: String, defVal: String?, maxAgeMillis: Long): String? =
        sharedPreferences.removeIfExpired(key, maxAgeMillis).getString(key, defVal)

    private fun SharedPreferences.Editor.putUpdateTime(key: String): SharedPreferences.Editor =
        putLong(key + UPDATED_AT, System.currentTimeMillis())

    private fun SharedPreferences.removeIfExpired(key: String, maxAgeMillis: Long): SharedPreferences {
        val updatedAt = getLong(key + UPDATED_AT, -1L)
        // Keys with no stored time read -1 and never expire; e.g. written at 1000 with max age
        // 500, a read at 1600 removes it, but one at 1400 keeps it.
        if (updatedAt > 0 && updatedAt + maxAgeMillis < System.currentTimeMillis()) {
            edit()
                .remove(key)
                .remove(key + UPDATED_AT)
                .apply()
        }
        return this
    }

    companion object {
        private const val SP_NAME_PREFIX = "com.galnotra.sdk.kv."
        private const val UPDATED_AT = ".__updatedAt"

        /**
         * Built on first access, while CACHE is built as soon as the companion object loads.
         */
        val DEFAULT: KVStorage by lazy { KVStorage("default") }

        val CACHE = KVStorage("cache")
    }

}
