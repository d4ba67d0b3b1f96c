package com.galnotra.sdk.payment.tpp

import com.galnotra.sdk.common.constant.PayType

/** A paid amount and the way it was paid. */
data class TppPayResult(
    val amount: Int,
    val type: PayType
)
