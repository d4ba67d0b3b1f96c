package com.galnotra.sdk.payment.iap

import android.app.Activity
import com.galnotra.sdk.core.async.ResultCallback
import com.galnotra.sdk.core.async.Task

/**
 * In-app purchases through the store (Google Play): product prices, a purchase, unfinished
 * purchases and claimed goods.
 */
interface IapService {

    /** At most 20 product ids; more end with 60000001, a null argument with 60000003. */
    fun queryProductDetailsAsync(
        productType: IapProductType?,
        productIds: List<String>?,
        callback: ResultCallback<List<IapProductDetail>, Unit>?
    ): Task

    /** 60000002 when no store strategy is available, 60000003 for a null argument. */
    fun launchPurchaseFlowAsync(
        activity: Activity?,
        request: IapPurchaseRequest?,
        callback: ResultCallback<IapPayResult, Unit>?
    ): Task

    /** Confirms and finishes the purchases that the store still holds unfinished. */
    fun syncPurchasesAsync()

    /** Claims gift card / points-mall goods: ids and exts are paired by index. */
    fun consumeGoods(productIds: List<String>?, exts: List<String>?)
}
