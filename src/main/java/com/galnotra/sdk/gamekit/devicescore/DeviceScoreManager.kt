/*
 * Fetches a device score JSON object from a configured server and caches it for up to 24 hours.
 * Both entry points read the cache first unless a refresh is forced. On a miss they post board,
 * hardware and GPU details, validate the response, store the returned data object and return it.
 */
package com.galnotra.sdk.gamekit.devicescore

import android.os.Build
import com.galnotra.sdk.base.KVStorage
import com.galnotra.sdk.base.SDKRuntime
import com.galnotra.sdk.base.network.HttpsEngine
import com.galnotra.sdk.common.util.AppUtils
import com.galnotra.sdk.common.util.LLog
import com.galnotra.sdk.core.async.ResultCallback
import com.galnotra.sdk.core.async.Task
import com.galnotra.sdk.core.async.launchAsTask
import com.galnotra.sdk.core.async.onMainThread
import com.galnotra.sdk.httpkit.OkHttpDefaults
import com.galnotra.sdk.httpkit.executeAsync
import java.io.IOException
import java.util.UUID
import kotlinx.coroutines.GlobalScope
import okhttp3.HttpUrl
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import org.json.JSONException
import org.json.JSONObject

/**
 * android 设备分数
 */
// CHECKSTYLE:OFF
internal object DeviceScoreManager {

    private const val TAG = "DeviceScoreManager"
    private const val DEVICE_SCORE_API_PATH = "/device_score/api/v1/android_score"
    private const val DEVICE_SCORE_CACHE_KEY = "device_score.v1"
    /**
     * 24 * 60 * 60 * 1000 = 86,400,000 ms; older cached entries are treated as absent.
     */
    private const val MAX_CACHE_AGE_MILLIS = 24 * 60 * 60 * 1000L // 24h

    private val okHttpClient: OkHttpClient by lazy { OkHttpDefaults.defaultClient() }

    fun getDeviceScoreAsync(
        forceRefresh: Boolean = false,
        callback: ResultCallback<JSONObject, Unit>,
    ): Task {
        // Runs in GlobalScope, so the work is not bound to the caller's scope; the callback is
        // wrapped by onMainThread first.
        return GlobalScope.launchAsTask("getDeviceScore", callback.onMainThread()) {
            this@DeviceScoreManager.getDeviceScore(forceRefresh)
        }
    }

    @Throws(IOException::class, JSONException::class)
    internal suspend fun getDeviceScore(forceRefresh: Boolean): JSONObject {
        if (!forceRefresh) {
            // A missing, expired or unparseable cache entry yields null, so control falls through
            // to a network fetch.
            getValidCacheOrNull()?.let { return it }
        }
        val data = this@DeviceScoreManager.getDeviceScoreFromServer()
        // Only reached after a successful fetch, so a failed request leaves any earlier cache
        // entry in place.
        this@DeviceScoreManager.putCache(data)
        return data
    }

    @Throws(IOException::class, JSONException::class)
    private suspend fun getDeviceScoreFromServer(): JSONObject {
        val defaultParams = HttpsEngine.getInstance().requestParamsWrapper.wrapRequestParams(linkedMapOf())
        val requestData = JSONObject(defaultParams).apply {
            put("product_board", Build.BOARD)
            put("board_platform", SystemProps.boardPlatform)
            put("hardware", Build.HARDWARE)
            put("boot_hardware", SystemProps.bootHardware)
            put("gpu_model", AppUtils.getGPUInfo())
        }
        // The leading slash makes resolve replace any path in the configured endpoint, keeping
        // only its scheme, host and port.
        val url = HttpUrl.get(this@DeviceScoreManager.getEndpoint()).resolve(DEVICE_SCORE_API_PATH)!!
        val requestBuilder = Request.Builder().url(url).post(
            RequestBody.create(MediaType.parse("application/json"), requestData.toString()),
        )
        // A random UUID with its hyphens stripped gives a fresh 32-character hex request ID per
        // call.
        requestBuilder.header("X-Request-ID", UUID.randomUUID().toString().replace("-", ""))

        LLog.i(TAG, "getDeviceScoreFromServer url=$url requestData=$requestData")
        okHttpClient.newCall(requestBuilder.build()).executeAsync().use {
            if (!it.isSuccessful) {
                throw IOException("request failed: ${it.code()}")
            }
            val result = try {
                // A missing body becomes an empty string, which fails to parse and surfaces as an
                // IOException like any other bad body.
                JSONObject(it.body()?.string() ?: "")
            } catch (e: Exception) {
                throw IOException("parse result failed: ${e.message}")
            }
            // optInt returns 0 when code is absent, so a response without a code field counts as
            // success.
            val code = result.optInt("code")
            if (code != 0) {
                throw IOException("response error: $code, ${result.optString("msg")}")
            }
            return result.optJSONObject("data") ?: throw IOException("no data")
        }
    }

    private fun getEndpoint(): String {
        val deviceScoreUrl = SDKRuntime.getInstance().configParmsInfo.deviceScoreUrl
        // Throws IllegalStateException, not IOException, when no endpoint is configured.
        check(!deviceScoreUrl.isNullOrBlank()) { "deviceScoreUrl is blank" }
        return deviceScoreUrl
    }

    private fun getValidCacheOrNull(): JSONObject? {
        val cache = KVStorage.CACHE.getStringWithExpiration(DEVICE_SCORE_CACHE_KEY, null, MAX_CACHE_AGE_MILLIS)
            ?: return null
        // Corrupt cached text is swallowed and treated as a cache miss.
        return runCatching { JSONObject(cache) }.getOrNull()
    }

    private fun putCache(data: JSONObject?) {
        KVStorage.CACHE.putStringWithExpiration(DEVICE_SCORE_CACHE_KEY, data?.toString())
    }
}
// CHECKSTYLE:ON
