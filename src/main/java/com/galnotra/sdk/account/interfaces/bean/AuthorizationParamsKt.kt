/*
 * Extension properties over account parameters; each first narrows IAccountParams to an
 * AuthorizationParamsImpl and yields null whenever that narrowing fails.
 */
@file:JvmName("AuthorizationParamsKt")

package com.galnotra.sdk.account.interfaces.bean

import com.galnotra.sdk.base.strategy.login.BaseLoginStrategy

/**
 * Null unless the receiver implements AuthorizationParamsProvider and its authorizationParams is
 * specifically an AuthorizationParamsImpl.
 */
internal val IAccountParams.authParamsImpl: AuthorizationParamsImpl?
    get() = (this as? AuthorizationParamsProvider)?.run {
        authorizationParams as? AuthorizationParamsImpl
    }

val IAccountParams.loginStrategy: BaseLoginStrategy?
    get() = authParamsImpl?.run { strategy }

/**
 * 返回[AuthorizationParams.getInfo]中非null的信息集合
 * @see [AuthorizationParams.getInfo]
 */
internal val IAccountParams.authParamsInfo: Map<String, String>?
    get() = authParamsImpl
        ?.run { info }
        ?.filterNotNull()

/**
 * 去除[this]中键或值为null的条目，返回一个新集合
 */
private fun <K, V> Map<K, V?>.filterNotNull(): Map<K, V> =
    mutableMapOf<K, V>().also { map ->
        for ((key, value) in entries) {
            // Both key and value are checked because K may itself be nullable; for example {a=1,
            // b=null} becomes {a=1}.
            if (key != null && value != null) {
                map[key] = value
            }
        }
    }
