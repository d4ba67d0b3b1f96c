/*
 * Fetches a share link for the configured app id and delivers either the link or a locally saved
 * QR image of it. generateQRCode posts the request on the SDK's HTTP thread. The response callback
 * parses the JSON and, if asked, renders the link with QRCodeUtil and saves it through
 * BitmapUtils. Every outcome ends in sendQRCodeCallback, which notifies a listener or sends a
 * broadcast.
 */
package com.galnotra.sdk.common.util

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import com.galnotra.sdk.base.SDKRuntime
import com.galnotra.sdk.base.model.ParkResult
import com.galnotra.sdk.base.network.HttpsEngine
import com.galnotra.sdk.base.network.ProxyCheckRequestListener
import com.galnotra.sdk.common.constant.Constants
import com.galnotra.sdk.common.constant.ServerConstants
import org.json.JSONException
import org.json.JSONObject

/**
 * QR helper
 */
object QRCodeHelper {
    private const val FILE_GENERATE_SHARE_QRCODE = "/sharelink"

    interface OnShareLinkGainListener {
        fun onShareLinkGainCallback(result: ParkResult<String?>)
    }

    /**
     * @param isSaveLocal whether to save the QR code image to the local directory
     */
    @JvmStatic
    fun generateQRCode(context: Context, width: Int, height: Int,
                       isSaveLocal: Boolean, onShareLinkGainListener: OnShareLinkGainListener?) {

        val appid = SDKRuntime.getInstance().configParmsInfo.appId
        // With no app id the method returns without any callback or broadcast, so callers get no
        // failure notice.
        if (TextUtils.isEmpty(appid)) {
            return
        }
        val params: HashMap<String, String> = HashMap()
        params["pool_id"] = appid
        val detailResponseCallback = object : HttpsEngine.HttpRequestListener {
            override fun onSuccess(errCode: Int, response: String?, extra: Bundle?) {
                try {
                    if (response == null) {
                        sendQRCodeCallback(context, false, "", onShareLinkGainListener)
                        return
                    }
                    val obj = JSONObject(response)
                    val msg = obj.optString("msg")
                    val dataArr = obj.optJSONArray("data")
                    // The link is used only when msg equals "success" and data holds at least one
                    // entry; the first entry is taken.
                    val shareLink = if (dataArr != null && "success" == msg && dataArr.length() >= 1) dataArr else null
                    var insidePath: String? = null
                    if (shareLink != null) {
                        insidePath = shareLink.getString(0)
                        // When saving locally, the callback carries the saved file path instead of
                        // the link. A failed render leaves the path null, and a null or empty save
                        // result also falls through to the failure callback.
                        if (isSaveLocal) {
                            val bitmap = QRCodeUtil.createQRCodeBitmap(insidePath, width, height)
                            insidePath = if (bitmap == null) null else with(BitmapUtils) { bitmap.saveBitmapToLocalPath(context) }
                        }
                    }
                    if (!insidePath.isNullOrEmpty()) {
                        sendQRCodeCallback(context, true, insidePath, onShareLinkGainListener)
                        return
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
                // Reached after a JSON error or an empty path, so a malformed response still
                // reports failure with an empty path.
                sendQRCodeCallback(context, false, "", onShareLinkGainListener)
            }

            override fun onFail(errCode: Int, e: Exception, extra: Bundle) {
                sendQRCodeCallback(context, false, "", onShareLinkGainListener)
            }
        }

        // The request runs on the SDK's HTTP thread rather than the caller's; the listener is
        // wrapped in ProxyCheckRequestListener with the same port, path and params.
        SDKRuntime.getInstance().getThreadManager().httpThreadHandler.post {
            SDKRuntime.getInstance().httpsEngine.getHttpsRequestAsync(
                ServerConstants.getGMHost(),
                ServerConstants.getGMPort(),
                FILE_GENERATE_SHARE_QRCODE,
                params,
                null,
                ProxyCheckRequestListener(detailResponseCallback, ServerConstants.getGMPort(), FILE_GENERATE_SHARE_QRCODE, params)
            )
        }
    }

    private fun sendQRCodeCallback(context: Context, bSuccess: Boolean, insidePath: String?,
                                   onShareLinkGainListener: OnShareLinkGainListener?) {
        // The result code is 0 on success and -1 on failure, with the link or saved path passed
        // alongside.
        onShareLinkGainListener?.onShareLinkGainCallback(ParkResult("", if (bSuccess) 0 else -1, insidePath))

        // The broadcast is sent only when no listener was given, tagged with type 25 and carrying
        // the success flag and path as extras.
        if (onShareLinkGainListener == null) {
            val intent = Intent(Constants.BroadcastConstants.getRequiredAction(context))
            intent.putExtra("type", 25)
            intent.putExtra("success", bSuccess)
            intent.putExtra("qrcode_inside_path", insidePath)
            SDKRuntime.getInstance().sendBroadcast(intent)
        }
    }
}
