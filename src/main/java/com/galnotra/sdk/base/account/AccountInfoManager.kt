/*
 * Fetches account details for an auto-login user by posting app id, uid, token and search type as
 * a form to the first configured SDK host. The call runs asynchronously on a shared OkHttp client.
 * The callback gets an AccountInfo on success, or an error code that is the server's errCode, the
 * HTTP status, or USER_ERROR.
 */
package com.galnotra.sdk.base.account

import com.google.gson.Gson
import com.galnotra.sdk.LilithSDK
import com.galnotra.sdk.base.SDKRuntime
import com.galnotra.sdk.base.model.AutoLoginUser
import com.galnotra.sdk.base.network.JsonResponse
import com.galnotra.sdk.common.util.LLog
import okhttp3.Call
import okhttp3.Callback
import okhttp3.FormBody
import okhttp3.HttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import java.io.IOException

object AccountInfoManager {
    private const val TAG = "AccountInfoManager"
    private const val USER_DETAIL = "/v2/api/sdk/account/user"
    /**
     * Code reported for network failures and for replies that can't be turned into an AccountInfo.
     */
    private const val USER_ERROR = 90000001

    /**
     * Created on the first request and reused for later ones.
     */
    private val okHttpClient: OkHttpClient by lazy {
        OkHttpClient()
    }

    fun getAccountInfo(autoLoginUser: AutoLoginUser, type: AccountSearchType, callback: AccountInfoCallback) {
        val url = HttpUrl.get(SDKRuntime.getInstance().configParmsInfo.sdkHostList[0])
            .resolve(USER_DETAIL).toString()

        val formBody: RequestBody = FormBody.Builder()
            .add("app_id", LilithSDK.getInstance().appId)
            .add("app_uid", autoLoginUser.appUid.toString())
            .add("app_token", autoLoginUser.appToken)
            .add("type", type.type)
            .build()

        val request: Request = Request.Builder()
            .url(url)
            .post(formBody)
            .build()

        // The callbacks run on an OkHttp worker thread, not the caller's, so the receiver must
        // handle its own thread switching.
        okHttpClient.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                LLog.e(TAG, "getAccountInfo onFailure $e")
                callback.onResult(false, USER_ERROR, null)
            }

            override fun onResponse(call: Call, response: Response) {
                if (response.isSuccessful) {
                    //访问成功
                    try {
                        // Reading the body as a string consumes it. A missing body reaches
                        // parseData as null.
                        val jsonResponse = JsonResponse.parseData(USER_DETAIL, response.body()?.string())
                        if (jsonResponse.errCode == 0) {
                            if (jsonResponse.data != null) {
                                // The data node is turned back into JSON text and parsed again by
                                // Gson into AccountInfo.
                                val accountInfo = Gson().fromJson(jsonResponse.data.toString(), AccountInfo::class.java)
                                LLog.d(TAG, "accountInfo = $accountInfo")
                                callback.onResult(true, 0, accountInfo)
                            } else {
                                throw IllegalStateException("accountInfo jsonResponse data is null")
                            }
                        } else {
                            callback.onResult(false, jsonResponse.errCode, null)
                        }
                    } catch (e: Exception) {
                        // A reply without data or one that doesn't parse fails like a network error.
                        LLog.re(TAG, "accountInfo exception $e")
                        callback.onResult(false, USER_ERROR, null)
                    }

                } else {
                    // The body is closed unread. The status, e.g. 404, goes into the same code
                    // slot as server errCodes.
                    response.close()
                    callback.onResult(false, response.code(), null)
                }
            }
        })
    }
}
