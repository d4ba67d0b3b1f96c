/*
 * Chooses the ParkWay and report configuration that the SDK starts with for one environment id,
 * then finishes initialization. initParkWayConfigInfo tries the stored pair first, then a bundled
 * asset pair, and fetches from the network only when neither is usable. handleConfig validates
 * whichever pair it receives and falls back to the stored or asset pair if needed. It saves good
 * data and, on the first pass only, loads it into SDKRuntime. After that, the privacy protocol
 * and, where enabled, DouYin setup run before onInitSuccess or onInitFail notify parkInitCallback
 * on the UI thread. Stored entries are keyed by environment id.
 */
package com.galnotra.sdk.base.strategy

import android.app.Activity
import android.util.Pair
import com.google.gson.Gson
import com.galnotra.sdk.LilithSDK
import com.galnotra.sdk.base.SDKRuntime
import com.galnotra.sdk.base.strategy.douyin.DouYinManager
import com.galnotra.sdk.base.util.awaitFirst
import com.galnotra.sdk.common.constant.PublisherType
import com.galnotra.sdk.common.util.LLog
import com.galnotra.sdk.common.util.ObjectSaveUtil
import com.galnotra.sdk.common.util.runOnUiThread
import com.galnotra.sdk.compliance.useragreement.ProtocolUI
import com.galnotra.sdk.compliance.useragreement.UserAgreementStatus
import com.galnotra.sdk.core.LilithCoreCenter
import com.galnotra.sdk.core.async.GeneralException
import com.galnotra.sdk.core.bean.ParkWayInfo
import com.galnotra.sdk.core.bean.ReportJsonInfo
import com.galnotra.sdk.core.libcoreInterface.ParmsCallbackListener
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

/**
 * Holds no mutable fields; state that lasts between calls lives in ObjectSaveUtil storage and in
 * SDKRuntime.
 */
object InitManager {

    private const val TAG = "InitManager"

    /**
     * @param activity 可为null，抖音渠道初始化时需要传递Activity对象
     */
    fun initParkWayConfigInfo(activity: Activity?, parkWayEnvId: String) {
        LLog.d(TAG, "initParkWay: $parkWayEnvId ${System.currentTimeMillis()}")
        // A stored pair counts only if both halves come back. If either half is null, the asset
        // pair is tried instead. A complete stored pair that shouldUpdate rejects goes straight to
        // the remote fetch and never consults the assets.
        val localConfig = getLocalConfig(parkWayEnvId)
        val parkWayInfo = localConfig.first
        val reportJsonInfo = localConfig.second
        if (parkWayInfo != null && reportJsonInfo != null) {
            val shouldUpdate = shouldUpdate(parkWayInfo, reportJsonInfo)
            LLog.d(TAG, "initParkWayConfigInfo: shouldUpdate $shouldUpdate")
            if (!shouldUpdate) {
                //本地缓存有效，直接使用并更新缓存
                handleConfig(activity, parkWayEnvId, parkWayInfo, reportJsonInfo, true, false)
                //再尝试获取一次最新的数据并缓存
                SDKRuntime.getInstance().threadManager.shortTaskExecutor.execute {
                    // Background refresh with isFirstTime false: a failure is only logged, and a
                    // valid result only rewrites the cache. The runtime stays set up from the
                    // cached pair.
                    getRemoteConfig(activity, parkWayEnvId, false)
                }
                return
            }
        } else {
            val assetsConfig = getAssetsConfig(parkWayEnvId)
            val parkwayInfo = assetsConfig.first
            val reportInfo = assetsConfig.second
            // Assets are read only when no complete stored pair exists. Passing needRefreshCache
            // true in the call below copies the asset pair into storage, so the next start finds
            // it locally.
            if (parkwayInfo != null && reportInfo != null) {
                val shouldUpdate = shouldUpdate(parkwayInfo, reportInfo)
                LLog.d(TAG, "initParkWayConfigInfo: assets cache shouldUpdate $shouldUpdate")
                if (!shouldUpdate) {
                    //使用 assets 内的本地缓存
                    handleConfig(activity, parkWayEnvId, parkwayInfo, reportInfo, true, true)
                    //再尝试获取一次最新的数据并缓存
                    SDKRuntime.getInstance().threadManager.shortTaskExecutor.execute {
                        getRemoteConfig(activity, parkWayEnvId, false)
                    }
                    return
                }
            }
        }
        // Reached when a stored or asset pair exists but shouldUpdate rejects it, or when neither
        // pair is complete. A failed request on this path reports onInitFail.
        LLog.d(TAG, "initParkWayConfigInfo: use remote config")
        //获取远端最新配置，然后弹出配置和隐私协议
        getRemoteConfig(activity, parkWayEnvId, true)
    }

    /**
     * 获取配置
     */
    private fun getRemoteConfig(activity: Activity?, parkWayEnvId: String, isFirstTime: Boolean) {
        LLog.d(TAG, "getRemoteConfig")
        // The boolean tells parkWayInit whether the publisher is TYPE_FARLIGHT. On success the
        // pair goes to handleConfig with needRefreshCache true, so a valid remote result is saved
        // on every pass. On failure, onInitFail runs only on the first pass.
        LilithCoreCenter.parkWayInit(SDKRuntime.getInstance().applicationContext,
            PublisherType.TYPE_FARLIGHT == LilithSDK.getInstance().publisherType,
            parkWayEnvId,
            object : ParmsCallbackListener {
                override fun getParmsSuccess(parkWayInfo: ParkWayInfo?,
                                             reportJsonInfo: ReportJsonInfo?) {
                    LLog.e(TAG, "getRemoteConfigSuccess")
                    handleConfig(activity,
                        parkWayEnvId,
                        parkWayInfo,
                        reportJsonInfo,
                        isFirstTime,
                        true)
                }

                override fun getParmsFail(errorCode: String?) {
                    if (isFirstTime) {
                        onInitFail(errorCode)
                    }
                    LLog.re(TAG, "getRemoteConfigFail $errorCode")
                }
            })
    }

    /**
     * 处理配置信息，
     */
    internal fun handleConfig(activity: Activity?,
                                     parkWayEnvId: String,
                                     parkWayInfo: ParkWayInfo?,
                                     reportJsonInfo: ReportJsonInfo?,
                                     isFirstTime: Boolean,
                                     needRefreshCache: Boolean) {
        LLog.d(TAG, "handleConfig: first time $isFirstTime," +
                " need refresh cache $needRefreshCache")
        val sdkRuntime = SDKRuntime.getInstance()
        // Both fallback pairs are loaded up front so that an invalid given pair can fall back to
        // either of them. The asset files are read on every call, even when the stored pair is
        // valid.
        val localConfigPair = getLocalConfig(parkWayEnvId)
        val localCachePair = getAssetsConfig(parkWayEnvId)
        //检验，优先使用请求获取到的
        //远端配置有效
        //或者使用本地缓存
        //或者使用 assets 内本地缓存
        if (!checkParkway(parkWayInfo, reportJsonInfo) &&
            !checkParkway(localConfigPair.first, localConfigPair.second) &&
            !checkParkway(localCachePair.first, localCachePair.second)) {
            // Reached only when the given, stored and asset pairs all fail checkParkway. It fires
            // onInitFail on every pass, including background refreshes.
            onInitFail("10001001")
            LLog.d(TAG, "config not valid, send parkway init fail")
            return
        }

        // If a stored pair is valid but the given one is not, the cache stays untouched: a first
        // pass goes on with the stored pair, a refresh pass just returns.
        if (!checkParkway(parkWayInfo, reportJsonInfo)) {
            LLog.d(TAG, "config not valid, return")
            if (isFirstTime) {
                // Example: the remote reply has no report data and the stored pair is valid. The
                // stored pair is chosen, and the recursive call with isFirstTime true and
                // needRefreshCache false passes the check above at once, so the recursion stops
                // after one level.
                val stored = if (checkParkway(localConfigPair.first, localConfigPair.second)) localConfigPair else localCachePair
                handleConfig(activity, parkWayEnvId, stored.first, stored.second, true, false)
            }
            return
        }

        //校验成功后需要进行保存
        if (needRefreshCache) {
            // Writes both halves under the keys for this environment id. The asset path also lands
            // here, which turns the bundled files into a stored pair.
            refreshConfigCache(parkWayEnvId, parkWayInfo, reportJsonInfo)
        }

        //配置parkway数据
        if (isFirstTime) {
            // These runtime setup calls run only on the first pass. Later refreshes save data but
            // leave the running configuration as it was.
            sdkRuntime.initParkWaySwitch(sdkRuntime.writableConfigInfo, parkWayInfo)
            sdkRuntime.initConfigInfo(sdkRuntime.getConfigParmsInfo(), parkWayInfo)
            sdkRuntime.initReportJsonInfo(sdkRuntime.getConfigParmsInfo(), reportJsonInfo)
            sdkRuntime.initDependencies(sdkRuntime.isForeign)
            sdkRuntime.showDebugInfo(sdkRuntime.applicationContext)
            if (LilithSDK.getInstance().isWithoutUIVersion) {
                //无 UI 版本，不用弹隐私或者拉取抖音初始化
                onInitSuccess()
            } else {
                showProtocolIfNeeded(activity)
            }
        } else {
            LLog.d(TAG, "do not init and check version")
        }
    }

    /**
     * Each call creates a new MainScope and runs on the main dispatcher. handleConfig discards the
     * returned Job.
     */
    private fun showProtocolIfNeeded(activity: Activity?): Job = MainScope().launch {
        val result = try {
            // An exception here becomes an onInitFail through handleShowProtocolError. Any status
            // other than ACCEPTED ends the coroutine with neither callback fired.
            ProtocolUI.showProtocolIfNeeded(SDKRuntime.getInstance().applicationContext)
        } catch (e: Exception) {
            handleShowProtocolError(e)
            return@launch
        }
        // 隐私协议没点同意，直接返回
        if (result != UserAgreementStatus.ACCEPTED) {
            return@launch
        }
        if (SDKRuntime.getInstance().getConfigParmsInfo().isDouYinChannelAvailable()) {
            //抖音分包 SDK 初始化, 初始化成功后再初始化其他第三方库
            if (activity == null) {
                // DouYin setup needs an Activity, so a null activity ends initialization with a
                // failure instead.
                onInitFail("10001002")
                return@launch
            }
            // Completion waits for the DouYin callback. A failing code is passed on as its decimal
            // string.
            DouYinManager.douYinInit(activity) { isSuccess: Boolean, code: Int, message: String? ->
                if (isSuccess) {
                    onInitSuccess()
                } else {
                    onInitFail(code.toString())
                }
            }
        } else {
            onInitSuccess()
        }
    }

    internal fun handleShowProtocolError(e: Exception) {
        LLog.e(TAG, "showProtocol error", e)
        // A GeneralException supplies its own errCode. Any other exception maps to -1, so the
        // callback receives "-1".
        val code = when (e) {
            is GeneralException -> e.errCode
            else -> -1
        }
        // 隐私协议初始化失败
        onInitFail(code.toString())
    }

    internal fun onInitSuccess() {
        LLog.d(TAG, "onParkwayInitSuccess")
        val ctx = SDKRuntime.getInstance().applicationContext
        val configInfo = SDKRuntime.getInstance().configParmsInfo
        // Reads configParmsInfo, which the first-pass setup in handleConfig filled from the chosen
        // pair.
        LLog.setDebug(ctx, configInfo.isSDKDebug)
        LLog.setSLSLogLevel(configInfo.slsLogLevel)

        MainScope().launch {
            if (!LilithSDK.getInstance().isWithoutUIVersion) { // 无UI版本不执行以下代码
                LilithSDK.getInstance().initSDKReportCenter()

                // init MNO login
                try {
                    // Both MNO login attempts start at once as children of this scope and are
                    // handed to awaitFirst. Any Throwable is logged and does not stop the success
                    // callback below.
                    awaitFirst(
                        listOf(
                            async { mnoLoginWithContext(ctx) },
                            async { mnoLoginWithoutContext() },
                        )
                    )
                } catch (t: Throwable) {
                    LLog.e(TAG, "init mno login error", t)
                }
            }

            LLog.e(TAG, "=== park int initSuccess ===")
            // When parkInitCallback is null, nothing is reported.
            runOnUiThread { LilithSDK.getInstance().parkInitCallback?.initSuccess() }
        }
    }

    internal fun onInitFail(errorCode: String?) {
        // A null code reaches the callback as an empty string.
        LLog.d(TAG, "onParkwayInitFail: $errorCode")
        // 初始化失败
        runOnUiThread { LilithSDK.getInstance().parkInitCallback?.initFail(errorCode ?: "") }
    }

    private fun refreshConfigCache(parkWayEnvId: String,
                                   parkWayInfo: ParkWayInfo?,
                                   reportJsonInfo: ReportJsonInfo?) {
        LLog.d(TAG, "refreshConfig in localCache")
        val ctx = SDKRuntime.getInstance().applicationContext
        // These keys are the same ones that getLocalConfig reads back. A different environment id
        // never overwrites this entry.
        ObjectSaveUtil.saveObject(ctx, getParkwaySpKeyName(parkWayEnvId), parkWayInfo)
        ObjectSaveUtil.saveObject(ctx, getReportJsonSpKeyName(parkWayEnvId), reportJsonInfo)
    }

    /**
     * 获取上报配置的SharePreference key的name
     */
    private fun getReportJsonSpKeyName(parkWayEnvId: String): String {
        return "report_json_info_$parkWayEnvId"
    }

    /**
     * 获取ParkWay配置SharePreference key的name
     */
    private fun getParkwaySpKeyName(parkWayEnvId: String): String {
        return "parkway_info_$parkWayEnvId"
    }

    private fun getAssetsConfig(parkWayEnvId: String): Pair<ParkWayInfo?, ReportJsonInfo?> {
        var parkWayInfo: ParkWayInfo?
        var reportInfo: ReportJsonInfo?
        try {
            // Expects two asset files. The first, named after the environment id, is parsed by
            // Gson into ParkWayInfo. The second, with the _report suffix, is passed as raw text to
            // the ReportJsonInfo constructor.
            val fileContent: String = LilithSDK.getInstance().application.assets
                .open("$parkWayEnvId.json").use {
                    it.reader(Charsets.UTF_8).readText()
                }
            parkWayInfo = Gson().fromJson(fileContent, ParkWayInfo::class.java)
            LLog.d(TAG, "getAssetsConfigCache:")
            val fileStr: String = LilithSDK.getInstance().application.assets
                .open("${parkWayEnvId}_report.json").use {
                    it.reader(Charsets.UTF_8).readText()
                }
            reportInfo = ReportJsonInfo(fileStr)
            LLog.d(TAG, "getAssetsConfigCache: report")
            return Pair(parkWayInfo, reportInfo)
        } catch (e: Exception) {
        }
        LLog.e(TAG, "get assets config fail")

        // A failure on either file yields (null, null), even if ParkWayInfo had already parsed, so
        // callers never receive half a pair.
        parkWayInfo = null
        reportInfo = null
        return Pair(parkWayInfo, reportInfo)
    }

    private fun shouldUpdate(parkWayInfo: ParkWayInfo,
                             reportJsonInfo: ReportJsonInfo): Boolean {
        //如果配置不过关直接拉取最新
        if (!checkParkway(parkWayInfo, reportJsonInfo)) {
            // Example: in a domestic build, a pair that passes checkParkway but has a null oaid or
            // an empty cert still returns true, so that copy is ignored. A foreign build skips the
            // cert test.
            return true
        } else if (!LilithSDK.getInstance().isForeign) {
            //境内oaid没有cert的情况直接拉取最新配置
            if (parkWayInfo.oaid?.cert.isNullOrEmpty()) {
                return true
            }
        }

        return false
    }

    /**
     * 校验当前的参数，上报数据只要有一个不为空就通过
     */
    private fun checkParkway(parkWayInfo: ParkWayInfo?,
                             reportJsonInfo: ReportJsonInfo?): Boolean {
        //检验上报数据parkway和park中的内容
        if (parkWayInfo == null || reportJsonInfo == null) {
            return false
        }

        // At least one of the five report sources must be present: one of the four maps must be
        // non-empty, or the Facebook JSON must not be blank. For instance, a report holding only
        // adjust entries passes.
        if (reportJsonInfo.fireBaseReportJsonInfoMap.isNullOrEmpty() && reportJsonInfo.adjustReportJsonInfoMap.isNullOrEmpty() && reportJsonInfo.appFlyerReportMap.isNullOrEmpty() && reportJsonInfo.kuaishouReportMap.isNullOrEmpty() && reportJsonInfo.faceBookReportJson.isNullOrBlank()) {
            return false
        }

        // Common fields are checked first. The region check chosen by isForeign runs only if they
        // pass.
        return checkCommonConfig(parkWayInfo) && if (LilithSDK.getInstance().isForeign) checkAbroadConfig(
            parkWayInfo) else checkDomesticConfig(parkWayInfo)
    }

    /**
     * 校验通用参数非空
     */
    private fun checkCommonConfig(parkWayInfo: ParkWayInfo): Boolean {
        // appId, gameId and packName must all be non-blank. A null appInfo or packInfo counts as
        // blank and fails.
        if (parkWayInfo.appInfo?.appId.isNullOrBlank()) {
            return false
        }
        if (parkWayInfo.appInfo?.gameId.isNullOrBlank()) {
            return false
        }
        return !parkWayInfo.packInfo?.packName.isNullOrBlank()
    }

    /**
     * 校验国内参数非空
     */
    private fun checkDomesticConfig(parkWayInfo: ParkWayInfo): Boolean {
        // Each credential is required only when its switch equals exactly 1. A null featureSwitch
        // skips every check, so the method returns true. WeChat's appId is required by both the
        // login switch and the pWechat switch.
        if (parkWayInfo.featureSwitch?.loginQq == 1 && parkWayInfo.qq?.qqAppId.isNullOrBlank()) {
            return false
        }
        if (parkWayInfo.featureSwitch?.loginWechat == 1 && parkWayInfo.wechat?.appId.isNullOrBlank()) {
            return false
        }
        if (parkWayInfo.featureSwitch?.loginWeibo == 1 && parkWayInfo.weibo?.appKey.isNullOrBlank()) {
            return false
        }
        if (parkWayInfo.featureSwitch?.pWechat == 1 &&
            parkWayInfo.wechat?.appId.isNullOrBlank()) {
            return false
        }
        return true
    }

    /**
     * 校验海外参数非空
     */
    private fun checkAbroadConfig(parkWayInfo: ParkWayInfo): Boolean {
        // Both Google switches require the same clientId.
        if (parkWayInfo.featureSwitch?.loginGoogle == 1 && parkWayInfo.google?.clientId.isNullOrBlank()) {
            return false
        }
        if (parkWayInfo.featureSwitch?.loginGooglePalyGamesServices == 1 && parkWayInfo.google?.clientId.isNullOrBlank()) {
            return false
        }
        return true
    }

    private fun getLocalConfig(parkWayEnvId: String): Pair<ParkWayInfo?, ReportJsonInfo?> {
        try {
            val ctx = SDKRuntime.getInstance().applicationContext
            // as? turns a stored object of another type into null instead of throwing. Any
            // exception raised while reading also ends in (null, null).
            val parkWayInfo = ObjectSaveUtil.readObject(ctx,
                getParkwaySpKeyName(parkWayEnvId)) as? ParkWayInfo
            val reportJsonInfo = ObjectSaveUtil.readObject(ctx,
                getReportJsonSpKeyName(parkWayEnvId)) as? ReportJsonInfo
            return Pair(parkWayInfo, reportJsonInfo)
        } catch (e: Exception) {
        }
        LLog.e(TAG, "get local config fail")
        return Pair(null, null)
    }
}
