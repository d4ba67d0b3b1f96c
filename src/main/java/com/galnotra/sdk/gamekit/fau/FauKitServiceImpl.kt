/*
 * Uploads a local file in two network steps: it first asks the configured upload service for an
 * upload target, then posts the file as a multipart form to that target. uploadFile checks the
 * file, the configured URL and the signed-in user, builds the query string and, when the reply
 * carries a usable url, fields and cdn, hands off to upload. Every outcome reaches the caller
 * through callback.onResult on the UI thread, and upload progress goes through
 * callback.onProgress. One OkHttpClient serves both requests.
 */
package com.galnotra.sdk.gamekit.fau

import android.text.TextUtils
import com.galnotra.sdk.LilithSDK
import com.galnotra.sdk.base.SDKRuntime
import com.galnotra.sdk.base.manager.ManagerCenter
import com.galnotra.sdk.base.manager.UserManager
import com.galnotra.sdk.base.network.RequestParamsUtil
import com.galnotra.sdk.common.constant.PublisherType
import com.galnotra.sdk.common.util.EncryptUtils
import com.galnotra.sdk.common.util.LLog
import com.galnotra.sdk.common.util.runOnUiThread
import java.io.File
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.HttpUrl
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import org.json.JSONObject

class FauKitServiceImpl: FauKitService {
    private val tag = "FauKitServiceImpl"
    /**
     * Resolved against the configured base URL, so a base ending in a slash keeps its last path
     * segment while a base without the trailing slash has that segment replaced.
     */
    private val fauUrlPath = "fau/v1/upload_url"
    private val client = OkHttpClient()

    /**
     * The checks run in order (file exists, upload URL configured, user signed in), and each
     * failure reports its own code and returns before any network call.
     */
    override fun uploadFile(localFilePath: String, uid: Long, callback: FauResultCallback) {
        LLog.reportTraceLog(tag, "filePath = $localFilePath, uid = $uid")

        val file = File(localFilePath)
        if (!file.exists()) {
            runOnUiThread { callback.onResult(false, 70000001, "") }
            return
        }

        if (TextUtils.isEmpty(SDKRuntime.getInstance().getConfigParmsInfo().getFauUrl())) {
            runOnUiThread { callback.onResult(false, 70000005, "") }
            return
        }

        val userManager = SDKRuntime.getInstance().getManager(ManagerCenter.USER_MANAGER) as UserManager
        if (userManager.getCurrentUser() == null) {
            runOnUiThread { callback.onResult(false, 70000006, "") }
            return
        }

        // Not foreign gives "cn"; foreign gives "global-g" for TYPE_LILITH publishers and "global"
        // for any other publisher.
        val region = if (LilithSDK.getInstance().isForeign()) {
            if (LilithSDK.getInstance().getPublisherType() == PublisherType.TYPE_LILITH) "global-g" else "global"
        } else {
            "cn"
        }

        // Debug mode with TYPE_LILITH gives "qc" and with other publishers "qc-f"; release gives
        // "prod" or "prod-f" in the same way.
        val sdkType = if (LilithSDK.getInstance().isDebugMode()) {
            if (LilithSDK.getInstance().getPublisherType() == PublisherType.TYPE_LILITH) "qc" else "qc-f"
        } else {
            if (LilithSDK.getInstance().getPublisherType() == PublisherType.TYPE_LILITH) "prod" else "prod-f"
        }

        // The map starts empty, and whatever buildRequestParams returns is appended after the
        // fixed query fields.
        val params: MutableMap<String, String> = mutableMapOf()
        val requestParams = RequestParamsUtil.buildRequestParams(params)

        val baseUrl = HttpUrl.get(SDKRuntime.getInstance().getConfigParmsInfo().getFauUrl()).resolve(fauUrlPath).toString()
        val env = if (LilithSDK.getInstance().isDebugMode()) "d" else "p"
        // The file parameter is EncryptUtils.encryptMD5 of the path string, not of the file
        // contents.
        val url = "$baseUrl?&env=$env&production=SDK&uid=$uid&file=${EncryptUtils.encryptMD5(localFilePath)}&region=$region&sdk_type=$sdkType&$requestParams"
        LLog.reportTraceDebugLog(tag, url)

        val request = Request.Builder().url(url).build()
        // OkHttp runs these callbacks on a background thread, so each result is posted back with
        // runOnUiThread.
        client.newCall(request).enqueue(object: Callback {
            override fun onFailure(call: Call, e: IOException) {
                LLog.re(tag, "fetch url failure, exception = $e")
                runOnUiThread { callback.onResult(false, 70000002, e.message) }
            }

            override fun onResponse(call: Call, response: Response) {
                if (response.isSuccessful) {
                    try {
                        val json = response.body()?.string() ?: ""
                        val jsonObj = JSONObject(json)
                        val code = jsonObj.optInt("code")
                        val data = jsonObj.optJSONObject("data")
                        val uploadUrl = data?.optString("url") ?: ""
                        val cdn = data?.optString("cdn") ?: ""
                        // A missing fields object becomes "", which fails the emptiness check
                        // below, and its string form is what upload parses.
                        val fields: Any = data?.optJSONObject("fields") ?: ""
                        // If any of the three is empty, the server's code is reported; optInt
                        // returns 0 when the body has no code field.
                        if (!TextUtils.isEmpty(uploadUrl) && !TextUtils.isEmpty(fields.toString()) && !TextUtils.isEmpty(cdn)) {
                            LLog.reportTraceLog(tag, "fau cdn = $cdn")
                            upload(uploadUrl, localFilePath, fields.toString(), cdn, callback)
                        } else {
                            LLog.re(tag, "uploadUrl = $uploadUrl, cdn = $cdn")
                            runOnUiThread { callback.onResult(false, code, "") }
                        }
                    } catch (e: Exception) {
                        LLog.re(tag, "fau fetch url exception : $e")
                        runOnUiThread { callback.onResult(false, 70000004, e.message) }
                    }

                } else {
                    // For a non-2xx reply, the HTTP status itself becomes the error code.
                    response.close()
                    runOnUiThread { callback.onResult(false, response.code(), "") }
                }

            }
        })
    }

    /**
     * Builds the multipart form with every server-supplied field first and the file last, under
     * the part name "file". On success it reports cdn as the message.
     */
    private fun upload(uploadUrl: String, filePath: String, fields: String, cdn: String, callback: FauResultCallback){
        try {
            val file = File(filePath)
            val requestBody = MultipartBody.Builder().setType(MultipartBody.FORM)

            val jsonObj = JSONObject(fields)
            val keys = jsonObj.keys()
            while (keys.hasNext()) {
                val key = keys.next()
                // Every field value must be a String; any other type throws ClassCastException,
                // which is caught below and reported as 70000003.
                requestBody.addFormDataPart(key,  jsonObj.get(key) as String)
            }

            val fauProgressRequestBody = FauProgressRequestBody(file, MediaType.parse("application/octet-stream"), object : ProgressListener {
                override fun onProgress(bytesUploaded: Long, totalBytes: Long) {
                    // A fraction, not a percentage: 512 of 2048 bytes gives 0.25. Each update is
                    // posted to the UI thread on its own.
                    val progress = (bytesUploaded.toFloat()) / (totalBytes.toFloat())
                    runOnUiThread { callback.onProgress(progress) }
                }
            })
            requestBody.addFormDataPart("file", file.name, fauProgressRequestBody)
            val request = Request.Builder()
                .url(uploadUrl)
                .post(requestBody.build())
                .build()
            client.newCall(request).enqueue(object: Callback {
                override fun onFailure(call: Call, e: IOException) {
                    LLog.re(tag, "upload failure, exception = $e")
                    runOnUiThread { callback.onResult(false, 70000003, e.message) }
                }

                override fun onResponse(call: Call, response: Response) {
                    LLog.d(tag, "onResponse: $cdn")
                    // Only the status is needed, so the body is closed at once, and success
                    // depends solely on the HTTP status.
                    response.close()
                    if (response.isSuccessful) {
                        runOnUiThread { callback.onResult(true, 0, cdn) }
                    } else {
                        runOnUiThread { callback.onResult(false, response.code(), "") }
                    }
                }
            })
        } catch (e: Exception) {
            LLog.re(tag, "fau upload file exception : $e")
            runOnUiThread { callback.onResult(false, 70000003, e.message) }
        }

    }
}
