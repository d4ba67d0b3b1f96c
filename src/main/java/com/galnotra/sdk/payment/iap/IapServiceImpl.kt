/*
 * Connects the IAP service interface to the SDK's Google pay code. Product queries go to the
 * Google pay manager as a named "queryItems" call on the SDK's sub-thread handler, and purchases
 * go through a Google pay strategy obtained from DependencyManager. Each async method wraps its
 * callback with onMainThread inside a ValueHolderTask and returns that task at once. The task is
 * completed later with a CallResult.Success or CallResult.Error. Bad input is rejected up front
 * with fixed error codes before any work starts. Purchase sync and consumption are one-way calls
 * on the same manager, and their exceptions are only logged.
 */
package com.galnotra.sdk.payment.iap

import android.app.Activity
import android.os.Bundle

import com.galnotra.sdk.SDKRemoteCallback
import com.galnotra.sdk.base.SDKRuntime
import com.galnotra.sdk.base.manager.ManagerCenter
import com.galnotra.sdk.base.strategy.DependencyManager
import com.galnotra.sdk.base.strategy.pay.BasePayStrategy
import com.galnotra.sdk.base.strategy.pay.google.model.GoogleOrder
import com.galnotra.sdk.common.constant.PayType
import com.galnotra.sdk.common.util.LLog
import com.galnotra.sdk.core.async.CallResult
import com.galnotra.sdk.core.async.ResultCallback
import com.galnotra.sdk.core.async.Task
import com.galnotra.sdk.core.async.ValueHolderTask
import com.galnotra.sdk.core.async.onMainThread

/**
 * The class holds no state besides the log tag, so each call works only through the task and
 * listener objects it creates.
 */
class IapServiceImpl : IapService {

    private val tag = "IapServiceImpl"

    override fun queryProductDetailsAsync(
        productType: IapProductType?,
        productIds: List<String>?,
        callback: ResultCallback<List<IapProductDetail>, Unit>?
    ): Task {
        // The task keeps the onMainThread-wrapped callback. Every later result, including those
        // from the background query, is delivered through valueHolderTask.value rather than
        // through the raw callback.
        val valueHolderTask = ValueHolderTask(
            callback?.onMainThread()
        )
        // Any null argument ends the call with error 60000003. This report goes to the raw
        // callback, not the wrapped one, and if the callback itself is null nothing is reported.
        // The task is returned without posting any work.
        if (productType == null || productIds == null || callback == null) {
            LLog.re(tag, "queryProductDetailsAsync params is null")
            callback?.onComplete(
                CallResult.Error(
                    60000003,
                    "",
                    Unit
                )
            )
            return valueHolderTask
        }
        // At most 20 product ids can be queried at once
        if (productIds.size > 20) {

            // More than 20 ids fails with 60000001 before anything is posted, while exactly 20 is
            // still accepted.
            valueHolderTask.value?.onComplete(
                CallResult.Error(
                    60000001,
                    "",
                    Unit
                )
            )
            return valueHolderTask
        }

        // The enum becomes the string type passed to queryItems, and the when covers both
        // IapProductType values.
        val type = when (productType) {
            IapProductType.INAPP -> "inapp"
            IapProductType.SUBS -> "subs"
        }
        LLog.re(tag, "queryProductDetailsAsync, type = $type, productId = $productIds")
        // The manager call runs on the SDK's sub-thread handler, so this method returns the task
        // before any result exists.
        SDKRuntime.getInstance().threadManager.subThreadHandler.post {
            SDKRuntime.getInstance().getManager(ManagerCenter.GOOGLE_PAY_MANAGER).invoke(
                "queryItems",
                type,
                productIds.toTypedArray(),
                object : SDKRemoteCallback() {
                    // On success, params carries the product list under the key google_orders. On
                    // failure, errCode is passed through unchanged.
                    override fun onCallback(success: Boolean, errCode: Int, params: Bundle?) {
                        if (success) {
                            try {
                                var listData = when (productType) {
                                    IapProductType.INAPP -> {
                                        // Only orders with disposableGoods are kept, because the
                                        // price and currency for one-time products are read from
                                        // that object. Orders without it are dropped silently.
                                        val googleOrderList =
                                            (params?.getSerializable("google_orders") as? List<GoogleOrder>)
                                        googleOrderList?.filter { it.disposableGoods != null }
                                            ?.map {
                                                LLog.d(
                                                    tag,
                                                    "productId = ${it.productId}, name = ${it.name}, title = ${it.title}, desc = ${it.description}, " +
                                                            "price = ${it.disposableGoods?.formattedPrice}, symbol = ${it.disposableGoods?.sdkConvertCurrencyCodeWithSymbol}, type = ${it.productType}"
                                                )
                                                IapProductDetail(
                                                    productId = it.productId,
                                                    productType = productType,
                                                    title = it.title,
                                                    name = it.name,
                                                    desc = it.description,
                                                    price = it.disposableGoods?.formattedPrice,
                                                    priceCurrencyCode = it.disposableGoods?.sdkConvertCurrencyCodeWithSymbol
                                                )
                                            }
                                    }

                                    IapProductType.SUBS -> {

                                        val googleOrderList =
                                            (params?.getSerializable("google_orders") as? List<GoogleOrder>)
                                        // Each order can hold several subscriptionGoods, and each
                                        // of those can hold several combineItems. All are
                                        // flattened so that every combine item becomes its own
                                        // detail: two orders with one subscription of three items
                                        // each give six entries.
                                        googleOrderList?.map { it.subscriptionGoods }?.flatten()
                                            ?.map { it.combineItems }?.flatten()?.map {
                                                LLog.e(
                                                    tag,
                                                    "productId = ${it.productId}, name = ${it.billingItemName}, price = ${it.priceAmountMicros}, symbol = ${it.sdkConvertCurrencyCodeWithSymbol}"
                                                )
                                                // Subscription entries get an empty title and
                                                // description. Their price is the raw
                                                // priceAmountMicros number turned into text, so
                                                // 4990000 becomes "4990000" rather than a formatted
                                                // price.
                                                IapProductDetail(
                                                    productId = it.productId,
                                                    productType = productType,
                                                    title = "",
                                                    name = it.billingItemName,
                                                    desc = "",
                                                    price = "${it.priceAmountMicros}",
                                                    priceCurrencyCode = it.sdkConvertCurrencyCodeWithSymbol
                                                )
                                            }
                                    }
                                }
                                // A missing bundle, a missing key, or a value that is not a List
                                // yields null here. That case is reported as an empty success
                                // list, not as an error.
                                if (listData == null) {
                                    listData = emptyList()
                                }
                                valueHolderTask.value?.onComplete(
                                    CallResult.Success(listData)
                                )
                            } catch (e: Exception) {
                                // An exception while building the list, such as an element of the
                                // wrong type failing during mapping, is only logged. Nothing is
                                // sent to the callback in that case.
                                LLog.re(
                                    tag,
                                    "queryProductDetailsAsync onCallback success exception, $e"
                                )
                            }
                        } else {
                            valueHolderTask.value?.onComplete(
                                CallResult.Error(
                                    errCode,
                                    "",
                                    Unit
                                )
                            )
                        }
                    }

                })
        }

        return valueHolderTask
    }

    override fun launchPurchaseFlowAsync(
        activity: Activity?,
        request: IapPurchaseRequest?,
        callback: ResultCallback<IapPayResult, Unit>?
    ): Task {
        // The task works as in the query: it holds the wrapped callback, and the listener
        // completes it later.
        val valueHolderTask = ValueHolderTask(
            callback?.onMainThread()
        )
        // This uses the same null check and error code as the query, and nothing is started if the
        // activity, request or callback is missing.
        if (activity == null || request == null || callback == null) {
            LLog.re(tag, "queryProductDetailsAsync params is null")
            callback?.onComplete(
                CallResult.Error(
                    60000003,
                    "",
                    Unit
                )
            )
            return valueHolderTask
        }
        // The numeric type feeds both setSkuItemType and the pay_item_type string below, so the
        // two always agree.
        val type = when (request.productType) {
            IapProductType.INAPP -> 1
            IapProductType.SUBS -> 2
        }
        // The strategy reports back through this listener. Both paths complete the same task, and
        // each body catches its own exceptions, so a failure while building the result is only
        // logged.
        val listener = object : BasePayStrategy.PayListener {
            override fun onSuccess(
                errCode: Int,
                info: MutableMap<String, String>?,
                strategy: BasePayStrategy?
            ) {
                LLog.d(tag, "Google Pay onSuccess")

                try {
                    // The success info is a string map, and a missing pay_item_id becomes an empty
                    // product id.
                    val itemId = info?.get("pay_item_id") ?: ""

                    // These defaults cover absent or empty values: value 0 and quantity 1.
                    var value = 0
                    var quantity = 1
                    // value is assigned only after both numbers parse, so a bad quantity also
                    // discards a good value. For example, pay_value "499" with pay_item_quantity
                    // "x" yields value 0 and quantity 1. A bad pay_value throws before the
                    // quantity is read, so quantity also stays 1.
                    try {
                        val parsedValue = info?.get("pay_value")
                            .takeIf { !it.isNullOrEmpty() }?.toInt() ?: 0
                        quantity = info?.get("pay_item_quantity")
                            .takeIf { !it.isNullOrEmpty() }?.toInt() ?: 1
                        value = parsedValue
                    } catch (e: Exception) {
                        LLog.e(tag, "exception: $e")
                    }
                    valueHolderTask.value?.onComplete(
                        CallResult.Success(
                            IapPayResult(
                                productId = itemId,
                                value,
                                quantity
                            )
                        )
                    )

                } catch (e: Exception) {
                    LLog.e(tag, "exception = $e")
                }
            }

            // Failure forwards the strategy's errCode as the error code, and the info map is not
            // used.
            override fun onFail(errCode: Int, info: MutableMap<String, String>?, strategy: BasePayStrategy?) {
                try {
                    LLog.re(tag, "Google Pay onFail, errCode = $errCode")
                    valueHolderTask.value?.onComplete(
                        CallResult.Error(
                            errCode,
                            "",
                            Unit
                        )
                    )
                } catch (e: Exception) {
                    LLog.e(tag, "exception = $e")
                }
            }

        }

        try {
            LLog.reportTraceDebugLog(
                tag,
                "productId = ${request.productId}, ext = ${request.ext}, notify = ${request.notifyArea}"
            )
            // This map describes the purchase to the strategy: item type, product id, request.ext
            // under the key context, and the notify area.
            val initInfo = HashMap<String, String>()
            when (type) {
                1 -> initInfo["pay_item_type"] = "inapp"

                2 -> initInfo["pay_item_type"] = "subs"
            }
            initInfo["pay_item_id"] = request.productId
            initInfo["context"] = request.ext
            initInfo["notify_area"] = request.notifyArea

            // A null strategy is the only case that reaches the elvis branch and reports 60000002.
            // apply returns the strategy itself, so a started purchase never reaches that branch.
            DependencyManager.getInstance().getPayStrategy(
                activity,
                PayType.TYPE_GOOGLE,
                listener
            )?.apply {
                setSkuItemType(type)
                setInitInfo(initInfo)
                // The item type and init info are set before pay() is called, so the strategy
                // already holds them when the flow starts.
                pay()
            } ?: valueHolderTask.value?.onComplete(
                CallResult.Error(
                    60000002,
                    "",
                    Unit
                )
            )
        } catch (e: Exception) {
            // Exceptions while preparing or starting the purchase are only logged, and the task is
            // still returned without a result.
            LLog.e(tag, "exception = $e")
        }

        return valueHolderTask
    }

    /**
     * This asks the Google pay manager to run resetWorker. Nothing is returned or reported, and a
     * null manager or any exception just ends the call.
     */
    override fun syncPurchasesAsync() {
        try {
            SDKRuntime.getInstance().getManager(
                ManagerCenter.GOOGLE_PAY_MANAGER
            )?.invoke("resetWorker")
        } catch (e: Exception) {
            LLog.e(tag, "exception = $e")
        }
    }

    override fun consumeGoods(productIds: List<String>?, exts: List<String>?) {
        try {
            // Both lists must be non-null and non-empty, or the call returns without logging or
            // invoking anything. Their lengths are not compared here.
            if (productIds.isNullOrEmpty() || exts.isNullOrEmpty())
                return
            LLog.reportTraceDebugLog(tag, "productIds = $productIds, exts = $exts")
            // Both lists go to consumePurchased as arrays in their given order, and a null manager
            // skips the call.
            SDKRuntime.getInstance().getManager(
                ManagerCenter.GOOGLE_PAY_MANAGER
            )?.invoke("consumePurchased", productIds.toTypedArray(), exts.toTypedArray())
        } catch (e: Exception) {
            LLog.e(tag, "exception = $e")
        }
    }
}
