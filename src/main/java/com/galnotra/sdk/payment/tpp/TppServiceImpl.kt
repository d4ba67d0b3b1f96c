/*
 * Turns app payment requests into pre-checked charges, QR-scan orders, order-status queries and
 * payment-agreement sign, query and cancel calls. Each public method registers its callback in a
 * CallbackRegistry to get a call id, puts that id under "call_id" in a request map, and hands the
 * map to a handler taken from SDKRuntime. The observers registered in init receive the handler
 * answers and complete the matching registry entry. For pay and scan, initPayInfo must run before
 * preCheck, because preCheck snapshots mPayInfo and preCheckObserver restores that snapshot before
 * charging or creating the scan order. From there, non-scan types continue through a pay strategy,
 * and scan types through preCreateScan and preScanObserver.
 */
package com.galnotra.sdk.payment.tpp

import android.app.Activity
import android.text.TextUtils
import com.google.gson.Gson
import com.galnotra.sdk.LilithSDK
import com.galnotra.sdk.R
import com.galnotra.sdk.base.SDKRuntime
import com.galnotra.sdk.base.handler.HandlerCenter
import com.galnotra.sdk.base.observer.BaseObserver
import com.galnotra.sdk.base.strategy.DependencyManager
import com.galnotra.sdk.base.strategy.pay.BasePayStrategy
import com.galnotra.sdk.common.constant.PayType
import com.galnotra.sdk.common.util.LLog
import com.galnotra.sdk.core.async.CallResult
import com.galnotra.sdk.core.async.CallbackRegistry
import com.galnotra.sdk.core.async.ResultCallback
import com.galnotra.sdk.core.async.Task
import com.galnotra.sdk.core.async.ValueHolderTask
import com.galnotra.sdk.core.async.onMainThread
import com.galnotra.sdk.payment.tpp.internal.handler.PayContractHandler
import com.galnotra.sdk.payment.tpp.internal.handler.PayOrderStatusHandler
import com.galnotra.sdk.payment.tpp.internal.handler.PayPreCheckHandler
import com.galnotra.sdk.payment.tpp.internal.handler.PayPreScanHandler
import com.galnotra.sdk.payment.tpp.internal.model.WechatGoodsDetail
import com.galnotra.sdk.payment.tpp.internal.model.WechatOrderDetail
import com.galnotra.sdk.payment.tpp.internal.observer.PayContractObserver
import com.galnotra.sdk.payment.tpp.internal.observer.PayOrderStatusObserver
import com.galnotra.sdk.payment.tpp.internal.observer.PreCheckObserver
import com.galnotra.sdk.payment.tpp.internal.observer.PreScanObserver
import java.util.HashMap
import org.json.JSONArray
import org.json.JSONObject

/**
 * Implements TppService with one shared mActivity and mPayInfo for every request. A new pay or
 * scan request overwrites mActivity; each request's pay info is kept under its call id until its
 * pre-check answers. Each request is matched back to its callback only through the "call_id" entry
 * in the request attributes.
 */
class TppServiceImpl : TppService {

    /**
     * Assigned by requestPayAsync, requestScanToPayOrderAsync and requestAgreementPaySignAsync,
     * and read for resources and pay strategies. Any path that reads it before one of those
     * assignments throws, since it is lateinit.
     */
    lateinit var mActivity: Activity

    val tag: String = "TppServiceImpl"

    /**
     * Key/value pay info for the current request, built by initPayInfo and later given to the pay
     * strategy or copied into the scan pre-create call. goScanCharge also adds "detail" and
     * "call_id" to it.
     */
    private val mPayInfo = HashMap<String, String?>()

    /** A copy of mPayInfo for each call id whose pre-check has not answered yet. */
    private val mPayInfoByCall = HashMap<String, HashMap<String, String?>>()

    /**
     * Callbacks of requestPayAsync. They are completed by preCheck's age block, by
     * preCheckObserver's limit errors and by the pay listener created in preCheckObserver.
     */
    val tppCallbackRegistry = CallbackRegistry<TppPayResult, Unit>()

    /**
     * Callbacks of requestScanToPayOrderAsync. They are completed by preCheck, preCheckObserver or
     * preScanObserver, depending on where the request stops.
     */
    private val scanCallbackRegistry = CallbackRegistry<TppScanToPayOrder, Unit>()

    /**
     * Callbacks of queryOrderStatusAsync, completed only by scanOrderObserver with the matched
     * order's status int.
     */
    private val scanOrderCallbackRegistry = CallbackRegistry<Int, Unit>()

    private val payContractCallbackRegistry = CallbackRegistry<TppPaymentAgreementSignStatus, Unit>()

    /**
     * Completed only after both the server sign step and the strategy's signContract have
     * answered, or after one of them fails.
     */
    val payContractSignCallbackRegistry = CallbackRegistry<Unit, Unit>()

    private val payContractUnSignCallbackRegistry = CallbackRegistry<Unit, Unit>()

    /**
     * Handles the pre-check answer for both pay and scan requests and decides whether to charge,
     * create a scan order or report a limit error.
     */
    private val preCheckObserver = object : PreCheckObserver() {
        override fun onSuccess(requestAttrs: Map<String, String>, data: JSONObject) {
            // A missing pay_type gives TYPE_NONE, which later reaches goCharge as is.
            var typeTemp = requestAttrs["pay_type"]?.toInt()?.let {
                PayType.parseValue(it)
            } ?: PayType.TYPE_NONE
            // A missing amount becomes 0 and is passed unchanged into TppPayResult or the scan
            // price.
            val amountTemp = requestAttrs["amount"]?.toInt() ?: 0
            val callId = requestAttrs["call_id"]
            // Puts back the pay info that was current when this call's pre-check was sent, so a
            // newer request's initPayInfo does not leak into this charge. If no snapshot exists,
            // mPayInfo is left as it is.
            mPayInfoByCall.remove(callId)?.let {
                mPayInfo.clear()
                mPayInfo.putAll(it)
            }

            // client_type_pay overrides the parsed type: "huabei" gives TYPE_ALI_ACL, "ali_scan"
            // and "wechat_scan" give the scan types, and any other value keeps the parsed type.
            typeTemp = if (requestAttrs["client_type_pay"] == "huabei") {
                PayType.TYPE_ALI_ACL
            } else if (requestAttrs["client_type_pay"] == "ali_scan") {
                PayType.TYPE_ALI_SCAN
            } else if (requestAttrs["client_type_pay"] == "wechat_scan") {
                PayType.TYPE_WECHAT_SCAN
            } else {
                typeTemp
            }

            // A response without charge_limit counts as "normal", so a missing field lets the
            // charge go ahead.
            val chargeLimit = data.optString("charge_limit", "normal")

            if ("normal" == chargeLimit) {
                // Scan types are answered later through preScanObserver. Every other type is
                // charged here, and its result comes through the listener below.
                if (typeTemp == PayType.TYPE_WECHAT_SCAN || typeTemp == PayType.TYPE_ALI_SCAN) {
                    goScanCharge(callId, amountTemp, typeTemp)
                } else {
                    goCharge(typeTemp, object : BasePayStrategy.PayListener {
                        override fun onSuccess(errCode: Int, info: Map<String, String>?, strategy: BasePayStrategy?) {
                            LLog.d(tag, "thirdPayListener onSuccess")
                            // Reports the restored amount and resolved type. For example, amount
                            // "600" with client_type_pay "huabei" yields TppPayResult(600,
                            // TYPE_ALI_ACL).
                            tppCallbackRegistry.callSuccess(callId?.toLongOrNull(), TppPayResult(amountTemp, typeTemp))
                        }

                        override fun onFail(errCode: Int, info: Map<String, String>?, strategy: BasePayStrategy?) {
                            LLog.re(tag, "thirdPayListener onFail, errCode = $errCode")
                            tppCallbackRegistry.callError(callId?.toLongOrNull(), errCode, "", Unit)
                        }
                    })
                }
            } else {
                LLog.reportTraceDebugLog(tag, "preCheckObserver : $chargeLimit")
                if (mActivity == null) {
                    LLog.re(tag, "preCheck activity is null")
                    return
                }
                val userInfo = LilithSDK.getInstance().queryCurrentUser() ?: return
                var errCode = 0
                var errMsg = ""
                // Error codes follow the limit kind: total_limited gives 50000001, single_limited
                // gives 50000002, and any other non-normal value gives 50000003. For the first
                // two, the message is chosen by ageLevel 3, 2 or anything else.
                if ("total_limited" == chargeLimit) {
                    errCode = 50000001
                    errMsg = when (userInfo.userInfo.ageLevel) {
                        3 -> {
                            mActivity.resources?.getString(R.string.lilith_sdk_domestic_abuse_prevention_notice_sixteen_eighteen_total) ?: ""
                        }
                        2 -> {
                            mActivity.resources?.getString(R.string.lilith_sdk_domestic_abuse_prevention_notice_eight_sixteen_total) ?: ""
                        }
                        else -> {
                            mActivity.resources?.getString(R.string.lilith_sdk_domestic_abuse_prevention_notice_amount_total_limit) ?: ""
                        }
                    }
                } else if ("single_limited" == chargeLimit){
                    errCode = 50000002
                    errMsg = when (userInfo.userInfo.ageLevel) {
                        3 -> {
                            mActivity.resources?.getString(R.string.lilith_sdk_domestic_abuse_prevention_notice_sixteen_eighteen_single) ?: ""
                        }
                        2 -> {
                            mActivity.resources?.getString(R.string.lilith_sdk_domestic_abuse_prevention_notice_eight_sixteen_single) ?: ""
                        }
                        else -> {
                            mActivity.resources?.getString(R.string.lilith_sdk_domestic_abuse_prevention_notice_amount_single_limit) ?: ""
                        }
                    }
                } else {
                    errCode = 50000003
                    errMsg = mActivity.resources?.getString(R.string.lilith_sdk_domestic_abuse_prevention_notice_amount_limit_no) ?: ""
                }

                // The error must go to the registry that issued this call id. A scan request's id
                // looked up in tppCallbackRegistry would match nothing or a different call.
                if (typeTemp == PayType.TYPE_WECHAT_SCAN || typeTemp == PayType.TYPE_ALI_SCAN) {
                    scanCallbackRegistry.callError(callId?.toLongOrNull(), errCode, errMsg, Unit)
                } else {
                    tppCallbackRegistry.callError(callId?.toLongOrNull(), errCode, errMsg, Unit)
                }
            }
        }

        // The whole failure path sits in a try, so a bad pay_type number only gets logged here
        // instead of escaping into the observer dispatch.
        override fun onFail(requestAttrs: Map<String, String>, errCode: Int) {
            try {
                val type = requestAttrs["pay_type"]?.toInt()?.let {
                    PayType.parseValue(it)
                }
                LLog.reportTraceDebugLog(tag, "preCheckObserver onFail, type = $type, errCode = $errCode")
                // Drops the snapshot, since no charge will follow for this call.
                mPayInfoByCall.remove(requestAttrs["call_id"])
                // Scan types go out as pay_type 3/4 with client_type_pay naming the scan.
                val scan = requestAttrs["client_type_pay"] == "ali_scan" || requestAttrs["client_type_pay"] == "wechat_scan"
                // Checks both client_type_pay and the parsed type, so scan requests are recognised
                // whichever way they were marked.
                if (scan || type == PayType.TYPE_WECHAT_SCAN || type == PayType.TYPE_ALI_SCAN) {
                    scanCallbackRegistry.callError(requestAttrs["call_id"]?.toLongOrNull(), errCode, "", Unit)
                } else {
                    tppCallbackRegistry.callError(requestAttrs["call_id"]?.toLongOrNull(), errCode, "", Unit)
                }
            } catch (e: Exception) {
                LLog.re(tag, "preCheckObserver onFail : $e")
            }
        }
    }

    // 聚合预下单接口通知
    private val preScanObserver = object : PreScanObserver() {
        // Receives the scan pre-create answer. It resolves the scan callback with the QR code,
        // serial and expiry.
        override fun onSuccess(requestAttrs: Map<String, String>?, data: JSONObject?) {
            if (data == null) {
                return
            }
            try {
                // getString throws when serial, qr_code or expire_time is missing. The catch below
                // then only logs, and the scan callback gets no result from this answer.
                val mSerial = data.getString("serial")
                val qrCode = data.getString("qr_code")
                // A positive expire_time is multiplied by 1000, so 300 becomes 300000. Zero or a
                // negative value becomes -1.
                val time = if (data.getLong("expire_time") > 0) data.getLong("expire_time") * 1000 else -1L
                LLog.reportTraceDebugLog(tag, "preScanObserver success, mSerial = $mSerial, qrCode = $qrCode, time = $time")
                // call_id is present here because goScanCharge merged it into the map sent to
                // preCreateScan.
                scanCallbackRegistry.callSuccess(requestAttrs?.get("call_id")?.toLongOrNull(), TppScanToPayOrder(qrCode, mSerial, time))
            } catch (e: Exception) {
                LLog.re(tag, "preScanObserver exception = $e")
            }
        }

        override fun onFail(requestAttrs: Map<String, String>?, errCode: Int) {
            scanCallbackRegistry.callError(requestAttrs?.get("call_id")?.toLongOrNull(), errCode, "", Unit)
            LLog.re(tag, "preScanObserver onFail = $errCode")
        }
    }

    /**
     * Receives order-status answers. It compares each entry's out_trade_no in the returned "list"
     * with the request's "serials" value.
     */
    private val scanOrderObserver = object : PayOrderStatusObserver() {
        override fun onSuccess(requestAttrs: Map<String, String>?, data: JSONObject?) {
            try {
                // optString returns an empty string for a missing list. JSONArray rejects that
                // string, so the catch answers with 50000004.
                var list = data?.optString("list") ?: return
                var jsonArray = JSONArray(list)
                var matched = false
                for (i in 0 until jsonArray.length()) {
                    var jsonObj = jsonArray.getJSONObject(i)
                    if (requestAttrs?.get("serials") != null && requestAttrs["serials"] == jsonObj.optString("out_trade_no")) {
                        var status = jsonObj.optInt("status")
                        matched = true
                        // Each matching entry completes the call with its status. If several
                        // entries match, callSuccess is called once per match.
                        scanOrderCallbackRegistry.callSuccess(requestAttrs["call_id"]?.toLongOrNull(), status)
                        LLog.reportTraceDebugLog(tag, "scanOrderObserver status = $status")
                    } else {
                        LLog.re(tag, "scan orderId is not match")
                    }
                }
                // An empty array, or no entry with a matching out_trade_no, also ends in 50000004.
                if (!matched) {
                    scanOrderCallbackRegistry.callError(requestAttrs?.get("call_id")?.toLongOrNull(), 50000004, "", Unit)
                }
            } catch (e: Exception) {
                LLog.re("queryOrderStatusAsync", "exception = $e")
                scanOrderCallbackRegistry.callError(requestAttrs?.get("call_id")?.toLongOrNull(), 50000004, "", Unit)
            }
        }

        override fun onFail(requestAttrs: Map<String, String>?, errCode: Int) {
            scanOrderCallbackRegistry.callError(requestAttrs?.get("call_id")?.toLongOrNull(), errCode, "", Unit)
        }
    }

    private val payContractObserver = object : PayContractObserver() {
        override fun onQuerySuccess(requestAttrs: Map<String, String>?, data: JSONObject?) {
            // Status mapping: 0 means UNSIGNED, 2 or 3 means CANCELLED, 1 means SIGNED. Any other
            // number, or null data (status null), gives ERROR.
            var status = data?.optInt("status")
            var tppStatus = if (status == 0) {
                TppPaymentAgreementSignStatus.UNSIGNED
            } else if (status == 2 || status == 3) {
                TppPaymentAgreementSignStatus.CANCELLED
            } else {
                if (status == 1) {
                    TppPaymentAgreementSignStatus.SIGNED
                } else {
                    TppPaymentAgreementSignStatus.ERROR
                }
            }
            payContractCallbackRegistry.callSuccess(requestAttrs?.get("call_id")?.toLongOrNull(), tppStatus)
        }

        override fun onQueryFail(requestAttrs: Map<String, String>?, errCode: Int) {
            LLog.reportTraceDebugLog(tag, "onQueryFail errCode = $errCode")
            payContractCallbackRegistry.callError(requestAttrs?.get("call_id")?.toLongOrNull(), errCode, "", Unit)
        }

        // The server's "order" string is handed to the pay strategy as the sign token. The sign
        // callback is only completed once the strategy reports back.
        override fun onSignSuccess(requestAttrs: Map<String, String>?, data: JSONObject?) {
            val token = data?.optString("order")
            // payType stays null when requestAttrs is null or has no pay_type, and getPayStrategy
            // receives that null.
            var payType =  if (requestAttrs != null && requestAttrs["pay_type"] != null) {
                requestAttrs["pay_type"]?.toInt()?.let {
                    PayType.parseValue(it)
                }
            } else {
                null
            }
            // Uses the activity stored by requestAgreementPaySignAsync, which starts this sign
            // flow.
            DependencyManager.getInstance().getPayStrategy(mActivity, payType, null).signContract(mActivity, token, object : BasePayStrategy.SignContractListener {
                override fun onSignContractSuccess() {
                    payContractSignCallbackRegistry.callSuccess(requestAttrs?.get("call_id")?.toLongOrNull(), Unit)
                }

                override fun onSignContractFailed(errCode: Int) {
                    payContractSignCallbackRegistry.callError(requestAttrs?.get("call_id")?.toLongOrNull(), errCode, "", Unit)
                }
            })
        }

        override fun onSignFail(requestAttrs: Map<String, String>?, errCode: Int) {
            LLog.reportTraceDebugLog(tag, "onSignFail errCode = $errCode")
            // A server-side sign failure completes the sign callback directly, without reaching
            // the strategy.
            payContractSignCallbackRegistry.callError(requestAttrs?.get("call_id")?.toLongOrNull(), errCode, "", Unit)
        }

        override fun onUnSignSuccess(requestAttrs: Map<String, String>?, data: JSONObject?) {
            // Un-signing needs no client step, so the server answer completes the call at once.
            payContractUnSignCallbackRegistry.callSuccess(requestAttrs?.get("call_id")?.toLongOrNull(), Unit)
        }

        override fun onUnSignFail(requestAttrs: Map<String, String>?, errCode: Int) {
            LLog.reportTraceDebugLog(tag, "onUnSignFail errCode = $errCode")
            payContractUnSignCallbackRegistry.callError(requestAttrs?.get("call_id")?.toLongOrNull(), errCode, "", Unit)
        }

    }

    /**
     * Without these registrations the public async methods would send requests but nothing would
     * ever complete their callbacks, because only the observers read the answers.
     */
    init {
        SDKRuntime.getInstance().addObserver(preCheckObserver, BaseObserver.TYPE_MAIN_THREAD_ASYNC)
        SDKRuntime.getInstance().addObserver(preScanObserver, BaseObserver.TYPE_MAIN_THREAD_ASYNC)
        SDKRuntime.getInstance().addObserver(scanOrderObserver, BaseObserver.TYPE_MAIN_THREAD_ASYNC)
        SDKRuntime.getInstance().addObserver(payContractObserver, BaseObserver.TYPE_MAIN_THREAD_ASYNC)
    }

    /**
     * A valid TYPE_VIRTUAL excludes every other type. Otherwise, in a cloud game only TYPE_ALI is
     * offered, without a validity check. Outside a cloud game, valid TYPE_ALI adds three entries
     * and valid TYPE_WECHAT adds two. The result can be empty.
     */
    override fun getAvailablePayTypes(): List<PayType> {
        val list = mutableListOf<PayType>()
        if (DependencyManager.getInstance().isPayValid(PayType.TYPE_VIRTUAL)) {
            list.add(PayType.TYPE_VIRTUAL)
        } else {
            // 云游戏环境，默认强制支付包支付
            if (SDKRuntime.getInstance().isCloudGame()) {
                list.add(PayType.TYPE_ALI)
            } else {
                if (DependencyManager.getInstance().isPayValid(PayType.TYPE_ALI)) {
                    list.add(PayType.TYPE_ALI)
                    // 支付宝 ACL 支付方式
                    list.add(PayType.TYPE_ALI_ACL)
                    // 支付宝 扫码 支付方式
                    list.add(PayType.TYPE_ALI_SCAN)
                }
                // 微信 APP 支付方式
                if (DependencyManager.getInstance().isPayValid(PayType.TYPE_WECHAT)) {
                    list.add(PayType.TYPE_WECHAT)
                    // 微信 扫码 支付方式
                    list.add(PayType.TYPE_WECHAT_SCAN)
                }
            }
        }

        // Sorted by PayType's natural order, so the insertion order above does not matter.
        return list.sorted()
    }

    /**
     * The returned task holds the callback wrapped by onMainThread. The null-input error at
     * 50000006 goes to the unwrapped callback directly.
     */
    override fun requestPayAsync(
        activity: Activity?,
        request: TppPaymentRequest?,
        callback: ResultCallback<TppPayResult, Unit>?
    ): Task {
        val task = ValueHolderTask(callback?.onMainThread())
        try {
            if (activity!= null && request != null && callback != null) {
                LLog.reportTraceDebugLog(tag, "value = ${request.value}, name = ${request.name}, desc = ${request.desc}, type = ${request.type}, ext = ${request.ext}, goodsId = ${request.goodsId}")
                // Must be set before preCheck, which reads mActivity's resources in its age block.
                mActivity = activity
                initPayInfo(request)
                // newCall registers the callback first, so the id in the request map already
                // resolves when any observer answers.
                preCheck(tppCallbackRegistry.newCall(callback).callId.toString(), request.value, request.type)
            } else {
                LLog.e(tag, "request or activity or callback is null")
                callback?.onComplete(CallResult.Error(50000006, "", Unit))
            }
        } catch (e: Exception) {
            LLog.re(tag, "requestPayAsync : $e")
        }

        return task
    }

    /**
     * Same flow as requestPayAsync, but the call id comes from scanCallbackRegistry. Scan types
     * then continue to goScanCharge after the pre-check.
     */
    override fun requestScanToPayOrderAsync(
        activity: Activity?,
        request: TppPaymentRequest?,
        callback: ResultCallback<TppScanToPayOrder, Unit>?
    ): Task {
        val task = ValueHolderTask(callback?.onMainThread())
        try {
            if (request != null && callback != null && activity != null) {
                LLog.reportTraceDebugLog(tag, "value = ${request.value}, type = ${request.type}, ext = ${request.ext}")
                mActivity = activity
                initPayInfo(request)
                preCheck(scanCallbackRegistry.newCall(callback).callId.toString(), request.value, request.type)
            } else {
                LLog.e(tag, "request is null")
                callback?.onComplete(CallResult.Error(50000006, "", Unit))
            }
        } catch (e: Exception) {
            LLog.re(tag, "requestScanToPayOrderAsync : $e")
        }

        return task
    }

    /**
     * orderNo is passed on as is, including null. A null callback is only logged, and no request
     * is sent.
     */
    override fun queryOrderStatusAsync(orderNo: String?, callback: ResultCallback<Int, Unit>?): Task {
        val task = ValueHolderTask(callback?.onMainThread())
        try {
            if (callback == null) {
                LLog.e(tag, "callback is null")
            } else {
                LLog.reportTraceDebugLog(tag, "orderNo = $orderNo")
                val t = scanOrderCallbackRegistry.newCall(callback)
                var map = HashMap<String, String>()
                map["call_id"] = t.callId.toString()
                (SDKRuntime.getInstance().getHandler(HandlerCenter.PAY_ORDER_STATUS_HANDLER) as PayOrderStatusHandler).sendPayOrderStatus(orderNo, map)
            }
        } catch (e: Exception) {
            LLog.re(tag, "queryOrderStatusAsync: $e")
        }
        return task
    }

    /**
     * No activity is needed here, and the contract query always asks about TYPE_ALI.
     */
    override fun queryAgreementPaySignStatusAsync(callback: ResultCallback<TppPaymentAgreementSignStatus, Unit>?): Task {
        val task = ValueHolderTask(callback?.onMainThread())
        try {
            if (callback == null) {
                LLog.e(tag, "callback is null")
            } else if (!DependencyManager.getInstance().isPayValid(PayType.TYPE_ALI_SIGN_CONTRACT)) {
                // When agreement signing is unavailable, 50000005 is delivered through the task's
                // main-thread callback instead of the raw callback.
                task.value?.onComplete(CallResult.Error(50000005, "", Unit))
            } else {
                val t = payContractCallbackRegistry.newCall(callback)
                var map = HashMap<String, String>()
                map["call_id"] = t.callId.toString()
                (SDKRuntime.getInstance().getHandler(HandlerCenter.PAY_CONTRACT_HANDLER) as PayContractHandler).queryContractStatus(PayType.TYPE_ALI, map)
            }
        } catch (e: Exception) {
            LLog.re(tag, "queryAgreementPaySignStatusAsync : $e")
        }
        return task
    }

    /**
     * Stores the activity because onSignSuccess needs it to build the strategy and run
     * signContract.
     */
    override fun requestAgreementPaySignAsync(activity: Activity?, callback: ResultCallback<Unit, Unit>?): Task {
        val task = ValueHolderTask(callback?.onMainThread())
        try {
            if (activity != null && callback != null) {
                LLog.reportTraceDebugLog(tag, "requestAgreementPaySignAsync")
                mActivity = activity
                val t = payContractSignCallbackRegistry.newCall(callback)
                var map = HashMap<String, String>()
                map["call_id"] = t.callId.toString()
                (SDKRuntime.getInstance().getHandler(HandlerCenter.PAY_CONTRACT_HANDLER) as PayContractHandler).signContract(PayType.TYPE_ALI, map)
            } else {
                LLog.e(tag, "activity or callback is null")
                callback?.onComplete(CallResult.Error(50000006, "", Unit))
            }
        } catch (e: Exception) {
            LLog.re(tag, "requestAgreementPaySignAsync : $e")
        }
        return task
    }

    /**
     * A null callback is only logged, and no unsign request is sent.
     */
    override fun cancelAgreementPaySignAsync(callback: ResultCallback<Unit, Unit>?): Task {
        val task = ValueHolderTask(callback?.onMainThread())
        try {
            if (callback == null) {
                LLog.e(tag, "activity or callback is null")
            } else {
                LLog.reportTraceDebugLog(tag, "cancelAgreementPaySignAsync")
                val t = payContractUnSignCallbackRegistry.newCall(callback)
                var map = HashMap<String, String>()
                map["call_id"] = t.callId.toString()
                (SDKRuntime.getInstance().getHandler(HandlerCenter.PAY_CONTRACT_HANDLER) as PayContractHandler).unSignContract(PayType.TYPE_ALI, map)
            }
        } catch (e: Exception) {
            LLog.re(tag, "cancelAgreementPaySignAsync: $e")
        }

        return task
    }

    /**
     * Uses the activity and pay info stored earlier. setInitInfo must run before pay so the
     * strategy sees the restored pay info of this call.
     */
    private fun goCharge(type: PayType?, listener: BasePayStrategy.PayListener?) {
        if (listener != null && type != null) {
            try {
                // The listener given here is the one that completes tppCallbackRegistry for this
                // call id.
                val strategy = DependencyManager.getInstance().getPayStrategy(mActivity, type, listener)
                if (strategy == null) return
                strategy.setInitInfo(mPayInfo)
                strategy.pay()
            } catch (e: Exception) {
                LLog.re(tag, "goCharge: $e")
            }
        }
    }

    /**
     * Builds the scan pre-create request from mPayInfo, with price taken from the pre-check's
     * amount.
     */
    private fun goScanCharge(callId: String?, price: Int?, type: PayType?) {
        if (price != null && callId != null && type != null) {
            try {
                val payPreScanHandler = SDKRuntime.getInstance().getHandler(HandlerCenter.PAY_PRE_SCAN_HANDLER) as PayPreScanHandler
                var map = HashMap<String, String>()
                map["call_id"] = callId
                // 微信需要挺详细的详情
                if (type == PayType.TYPE_WECHAT_SCAN) {
                    // Uses goods_id (null when the request had none), the literal 1 and the price.
                    // The result is serialised with Gson into the "detail" entry.
                    var goodsDetail = WechatGoodsDetail(mPayInfo["goods_id"], 1, price)
                    var orderDetail = WechatOrderDetail(goodsDetail)
                    var gson = Gson()
                    mPayInfo["detail"] = gson.toJson(orderDetail)
                }
                // Merging call_id into mPayInfo is what makes it come back in preScanObserver's
                // requestAttrs. The handler fills the map it gets in place, so it gets this call's
                // own copy.
                mPayInfo.putAll(map)
                // type.payType is the integer code of the resolved scan type.
                payPreScanHandler.preCreateScan(HashMap(mPayInfo), type.payType)
            } catch (e: Exception) {
                LLog.re(tag, "goScanCharge : $e")
            }
        }
    }

    /**
     * Either blocks the request locally or sends it for a server pre-check whose answer arrives in
     * preCheckObserver.
     */
    private fun preCheck(callId: String?, price: Int?, type: PayType?) {

        if (price != null && callId != null && type != null) {
            try {
                // 已实名且年龄等级为 1 的用户直接拦截
                var userTemp = LilithSDK.getInstance().queryCurrentUser()
                // Only an identified user with ageLevel 1 who is not flagged isAbusePrevented is
                // stopped here. Such a user gets 50000007 without any server call.
                if (userTemp != null && userTemp.userInfo.isIdentified() && ! userTemp.userInfo.isAbusePrevented && userTemp.userInfo.ageLevel == 1) {
                    // Routes the error to the registry that issued this call id, chosen by the
                    // request type.
                    if (type == PayType.TYPE_WECHAT_SCAN || type == PayType.TYPE_ALI_SCAN) {
                        scanCallbackRegistry.callError(callId?.toLongOrNull(), 50000007, mActivity.resources?.getString(R.string.lilith_sdk_domestic_abuse_prevention_notice_under_eight) ?: "", Unit)
                    } else {
                        tppCallbackRegistry.callError(callId?.toLongOrNull(), 50000007, mActivity.resources?.getString(R.string.lilith_sdk_domestic_abuse_prevention_notice_under_eight) ?: "", Unit)
                    }
                    return
                }
                val payPreCheckHandler = SDKRuntime.getInstance().getHandler(HandlerCenter.PAY_PRE_CHECK) as PayPreCheckHandler
                var map = HashMap<String, String>()
                map["call_id"] = callId
                // The snapshot is stored before the request is sent, so it already exists when
                // either observer path removes it.
                mPayInfoByCall[callId] = HashMap(mPayInfo)
                payPreCheckHandler.preCheck(price, type, map)
            } catch (e: Exception) {
                LLog.re(tag, "preCheck: $e")
            }

        }
    }

    /**
     * Each pay or scan request calls this, replacing all shared pay info.
     */
    private fun initPayInfo(request: TppPaymentRequest?) {
        if (request == null) {
            return
        }
        // Clearing drops keys from the previous request, such as goods_id, detail and call_id, so
        // they are not sent again.
        mPayInfo.clear()
        mPayInfo["pay_type"] = request.type.payType.toString()
        mPayInfo["pay_value"] = request.value.toString()
        mPayInfo["pay_name"] = request.name
        mPayInfo["pay_desc"] = request.desc
        mPayInfo["pay_currency"] = request.currency
        mPayInfo["context"] = request.ext
        mPayInfo["notify_area"] = request.notifyArea
        // TextUtils.isEmpty is true for null and "", so both goods id keys are written only for a
        // non-empty goodsId.
        if (!TextUtils.isEmpty(request.goodsId)) {
            mPayInfo["goods_id"] = request.goodsId
            mPayInfo["open_goods_id"] = request.goodsId
        }
    }

}
