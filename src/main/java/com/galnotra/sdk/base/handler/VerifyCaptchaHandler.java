/*
 * Sends a captcha ticket and its random string to the configured captcha host and reports the
 * result to observers under command 325. verifyCaptcha puts both values into a parameter map and
 * passes it to sendHttpsRequest. sendHttpsRequest checks the host and path, then queues an
 * asynchronous HTTPS POST on the proto thread. Its listener reads the "captcha_id" from the
 * response's "data" object and passes it to observers. A captcha id is delivered on success, and
 * an empty string on every failure path.
 */
package com.galnotra.sdk.base.handler;

import android.os.Bundle;
import android.text.TextUtils;

import com.galnotra.sdk.base.SDKRuntime;
import com.galnotra.sdk.base.network.HttpsEngine;
import com.galnotra.sdk.base.network.RequestParamsUtil;
import com.galnotra.sdk.common.constant.Constants;
import com.galnotra.sdk.common.constant.ServerConstants;
import com.galnotra.sdk.common.util.LLog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class VerifyCaptchaHandler extends BaseProtoHandler {

    private static final String TAG = "lilith_captcha";

    public void verifyCaptcha(String captchaTicket, String captchaRandStr) {
        Map<String, String> reqParams = new HashMap<String, String>();
        reqParams.put("captcha_ticket", captchaTicket);
        reqParams.put("captcha_randstr", captchaRandStr);
        // The command path comes from CMD_FILE_MAP under key 325. If the map has no entry, the
        // path is null, and sendHttpsRequest reports failure before any request is made.
        sendHttpsRequest(Constants.HttpsConstants.CMD_FILE_MAP.get(Integer.valueOf(325)), reqParams);
    }

    private void sendHttpsRequest(final String cmdPath, final Map<String, String> reqParams) {
        final String ip = SDKRuntime.getInstance().getConfigParmsInfo().getCaptchaUrl();
        // An empty configured host or path fails at once, on the caller's thread, with code
        // 10990102. Nothing is queued.
        if (TextUtils.isEmpty(ip) || TextUtils.isEmpty(cmdPath)) {
            notifyObservers(325, false, 10990102, "");
            return;
        }
        SDKRuntime.getInstance().getThreadManager().getProtoThreadHandler().post(() -> {
            try {
                // Both scheme prefixes are removed because the engine takes a bare host and gets
                // the port from ServerConstants. replaceAll removes every match anywhere in the
                // string, not only a leading one.
                SDKRuntime.getInstance().getHttpsEngine().postHttpsRequestAsync(ip.replaceAll("https://", "").replaceAll("http://", ""), ServerConstants.getPort(), cmdPath, RequestParamsUtil.buildRequestParams(reqParams), null, new HttpsEngine.HttpRequestListener() {
                    public void onSuccess(int retCode, String rspString, Bundle extraInfo) {
                        LLog.reportTraceDebugLog(TAG, rspString);
                        // An empty body counts as a failure with its own code, 10990105, instead
                        // of the transport's retCode.
                        if (TextUtils.isEmpty(rspString)) {
                            notifyObservers(325, false, 10990105, "");
                            return;
                        }

                        try {
                            // Only the "data" object is read. If "captcha_id" is absent, optString
                            // yields "", and this is still reported as success with the server's
                            // retCode.
                            JSONObject rspObject = (new JSONObject(rspString)).optJSONObject("data");
                            String captchaId;
                            if (rspObject != null) {
                                captchaId = rspObject.optString("captcha_id");
                                notifyObservers(325, true, retCode, captchaId);
                            } else {
                                notifyObservers(325, false, retCode, "");
                            }
                        } catch (Exception e) {
                            // A body that is not valid JSON is reported as a failure that carries
                            // the retCode from the transport.
                            notifyObservers(325, false, retCode, "");
                            e.printStackTrace();
                        }

                    }

                    public void onFail(int rspCode, Exception e, Bundle extraInfo) {
                        LLog.re(TAG, "server fail, errCode = " + rspCode);
                        notifyObservers(325, false, rspCode, "");
                    }
                });
            } catch (Exception e) {
                // This catches exceptions thrown while building or posting the request, not errors
                // in the response. They are reported with code -1.
                this.notifyObservers(325, false, -1, "");
                e.printStackTrace();
            }

        });
    }

    @Override
    protected void onReceive(int cmd, Map<String, String> reqParams, Bundle extraData, boolean isSucc, int errCode, JSONObject rspData) {

    }
}
