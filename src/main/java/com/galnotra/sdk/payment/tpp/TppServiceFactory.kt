/*
 * Hands out one TppServiceImpl, which is created lazily on the first getInstance call.
 */
package com.galnotra.sdk.payment.tpp

/**
 * The program's one TppService.
 */
object TppServiceFactory {

    private val service: TppService by lazy { TppServiceImpl() }

    @JvmStatic
    fun getInstance(): TppService = service
}
