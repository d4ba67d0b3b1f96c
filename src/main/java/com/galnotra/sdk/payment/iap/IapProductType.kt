package com.galnotra.sdk.payment.iap

/** A one-time product (Play "inapp") or a subscription (Play "subs"). */
enum class IapProductType {
    INAPP,
    SUBS
}
