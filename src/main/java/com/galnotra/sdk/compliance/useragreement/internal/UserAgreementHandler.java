/*
 * Fetches the user agreement over HTTPS and delivers it through a ResultCallback. getUserAgreement
 * sends request 610 with app_id and env_id read from SDKRuntime. Its per-request listener turns
 * the reply into either a parsed UserAgreementInfo or an error code.
 */
package com.galnotra.sdk.compliance.useragreement.internal;

import android.os.Bundle;

import com.galnotra.sdk.base.SDKRuntime;
import com.galnotra.sdk.base.handler.BaseProtoHandler;
import com.galnotra.sdk.base.network.JsonConverter;
import com.galnotra.sdk.core.async.ResultCallback;
import com.galnotra.sdk.core.async.ResultCallbackKt;

import java.util.HashMap;
import java.util.Map;

import kotlin.Unit;

import org.json.JSONObject;

public class UserAgreementHandler extends BaseProtoHandler {

    /**
     * Left empty because the reply is handled by the listener passed in getUserAgreement.
     */
    @Override
    protected void onReceive(int id, Map<String, String> res, Bundle data, boolean success,
                             int extError, JSONObject validatedObj) {
    }

    public void getUserAgreement(ResultCallback<UserAgreementInfo, Unit> callback) {
        // Without a callback nothing could receive the result, so no request is sent.
        if (callback == null) {
            return;
        }

        Map<String, String> params = new HashMap<>();
        params.put("app_id", SDKRuntime.getInstance().getConfigParmsInfo().getAppId());
        params.put("env_id", SDKRuntime.getInstance().getParkWayEnvId());

        sendHttpsJsonRequestWithoutCommonParams(610,
                params, new ProtoResultListener() {
            @Override
            public void onComplete(int i, Map<String, String> map, Bundle bundle, boolean result, int extError, JSONObject validatedObj, JSONObject httpObjOrErrorObject) {
                // A failed request forwards extError unchanged, with a fixed message.
                if (!result) {
                    ResultCallbackKt.callError(callback, extError, "api request error");
                    return;
                }
                UserAgreementInfo info = JsonConverter.fromJson(validatedObj, UserAgreementInfo.class);
                // A null conversion result is reported with the fixed code 10021001 instead of
                // success.
                if (info == null) {
                    ResultCallbackKt.callError(callback, 10021001, "parse resp error");
                } else {
                    ResultCallbackKt.callSuccess(callback, info);
                }
            }
        });
    }
}
