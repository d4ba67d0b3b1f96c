/*
 * Builds the account info request from the runtime's identifier fields plus the current user's
 * app_uid and app_token, then sends it as cmd 323; the server answer, or a local failure when no
 * user is logged in, reaches observers through onReceive.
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

/**
 * Asks for the current user's account info (cmd 323); observers of 323 get {success, data}.
 */
public class QueryThirdUserInfoHandler extends BaseProtoHandler {

    public void queryThirdUserInfo() {
        User user = ((UserManager) SDKRuntime.getInstance().getManager(ManagerCenter.USER_MANAGER)).getCurrentUser();
        // Without a logged-in user nothing is sent and observers get a failure.
        if (user == null) {
            // Code -3 with null data reaches observers the same way a failed server answer would.
            onReceive(323, null, null, false, -3, null);
            return;
        }
        Map<String, String> params = new HashMap<>();
        SDKRuntime.getInstance().wrapIdentifierInfoToParams(params);
        params.put("app_uid", String.valueOf(user.getAppUid()));
        params.put("app_token", user.getAppToken());
        sendHttpsRequest(323, params);
    }

    @Override
    protected void onReceive(int cmd, Map<String, String> reqParams, Bundle params, boolean bSuccess, int errCode, JSONObject data) {
        if (cmd == 323) {
            // Observers receive three values: success, data and then errCode.
            notifyObservers(cmd, bSuccess, data, errCode);
        }
    }
}
