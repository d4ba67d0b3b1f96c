package com.galnotra.sdk.payment.tpp

/** The state of the user's payment agreement. */
enum class TppPaymentAgreementSignStatus {
    UNSIGNED,
    SIGNED,
    CANCELLED,
    ERROR
}
