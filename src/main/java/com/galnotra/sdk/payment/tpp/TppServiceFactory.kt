package com.galnotra.sdk.payment.tpp

/**
 * The program's one TppService.
 */
object TppServiceFactory {

    private val instance: TppService by lazy { TppServiceImpl() }

    @JvmStatic
    fun getInstance(): TppService = instance
}
