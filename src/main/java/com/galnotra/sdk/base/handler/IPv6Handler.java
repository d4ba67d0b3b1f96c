/*
 * Fetches an ip value from the HTTPS endpoint configured as the IPv6 URL and hands it to a
 * CommonResultCallback as a string. The request path comes from the command-to-path table for
 * command 324, and the request itself runs on the proto thread. Every failure reports an empty
 * string instead of an error, so the callback is the only output and onReceive does nothing.
 */
package com.galnotra.sdk.base.handler;

import android.os.Bundle;
import android.text.TextUtils;

import com.galnotra.sdk.CommonResultCallback;
import com.galnotra.sdk.base.SDKRuntime;
import com.galnotra.sdk.base.network.HttpsEngine;
import com.galnotra.sdk.common.constant.Constants;
import com.galnotra.sdk.common.util.LLog;

import java.util.Map;

import org.json.JSONObject;

public class IPv6Handler extends BaseProtoHandler {
    private static final String TAG = "IPv6Handler";

    public void queryIPv6(CommonResultCallback callback) {
        String path = Constants.HttpsConstants.CMD_FILE_MAP.get(Integer.valueOf(324));
        sendHttpsRequest(path, callback);
    }

    private void sendHttpsRequest(String path, final CommonResultCallback callback) {
        final String host = SDKRuntime.getInstance().getConfigParmsInfo().getIpv6Url();
        // With no configured host, or no path mapped for 324, the callback fires at once on the
        // caller's thread with an empty string and nothing is queued. The callback must be
        // non-null here and on every later path.
        if (TextUtils.isEmpty(host) || TextUtils.isEmpty(path)) {
            callback.onCallback("");
            return;
        }

        // The request is posted to the proto thread handler, so queryIPv6 returns before any
        // result arrives.
        SDKRuntime.getInstance().getThreadManager().getProtoThreadHandler().post(() -> {
            try {
                SDKRuntime.getInstance().getHttpsEngine()
                        .getHttpsRequestAsyncWithNoParams(
                                host.replaceAll("https://", "").replaceAll("http://", ""),
                                443, path,
                                null,
                                null,
                                new HttpsEngine.HttpRequestListener() {
                                    @Override
                                    public void onSuccess(int error, String response, Bundle params) {
                                        LLog.d(TAG, "onSuccess: " + response);
                                        try {
                                            // An empty body, a body with no data object, or one
                                            // that fails to parse each yield an empty string.
                                            // Otherwise the data object's ip field is returned,
                                            // and optString gives an empty string when that field
                                            // is absent.
                                            if (TextUtils.isEmpty(response)) {
                                                callback.onCallback("");
                                                return;
                                            }
                                            JSONObject data = new JSONObject(response).optJSONObject("data");
                                            if (data != null) {
                                                String ip = data.optString("ip");
                                                callback.onCallback(ip);
                                            } else {
                                                callback.onCallback("");
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            callback.onCallback("");
                                        }
                                    }

                                    @Override
                                    public void onFail(int error, Exception e, Bundle params) {
                                        LLog.re(TAG, "ipv6 failed error = " + error);
                                        callback.onCallback("");
                                    }
                                });
            } catch (Exception e) {
                // An exception thrown while starting the request is also reported to the callback
                // as an empty string.
                e.printStackTrace();
                callback.onCallback("");
            }
        });
    }

    /**
     * Left empty because results of this handler reach the caller only through the callback.
     */
    @Override
    protected void onReceive(int cmd, Map<String, String> reqParams, Bundle params, boolean bSuccess, int errCode, JSONObject data) {
    }
}
