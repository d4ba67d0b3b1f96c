package com.galnotra.sdk.payment.iap

/**
 * A purchase of productId; ext goes to the server as the order's context, notifyArea as its
 * notify area.
 */
data class IapPurchaseRequest(
    val productId: String,
    val productType: IapProductType,
    val ext: String,
    val notifyArea: String
)
