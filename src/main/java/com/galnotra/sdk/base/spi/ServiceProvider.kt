/*
 * Describes how to get one service of a type: from a fixed value, from a class created by
 * reflection, or from a factory. Construction requires exactly one of these sources, and instance
 * returns the value, a lazily created shared object, or a new object on each call.
 */
package com.galnotra.sdk.base.spi

import java.util.concurrent.Callable

/**
 * 服务提供者。
 * 一个对象只负责某个类型服务的创建
 */
class ServiceProvider<T>(
    val type: Class<T>,
    val name: String? = null,
    private val isSingleton: Boolean = true,
    private val implementationClass: Class<out T>? = null,
    private val factory: Callable<out T>? = null,
    private val value: T? = null,
) {
    init {
        check(
            listOfNotNull(
                value,
                implementationClass,
                factory,
            ).size == 1
        ) {
            "$this[$type][$name] must provides service in exactly one way"
        }
    }

    /**
     * 单例
     */
    private val singleton by lazy {
        if (isSingleton) newInstance() else null
    }

    /**
     * 获取服务实例
     */
    val instance: T?
        get() = value ?: if (isSingleton) singleton else newInstance()

    /**
     * 使用 [Callable] 创建对象，创建异常不需要 crash，返回 null 即可
     */
    private fun newInstance(): T? {
        return try {
            // Any exception from the factory or the constructor gives null, and for singletons the
            // lazy property keeps that null.
            factory?.call() ?: implementationClass?.newInstance()
        } catch (t: Throwable) {
            null
        }
    }
}
