/*
 * Requests data for a set of attributes from the command-333 endpoint and broadcasts the outcome
 * to the app. getLABParams builds a form from the three caller values and an access key, then
 * signs it with EncryptUtils.encryptMD5 over the concatenated fields plus an access secret. It
 * sends the form with the key and signature also in the query string. The response, or any
 * failure, becomes one broadcast of type 55, so onReceive stays empty. Debug or release
 * credentials are chosen by the SDK debug flag.
 */
package com.galnotra.sdk.base.handler;

import android.content.Intent;
import android.os.Bundle;

import com.galnotra.sdk.base.SDKRuntime;
import com.galnotra.sdk.base.network.HttpsEngine;
import com.galnotra.sdk.common.constant.Constants;
import com.galnotra.sdk.common.util.EncryptUtils;
import com.galnotra.sdk.common.util.LLog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class LABHandler extends BaseProtoHandler {
    public static final String TAG = "LABHandler";

    public static final String ACCESS_KEY_DEBUG = "YOUR_ACCESS_KEY_DEBUG";
    public static final String ACCESS_KEY_RELEASE = "YOUR_ACCESS_KEY_RELEASE";
    public static final String ACCESS_SECRET_DEBUG = "YOUR_ACCESS_SECRET_DEBUG";
    public static final String ACCESS_SECRET_RELEASE = "YOUR_ACCESS_SECRET_RELEASE";

    public void getLABParams(String lab, String jpushRid, String lab_appid) {
        Map<String, String> params = new HashMap<>();
        params.put("apikey", jpushRid);
        params.put("param_key", lab_appid);
        params.put("attributes", lab);
        params.put("access_key", getAccessKey());

        // The signed string joins key=value pairs in alphabetical key order with no separators,
        // then appends the secret. For access key K, apikey R, attributes A and param_key P, it is
        // access_key=Kapikey=Rattributes=Aparam_key=P followed by the secret. A null argument
        // enters this string as the text null, and changing any field or its order changes the
        // signature.
        String preSign = "" + "access_key=" + getAccessKey() +
                "apikey=" + jpushRid +
                "attributes=" + lab +
                "param_key=" + lab_appid;

        String postSign  = preSign+getAccessSecret();
        String sign = EncryptUtils.encryptMD5(postSign);
        params.put("sign", sign);

        String url = Constants.HttpsConstants.CMD_FILE_MAP.get(333);
        // The same signature is sent twice: as sign in the body, and as signature in the query
        // string next to access_key.
        sendHttpsJsonUrlRequest(333,
                url+"?access_key="+getAccessKey()+"&signature="+sign,
                params,
                null,
                new HttpsEngine.HttpRequestListener() {
                    @Override
                    public void onSuccess(int error, String response, Bundle params) {
                        LLog.d(TAG,"LABHandler onSuccess: "+"errorCode = " + error + ", response = " + response );
                        // This default applies when the response has no result object; when result
                        // exists but lacks code, optInt gives 0 instead.
                        int result_code = 10990302;
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            JSONObject resultObject = jsonObject.optJSONObject("result");
                            JSONObject dataObject = jsonObject.optJSONObject("data");
                            if (resultObject!=null){
                                result_code = resultObject.optInt("code");
                            }
                            if (dataObject!=null){
                                boolean success = dataObject.optBoolean("success");
                                String message = dataObject.optString("message");
                                String lab_data = dataObject.optString("lab_data");

                                // success, message and lab_data come from the data object,
                                // defaulting to false and empty strings when absent.
                                sendCustomDataResult(success, result_code,message, lab_data);
                            }else {
                                // Missing data reports 10990303, and a body that fails to parse,
                                // including an empty one, reports 10990301; both send empty
                                // lab_data.
                                sendCustomDataResult(false, 10990303, "data is null", "");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            sendCustomDataResult(false, 10990301, "on success exception", "");
                        }
                    }

                    @Override
                    public void onFail(int error, Exception e, Bundle params) {
                        LLog.re(TAG,"get lab params onFail " + error);
                        // Transport failures pass the engine's error code through unchanged, with
                        // an empty message and empty data.
                        sendCustomDataResult(false, error, "", "");
                    }
                });

    }

    /**
     * Must agree with getAccessSecret, since a signature only matches when both come from the same
     * environment; both read the same isSDKDebug flag.
     */
    private String getAccessKey() {
        if (SDKRuntime.getInstance().getConfigParmsInfo().isSDKDebug()) {
            return ACCESS_KEY_DEBUG;
        }else {
            return ACCESS_KEY_RELEASE;
        }
    }

    private String getAccessSecret() {
        if (SDKRuntime.getInstance().getConfigParmsInfo().isSDKDebug()) {
            return ACCESS_SECRET_DEBUG;
        }else {
            return ACCESS_SECRET_RELEASE;
        }
    }

    /**
     * Broadcasts the result under the action from getRequiredAction for the application context,
     * with type 55 identifying this result. Any exception while building or sending is printed and
     * dropped, so in that case the caller receives nothing.
     */
    private void sendCustomDataResult(boolean success, int result_code, String errMsg, String lab_data) {
        try {
            Intent broadcastIntent = new Intent(Constants.BroadcastConstants.getRequiredAction(SDKRuntime.getInstance().getApplicationContext()));
            broadcastIntent.putExtra("type", 55);
            broadcastIntent.putExtra("success", success);
            broadcastIntent.putExtra("", result_code);
            broadcastIntent.putExtra("lab_data", lab_data);
            broadcastIntent.putExtra("err_msg", errMsg);

            SDKRuntime.getInstance().getApplicationContext().sendBroadcast(broadcastIntent);
        } catch (Exception ex){
            ex.printStackTrace();
        }
    }

    @Override
    protected void onReceive(int cmd, Map<String, String> reqParams, Bundle params, boolean bSuccess, int errCode, JSONObject data) {

    }
}
