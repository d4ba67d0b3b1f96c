/*
 * Hands out one IapServiceImpl, which is created lazily on the first getInstance call.
 */
package com.galnotra.sdk.payment.iap

/**
 * The program's one IapService.
 */
object IapServiceFactory {

    private val service: IapService by lazy { IapServiceImpl() }

    @JvmStatic
    fun getInstance(): IapService = service
}
