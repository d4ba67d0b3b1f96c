/*
 * Resolves a resource by key, type name and the app package, then reads it with the matching
 * Resources getter.
 */
package com.galnotra.sdk.base.config

import android.content.Context

/**
 * Reads the SDK's build-time config from the app's resources by name: bool, integer and string
 * values (res/values/core_config.xml). A missing context, key or resource gives the default.
 */
object AndroidResConfig {

    @JvmStatic
    fun <T> getConfigValue(context: Context?, key: String?, clazz: Class<T>?, defaultVal: T?): T? {
        if (context == null || key.isNullOrEmpty() || clazz == null) {
            return defaultVal
        }
        // Only String, Int, Long and Boolean, primitive or boxed, map to a resource type; any
        // other class gives the default.
        val type = valueType(clazz) ?: return defaultVal
        return try {
            val res = context.resources
            // getIdentifier returns 0 when no resource of that name and type exists in the app's
            // package.
            val id = res.getIdentifier(key, type, context.packageName)
            if (id == 0) {
                return defaultVal
            }
            val value: Any = when (type) {
                "bool" -> res.getBoolean(id)
                "integer" -> res.getInteger(id).let {
                    // Integer resources are read as Int and widened when a Long is asked for, so 5
                    // comes back as 5L.
                    if (clazz == Long::class.java || clazz == Long::class.javaObjectType) it.toLong() else it
                }
                else -> res.getString(id)
            }
            @Suppress("UNCHECKED_CAST")
            value as T
        } catch (e: Exception) {
            // Any exception while reading, such as a value that does not fit the requested type,
            // falls back to the default.
            defaultVal
        }
    }

    /**
     * Boolean shortcut, mainly for Java callers.
     */
    @JvmStatic
    fun getConfigValue(context: Context?, key: String, defaultVal: Boolean): Boolean? {
        return getConfigValue(context, key, Boolean::class.java, defaultVal)
    }

    private fun valueType(clazz: Class<*>): String? = when (clazz) {
        String::class.java -> "string"
        Int::class.java, Int::class.javaObjectType, Long::class.java, Long::class.javaObjectType -> "integer"
        Boolean::class.java, Boolean::class.javaObjectType -> "bool"
        else -> null
    }
}
