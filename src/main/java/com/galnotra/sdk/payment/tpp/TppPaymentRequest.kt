package com.galnotra.sdk.payment.tpp

import com.galnotra.sdk.common.constant.PayType

/**
 * A payment of value (in the currency's smallest unit) by type; ext goes to the server as the
 * order's context.
 */
data class TppPaymentRequest(
    val value: Int,
    val type: PayType,
    val name: String? = null,
    val desc: String? = null,
    val currency: String? = null,
    val ext: String? = null,
    val notifyArea: String? = null,
    val goodsId: String? = null
)
