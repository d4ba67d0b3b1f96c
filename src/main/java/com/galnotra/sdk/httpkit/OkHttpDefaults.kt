/*
 * Keeps one shared OkHttp client, built once when the object is initialized. One builder gives it
 * a shared dispatcher, a shared connection pool, a 10 second connect timeout and a 60 second limit
 * on the whole call.
 */
package com.galnotra.sdk.httpkit

import java.util.concurrent.TimeUnit

import okhttp3.ConnectionPool
import okhttp3.Dispatcher
import okhttp3.OkHttpClient

object OkHttpDefaults {

    private val dispatcher = Dispatcher()

    private val connectionPool = ConnectionPool()

    private fun defaultClientBuilder(): OkHttpClient.Builder {
        return OkHttpClient.Builder()
                .dispatcher(dispatcher)
                .connectionPool(connectionPool)
                .connectTimeout(10, TimeUnit.SECONDS)
                .callTimeout(60, TimeUnit.SECONDS)
    }

    private val defaultClient: OkHttpClient = defaultClientBuilder().build()

    fun defaultClient(): OkHttpClient {
        return defaultClient
    }
}
