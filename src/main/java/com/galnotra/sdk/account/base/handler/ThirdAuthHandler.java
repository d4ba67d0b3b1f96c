/*
 * Requests Twitter credentials from the server: getTwittwerToken sends request 303 and
 * getTwitterUserId sends 304 with the verifier, token and token secret. Both build their
 * parameters on the calling thread and send them on the SDK's short-task executor. onReceive
 * relays success with the reply body, or failure with the error code.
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

public class ThirdAuthHandler extends BaseProtoHandler {
    public void getTwittwerToken() {

        // final because the Runnable below captures it; the map is complete before execute, and
        // nothing changes it afterwards.
        final Map<String, String> params = new HashMap<>();

        SDKRuntime.getInstance().wrapIdentifierInfoToParams(params);

        UserManager userManager = (UserManager) SDKRuntime.getInstance().getManager(ManagerCenter.USER_MANAGER);
        User user = userManager.getCurrentUser();
        // app_uid is added only when a user is logged in; otherwise the key is absent.
        if (user != null) {
            params.put("app_uid", String.valueOf(user.getAppUid()));
        }

        SDKRuntime.getInstance().getThreadManager().getShortTaskExecutor().execute(new Runnable() {
            @Override
            public void run() {
                sendHttpsRequest(303, params, null);
            }
        });

    }

    public void getTwitterUserId(String verifier, String token, String token_secret) {

        final Map<String, String> params = new HashMap<>();

        SDKRuntime.getInstance().wrapIdentifierInfoToParams(params);

        params.put("verifier", verifier);
        params.put("token", token);
        params.put("token_secret", token_secret);

        UserManager userManager = (UserManager) SDKRuntime.getInstance().getManager(ManagerCenter.USER_MANAGER);
        User user = userManager.getCurrentUser();
        if (user != null) {
            params.put("app_uid", String.valueOf(user.getAppUid()));
        }

        SDKRuntime.getInstance().getThreadManager().getShortTaskExecutor().execute(new Runnable() {
            @Override
            public void run() {
                sendHttpsRequest(304, params, null);
            }
        });

    }

    @Override
    protected void onReceive(int reqCode, Map<String, String> variables, Bundle saveParams, boolean isSuccess, int errCode, JSONObject obj) {
        switch (reqCode) {
            case 303:
            case 304:
                if (isSuccess) {
                    // This notifyObservers overload takes no error code; a success passes the JSON
                    // body, and a failure passes errCode in its place.
                    notifyObservers(reqCode, true, variables, obj);
                } else {
                    notifyObservers(reqCode, false, variables, errCode);
                }
                break;
        }
    }

}
