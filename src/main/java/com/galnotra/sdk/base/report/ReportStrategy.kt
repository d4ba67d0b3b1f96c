/*
 * Starts the report components and holds back report calls until startup is done. A background
 * coroutine gathers device and attribution parameters for at most 2 s, then sets up component 2.
 * Components 4–12 are set up in parallel. When both branches finish, it posts initParamsFinished
 * and starts running queued report functions on the main thread. startAppsFlyer waits for that
 * flag before starting AppsFlyer and posting initFinished. safeResume turns callback-based queries
 * into suspensions that resume at most once.
 */
package com.galnotra.sdk.base.report

import android.app.Activity
import android.util.Log
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.galnotra.sdk.CommonResultCallback
import com.galnotra.sdk.LilithSDK
import com.galnotra.sdk.base.SDKRuntime
import com.galnotra.sdk.base.config.SDKConfig
import com.galnotra.sdk.base.spi.ServiceManager
import com.galnotra.sdk.common.util.LLog
import com.galnotra.sdk.common.util.ReportUtil
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeoutOrNull

object ReportStrategy {

    private const val TAG = "ReportStrategy"
    /**
     * Set to true only through notifyInitFinish, which startAppsFlyer calls after parameter setup
     * has been posted.
     */
    val initFinished = MutableLiveData<Boolean>()
    internal val initParamsFinished = MutableLiveData<Boolean>()
    /**
     * The channel is created with default capacity zero, so each send suspends its coroutine until
     * reportUnReportFuncs receives the element; pending calls wait as suspended coroutines, not in
     * a buffer.
     */
    internal val unReportFuncs = Channel<ReportFunction>()

    fun initReportersWithTimeout() {
        LLog.d(TAG, "initReporters begin")
        try {
            GlobalScope.launch {
                // params (bounded by a 2s timeout) followed by adjust, in parallel with the other reporters
                val deferred = async {
                    // withTimeoutOrNull cancels initParams and yields null after 2000 ms,
                    // otherwise Unit; either way initAdjust runs next, so component 2 waits at
                    // most about 2 s for parameters.
                    val success = withTimeoutOrNull(2000L) { initParams() }
                    LLog.d(TAG, "success = $success")
                    initAdjust()
                }
                val deferredOther = async { initOtherReporters() }
                // Both jobs already run concurrently, so the order of these awaits only decides
                // where this coroutine suspends, not total time.
                deferredOther.await()
                deferred.await()
                // postValue delivers the true on the main thread, which wakes the observer
                // registered by startAppsFlyer.
                initParamsFinished.postValue(true)
                LLog.d(TAG, "initReporters end")
                // Started only after the flag is posted, so queued report functions run after
                // every component has been set up.
                reportUnReportFuncs()
            }
        } catch (e: Exception) {
            LLog.re(TAG, "initReportersWithTimeout: fail $e")
        }
    }

    internal fun reportUnReportFuncs() {
        CoroutineScope(Dispatchers.Main).launch {
            // Iterating the channel suspends while it is empty and ends only if the channel is
            // closed; a function that throws is logged and the loop goes on to the next.
            for (function in unReportFuncs) {
                try {
                    function.invoke()
                } catch (ex: Exception) {
                    LLog.d(TAG, "reportUnReportFuncs: fail $ex")
                }
            }
        }
    }

    internal fun initAdjust() {
        LLog.d(TAG, "initAdjust: ")
        initReportersInRange(2, 2)
    }

    internal fun initOtherReporters() {
        initReportersInRange(4, 12)
    }

    private fun initReportersInRange(rangeStart: Int, rangeEnd: Int) {
        // The range is inclusive, so 4..12 covers nine indices. A null component is skipped, and
        // an exception is logged per index without stopping the rest. onCreate runs before
        // setOwner.
        for (i in rangeStart..rangeEnd) {
            try {
                LilithSDK.getInstance().reportCenter?.getComponent(i)?.run {
                    onCreate()
                    setOwner(LilithSDK.getInstance().reportCenter)
                }
            } catch (ex: Exception) {
                LLog.e(TAG, "initReportersInRange: ex ${ex.message}")
            }
        }
    }

    internal suspend fun initParams() {
        LLog.d(TAG, "initParams: ")
        // Foreign builds fetch the Firebase id first, then the Facebook attribution info, in
        // sequence. Other builds run three tasks concurrently.
        if (LilithSDK.getInstance().isForeign) {
            initFirebaseId()
            val context = SDKRuntime.getInstance().applicationContext
            ReportUtil.getFacebookAttributionInfo(context)
        } else {
            coroutineScope {
                // Not awaited by name, but coroutineScope returns only after all its children
                // finish, so the IPv6 query still counts toward the 2 s limit.
                async { initIpV6() }
                val oaId = async { initOaId() }
                val otherInfo = async { initDapInfo() }
                oaId.await()
                otherInfo.await()
            }
        }
    }

    internal suspend fun initOaId() {
        try {
            SDKConfig.context?.let { context ->
                ServiceManager.getInstance().get(OaidService::class.java)?.let { oaidService ->
                    oaidService.initOaid(context)
                }
            }
        } catch (e: Exception) {
            LLog.d(TAG, "initOaId: fail", e)
        }
    }

    internal suspend fun initIpV6() {
        try {
            // Success and error both resume with Unit, so the caller learns only that the query
            // ended, not its result.
            suspendCancellableCoroutine<Unit> { continuation ->
                SDKRuntime.getInstance().queryIpV6(object : CommonResultCallback {
                    override fun onSuccess(result: String?) {
                        safeResume(continuation, Unit)
                    }

                    override fun onError(errorCode: Int, errorMsg: String?) {
                        safeResume(continuation, Unit)
                    }
                })
            }
        } catch (e: Exception) {
            LLog.d(TAG, "initIpV6: fail", e)
        }
    }

    internal fun initDapInfo() {
        try { // 容错处理
            // Covers 1..12, including 2 and 3, unlike the component setup. Because the try wraps
            // the whole loop, one exception skips all remaining indices.
            for (index in 1..12) {
                LilithSDK.getInstance().reportCenter?.getComponent(index)?.onCreateOtherInfo(
                    LilithSDK.getInstance().application
                )
            }
        } catch (e: Exception) {
            LLog.d(TAG, "initDapInfo: fail", e)
        }
    }

    fun notifyInitFinish() {
        initFinished.postValue(true)
    }

    private suspend fun initFirebaseId() {
        try {
            return suspendCancellableCoroutine<Unit> { continuation ->
                SDKRuntime.getInstance().initFirebaseId(object : CommonResultCallback {
                    override fun onSuccess(result: String?) {
                        safeResume(continuation, Unit)
                    }

                    override fun onError(errorCode: Int, errorMsg: String?) {
                        safeResume(continuation, Unit)
                    }
                })
            }
        } catch (e: Exception) {
            LLog.d(TAG, "initFirebaseId: fail", e)
        }
    }

    fun startAppsFlyer(activity: Activity) {
        CoroutineScope(Dispatchers.Main).launch {
            // observeForever must be called on the main thread. If the flag is already true,
            // LiveData delivers it right away. The observer removes itself after the first true,
            // so each call starts AppsFlyer once.
            initParamsFinished.observeForever(object : Observer<Boolean> {
                override fun onChanged(value: Boolean?) {
                    Log.d(TAG, "initAppFlyerOnMainActCreate onChanged: $value")
                    if (value == true) {
                        LilithSDK.getInstance().reportCenter?.startAppsFlyer(activity)
                        notifyInitFinish()
                        initParamsFinished.removeObserver(this)
                    }
                }
            })
        }
    }

    fun send(reportFunction: ReportFunction) {
        try {
            // Sending happens in its own coroutine, so the caller does not wait for the rendezvous
            // with the consumer.
            CoroutineScope(Dispatchers.IO).launch {
                // queued until reportUnReportFuncs starts draining the channel
                unReportFuncs.send(reportFunction)
            }
        } catch (e: Exception) {
            LLog.d(TAG, "send: fail", e)
        }
    }

    internal fun <T> safeResume(
        continuation: CancellableContinuation<in T>,
        result: T,
        extra: (() -> Unit)? = null
    ) {
        try {
            // isActive is false after a resume or a cancellation such as the 2 s timeout. A late
            // or second callback is therefore ignored instead of resuming twice, and extra runs
            // only when a resume actually happened.
            if (continuation.isActive) {
                continuation.resume(result)
                extra?.invoke()
            }
        } catch (e: Exception) {
            LLog.d(TAG, "safeResume fail", e)
        }
    }
}
