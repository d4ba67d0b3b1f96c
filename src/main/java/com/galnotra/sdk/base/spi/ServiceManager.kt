/*
 * Keeps a process-wide registry of service providers grouped by service type: put appends a
 * provider, and get, require and getAll look them up. Each put stores a new list instead of
 * changing the old one, and the order of registration decides which provider get returns first.
 */
package com.galnotra.sdk.base.spi

import android.os.Build
import java.util.concurrent.ConcurrentHashMap

/**
 * 服务管理类，提供服务的注册和查找
 */
class ServiceManager {
    
    /**
     * Mapping<服务类型, 服务列表>
     */
    private val serviceProviders: MutableMap<Class<*>, List<ServiceProvider<*>>> = ConcurrentHashMap()

    /**
     * 添加服务
     * @param provider 服务提供者
     */
    fun <T> put(provider: ServiceProvider<T>) {
        val type = provider.type
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Adding to the list builds a new list, so a list returned earlier by getAll does not
            // change after a later put.
            serviceProviders.compute(type) { _, list ->
                (list ?: emptyList()) + provider
            }
        } else {
            // Below N, the read, append and write run under this instance's lock, so two puts for
            // the same type cannot lose each other's provider.
            synchronized(this) {
                val origin = serviceProviders[type]
                val value = origin.orEmpty() + provider
                if (value != null) {
                    serviceProviders[type] = value
                } else if (origin != null) {
                    serviceProviders.remove(type)
                }
            }
        }
    }

    /**
     * 获取某类服务中的第一个
     * @param type 服务类型[Class]
     * @param name 服务名称
     * @return 匹配服务，能够找到第一个则返回，找不到返回 null
     */
    fun <T> get(type: Class<T>, name: String? = null): T? {
        // When a name is given, the first provider with that name wins. The result is null if
        // nothing matches or if the chosen provider fails to create its instance.
        val providers = getAll(type)
        return if (name == null) {
            providers.firstOrNull()
        } else {
            providers.firstOrNull {
                it.name == name
            }
        }?.instance
    }

    /**
     * 获取某类服务中的第一个
     * @param type 服务类型[Class]
     * @param name 服务名称
     * @return 匹配服务
     * @throws ServiceNotFoundException 如果服务找不到
     */
    fun <T> require(type: Class<T>, name: String? = null): T {
        return get(type, name) ?: throw ServiceNotFoundException("service not found: $type")
    }

    /**
     * 获取某类服务的所有
     */
    fun <T> getAll(type: Class<T>): List<ServiceProvider<T>> {
        @Suppress("UNCHECKED_CAST")
        return (serviceProviders[type] as List<ServiceProvider<T>>?) ?: emptyList()
    }

    companion object {
        private val _instance: ServiceManager = ServiceManager()

        @JvmStatic
        fun getInstance(): ServiceManager {
            return _instance
        }
    }
}
