/*
 * Sends three password-reset requests and relays their results: 330 resets with a verification
 * code, 335 after login, and 331 with the old password.
 */
package com.galnotra.sdk.account.base.handler;

import android.os.Bundle;

import com.galnotra.sdk.base.SDKRuntime;
import com.galnotra.sdk.base.handler.BaseProtoHandler;

import java.util.Map;

import org.json.JSONObject;

public class ResetPassHandler extends BaseProtoHandler {
    /**
     * 验证码重设密码
     */
    public void resetPasswordWithCode(Map<String, String> params) {
        // Identifier info is written into the caller's map in place, so the map is changed after
        // the call.
        SDKRuntime.getInstance().wrapIdentifierInfoToParams(params);
        sendHttpsRequest(330, params);
    }

    /**
     * 登录后重设密码
     */
    public void resetPasswordWithLogin(Map<String, String> params) {
        SDKRuntime.getInstance().wrapIdentifierInfoToParams(params);
        sendHttpsRequest(335, params);
    }

    /**
     * 密码重设密码
     */
    public void resetPasswordWithPass(Map<String, String> params) {
        SDKRuntime.getInstance().wrapIdentifierInfoToParams(params);
        sendHttpsRequest(331, params);
    }

    @Override
    protected void onReceive(int reqCode, Map<String, String> variables, Bundle saveParams, boolean isSuccess, int errCode, JSONObject obj) {
        switch (reqCode) {
            case 331:
            case 330:
            case 335:
                if (isSuccess) {
                    notifyObservers(reqCode, true, 0, variables, obj);
                } else {
                    // A failure is relayed with the server's errCode but without the reply body.
                    notifyObservers(reqCode, false, errCode, variables);
                }
                break;
        }
    }
}
