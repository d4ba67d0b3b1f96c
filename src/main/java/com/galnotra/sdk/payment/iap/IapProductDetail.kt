package com.galnotra.sdk.payment.iap

/** A product as the store offers it, with its price as the store shows it. */
data class IapProductDetail(
    val productId: String?,
    val productType: IapProductType,
    val title: String?,
    val name: String?,
    val desc: String?,
    val price: String?,
    val priceCurrencyCode: String?
)
