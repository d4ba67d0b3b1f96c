/*
 * Requests payment signatures from the server. Command 44 sends the caller's params unchanged,
 * while command 40 first adds the signed-in user's uid and token, identifier info, platform type
 * and device ids. Responses for both commands go to observers, and the error code is included only
 * on failure.
 */
package com.galnotra.sdk.base.handler;

import android.os.Bundle;
import android.text.TextUtils;

import com.galnotra.sdk.base.SDKRuntime;
import com.galnotra.sdk.base.manager.ManagerCenter;
import com.galnotra.sdk.base.manager.UserManager;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.common.util.DeviceUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PaySignHandler extends BaseProtoHandler {

    public void sendVirtualPaySignRequest(Map<String, String> params, Bundle to_params) {
        sendHttpsRequest(44, params, to_params);
    }

    public void sendPaySignRequest(final Map<String, String> params, final Bundle to_params) {

        // Works on a copy, so the caller's map is untouched; a null map yields a copy holding only
        // the added fields.
        final Map<String, String> payInfo = new HashMap<>();
        if (params != null) {
            payInfo.putAll(params);
        }

        User currentUser = ((UserManager) SDKRuntime.getInstance().getManager(ManagerCenter.USER_MANAGER)).getCurrentUser();
        if (currentUser != null) {
            payInfo.put("app_uid", "" + currentUser.getAppUid());
            payInfo.put("app_token", currentUser.getAppToken());
            SDKRuntime.getInstance().wrapIdentifierInfoToParams(payInfo);

            payInfo.put("plat_type", "1");
            String android_id = DeviceUtils.getAndroidId(SDKRuntime.getInstance().getApplicationContext());
            if (!TextUtils.isEmpty(android_id)) {
                payInfo.put("device_id2", android_id);
            }

            // The ad id lookup and the send both run on the short-task executor, so this method
            // returns before the request goes out. device_id1 is added only if a non-empty id came
            // back.
            SDKRuntime.getInstance().getThreadManager().getShortTaskExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    String aid = DeviceUtils.getGoogleAdId(SDKRuntime.getInstance().getApplicationContext());
                    if (!TextUtils.isEmpty(aid)) {
                        payInfo.put("device_id1", aid);
                    }

                    sendHttpsRequest(40, payInfo, to_params);
                }
            });
        } else {
            // Without a signed-in user nothing is sent, and observers get a -3 failure carrying
            // the original params rather than the copy.
            onReceive(40, params, to_params, false, -3, null);
        }
    }

    @Override
    protected void onReceive(int cmd, Map<String, String> reqParams, Bundle params, boolean bSuccess, int errCode, JSONObject data) {
        if (cmd == 40
                || cmd == 44) {
            if (bSuccess) {
                notifyObservers(cmd, true, reqParams, params, data);
            } else {
                notifyObservers(cmd, false, reqParams, params, errCode, data);
            }
        }
    }

}
