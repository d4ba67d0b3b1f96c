package com.galnotra.sdk.payment.tpp

import android.app.Activity
import com.galnotra.sdk.common.constant.PayType
import com.galnotra.sdk.core.async.ResultCallback
import com.galnotra.sdk.core.async.Task

/**
 * Domestic third-party payment (Alipay, WeChat): app pay, scan-to-pay orders and their status, and
 * the Alipay payment agreement. Errors 50000001-50000007.
 */
interface TppService {

    fun getAvailablePayTypes(): List<PayType>

    fun requestPayAsync(
        activity: Activity?,
        request: TppPaymentRequest?,
        callback: ResultCallback<TppPayResult, Unit>?
    ): Task

    fun requestScanToPayOrderAsync(
        activity: Activity?,
        request: TppPaymentRequest?,
        callback: ResultCallback<TppScanToPayOrder, Unit>?
    ): Task

    /** The status of a scan-to-pay order by its serial. */
    fun queryOrderStatusAsync(orderNo: String?, callback: ResultCallback<Int, Unit>?): Task

    fun queryAgreementPaySignStatusAsync(callback: ResultCallback<TppPaymentAgreementSignStatus, Unit>?): Task

    fun requestAgreementPaySignAsync(activity: Activity?, callback: ResultCallback<Unit, Unit>?): Task

    fun cancelAgreementPaySignAsync(callback: ResultCallback<Unit, Unit>?): Task
}
