/*
 * Sends request 305 asking about an account string of a given type, including the current user's
 * credentials when someone is logged in, and passes the response to observers unchanged.
 */
package com.galnotra.sdk.account.base.handler;

import android.os.Bundle;

import com.galnotra.sdk.base.SDKRuntime;
import com.galnotra.sdk.base.handler.BaseProtoHandler;
import com.galnotra.sdk.base.manager.ManagerCenter;
import com.galnotra.sdk.base.manager.UserManager;
import com.galnotra.sdk.base.model.User;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class CheckAccountHandler extends BaseProtoHandler {

    private static final String TAG = "CheckAccountHandler";

    /**
     * Without a current user, only account, type and identifier info are sent. Identifier info is
     * added last, so any entries it writes replace earlier ones with the same key.
     */
    public void checkAccount(String account, int type) {
        Map<String, String> map = new HashMap<>();
        UserManager userManager = (UserManager) SDKRuntime.getInstance().getManager(ManagerCenter.USER_MANAGER);
        User curUser = userManager.getCurrentUser();
        if (curUser != null) {
            map.put("app_uid", String.valueOf(curUser.getAppUid()));
            // String.valueOf on a null token produces the text "null" rather than leaving the key
            // out.
            map.put("app_token", String.valueOf(curUser.getAppToken()));
        }
        map.put("account", account);
        map.put("type", String.valueOf(type));
        SDKRuntime.getInstance().wrapIdentifierInfoToParams(map);
        sendHttpsRequest(305, map);
    }

    @Override
    protected void onReceive(int protoCode,
                             Map<String, String> params,
                             Bundle data,
                             boolean success,
                             int errorCode,
                             JSONObject jo) {

        switch (protoCode) {
            case 305:
                notifyObservers(protoCode, success, errorCode, params, jo);
                break;
            // Responses with any other protocol code are ignored.
            default:
                break;

        }
    }
}
