package com.galnotra.sdk.payment.tpp

/** A scan-to-pay order: the QR code to show, its serial, and when it expires (ms; -1 never). */
data class TppScanToPayOrder(
    val qrCode: String,
    val serial: String,
    val expireTime: Long
)
