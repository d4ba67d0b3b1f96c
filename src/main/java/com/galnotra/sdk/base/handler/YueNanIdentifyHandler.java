/*
 * Submits a user's identity details under command 314. When the server's result is "success", it
 * marks the logged-in user as identified, then notifies observers. sendIdentifyRequest builds one
 * map in order: device identifier fields first, then the current user's app id, uid and token,
 * then the form fields. It hands the map off with command 314. The seven-argument onReceive reads
 * the response. It checks that the command matches, that the transport succeeded and that response
 * data is present before it looks at "result".
 */
package com.galnotra.sdk.base.handler;

import android.os.Bundle;

import com.galnotra.sdk.base.SDKRuntime;
import com.galnotra.sdk.base.manager.ManagerCenter;
import com.galnotra.sdk.base.manager.UserManager;
import com.galnotra.sdk.base.model.User;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class YueNanIdentifyHandler extends BaseProtoHandler {


    public YueNanIdentifyHandler() {
    }

    public void sendIdentifyRequest(String name, String birthday, String code, String sex, String identifyArea, String identifyPlace, String identifyEmail, String phone) {
        if (code == null) {
            onReceive(314, null, null, false, 10021002, null);
        } else {
            Map<String, String> cParameterMap = new HashMap<>();
            // The identifier fields are written first. Any later put with the same key replaces
            // them.
            SDKRuntime.getInstance().wrapIdentifierInfoToParams(cParameterMap);
            UserManager userManager = (UserManager)SDKRuntime.getInstance().getManager(ManagerCenter.USER_MANAGER);
            User user = userManager.getCurrentUser();
            if (user == null) {
                this.onReceive(314, null, null, false, -3, null);
            } else {
                cParameterMap.put("app_id", SDKRuntime.getInstance().getConfigParmsInfo().getAppId());
                // The uid is stored as a string. The response handler compares the current user's
                // uid against this exact string value.
                cParameterMap.put("app_uid", String.valueOf(user.getAppUid()));
                cParameterMap.put("app_token", user.getAppToken());
                cParameterMap.put("name", name);
                cParameterMap.put("birthday", birthday);
                cParameterMap.put("identity_code", code);
                cParameterMap.put("sex", sex);
                cParameterMap.put("identity_place", identifyArea);
                cParameterMap.put("identity_date", identifyPlace);
                cParameterMap.put("identity_email", identifyEmail);
                cParameterMap.put("identity_phone", phone);
                this.sendHttpsRequest(314, cParameterMap);
            }
        }
    }

    @Override
    protected void onReceive(int cmd, Map<String, String> reqParams, Bundle extraData, boolean isSucc, int retCode, JSONObject rspData) {
    }

    @Override
    protected void onReceive(int cmd, Map<String, String> reqParams, Bundle extraData, boolean isSucc, int errCode, JSONObject rspData, JSONObject userInfo) {
        try {
            // Only command 314 is handled. Responses for any other command return without
            // notifying anyone.
            if (cmd != 314) {
                return;
            }

            if (!isSucc) {
                this.notifyObservers(cmd, false, errCode, reqParams);
                return;
            }

            if (rspData == null) {
                this.notifyObservers(cmd, false, errCode, reqParams);
                return;
            }

            // "result" must equal "success" exactly. A missing field gives "" and is reported as a
            // failure with the transport's errCode.
            boolean isResultSucc = "success".equals(rspData.optString("result"));
            if (isResultSucc) {
                UserManager userManager = (UserManager)SDKRuntime.getInstance().getManager(ManagerCenter.USER_MANAGER);
                User user = userManager.getCurrentUser();
                if (user != null && reqParams != null) {
                    // The flag is set only if the user who is current now has the same uid as the
                    // request. A different user who logs in before the response arrives is left
                    // unchanged.
                    if (String.valueOf(user.getAppUid()).equals(reqParams.get("app_uid"))) {
                        user.userInfo.setIdentified(true);
                    }
                }
                // Success is always reported with code 0, whatever errCode the transport passed
                // in.
                this.notifyObservers(cmd, true, 0, reqParams);
            } else {
                this.notifyObservers(cmd, false, errCode, reqParams);
            }
        } catch (Exception e) {
            // Any exception while handling the response is reported as a failure with code
            // 10021005.
            this.notifyObservers(cmd, false, 10021005, reqParams);
            e.printStackTrace();
        }

    }
}
