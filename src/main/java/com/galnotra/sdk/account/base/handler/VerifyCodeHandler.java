/*
 * Sends verification-code requests: sendCode asks for a code (306), and sendVerifyCode submits one
 * (307). Both attach identifier info and, when a user is logged in, the app uid and token.
 * onReceive relays every reply unchanged, whatever the request code.
 */
package com.galnotra.sdk.account.base.handler;

import android.os.Bundle;

import com.galnotra.sdk.base.SDKRuntime;
import com.galnotra.sdk.base.handler.BaseProtoHandler;
import com.galnotra.sdk.base.manager.ManagerCenter;
import com.galnotra.sdk.base.manager.UserManager;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.common.util.ExtendParmsEncode;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class VerifyCodeHandler extends BaseProtoHandler{
    private static final String TAG = "VerifyCodeHandler";

    public void sendCode(String phoneNum,int type) {
        Map<String, String> params = new HashMap<>();
        SDKRuntime.getInstance().wrapIdentifierInfoToParams(params);

        UserManager userManager = (UserManager) SDKRuntime.getInstance().getManager(ManagerCenter.USER_MANAGER);
        User user = userManager.getCurrentUser();
        if(user != null){
            params.put("app_uid", String.valueOf(user.getAppUid()));
            params.put("app_token", String.valueOf(user.getAppToken()));
        }
        // sendCode encodes the account with ExtendParmsEncode; sendVerifyCode sends phoneNum as
        // given.
        params.put("account", ExtendParmsEncode.getEnCodeNumber(SDKRuntime.getInstance().getApplicationContext(), phoneNum));
        params.put("type", String.valueOf(type));
        sendHttpsRequest(306, params);
    }

    public void sendVerifyCode(String phoneNum, int type, String code){
        Map<String, String> params = new HashMap<>();
        SDKRuntime.getInstance().wrapIdentifierInfoToParams(params);
        UserManager userManager = (UserManager) SDKRuntime.getInstance().getManager(ManagerCenter.USER_MANAGER);
        User user = userManager.getCurrentUser();
        if(user != null){
            params.put("app_uid", String.valueOf(user.getAppUid()));
            params.put("app_token",String.valueOf(user.getAppToken()));
        }
        // Unlike sendCode, the number is sent without encoding.
        params.put("account", phoneNum);
        params.put("type", String.valueOf(type));
        params.put("code", code);
        sendHttpsRequest(307, params);

    }

    @Override
    protected void onReceive(int reqCode, Map<String, String> variables, Bundle saveParams, boolean isSuccess, int errCode, JSONObject obj) {
        // No switch here: success state, errCode and body reach observers as received, for any
        // request code.
        notifyObservers(reqCode, isSuccess, errCode, variables, obj);
    }

}
