package com.galnotra.sdk.payment.iap

/** A paid and confirmed purchase: the product, the price paid (micro units) and the quantity. */
data class IapPayResult(
    val productId: String,
    val price: Int,
    val quantity: Int
)
