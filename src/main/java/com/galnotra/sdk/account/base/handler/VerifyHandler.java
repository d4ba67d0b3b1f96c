/*
 * Sends the SMS login code request (20) with the encoded phone number and the captcha check
 * request (302). The captcha request carries the current user's uid and token, identifier info and
 * the captcha fields. onReceive passes the body to observers only for 302 successes. Codes 20, 21,
 * 22 and 311 are notified without it, and any other code is ignored.
 */
package com.galnotra.sdk.account.base.handler;

import android.os.Bundle;
import android.text.TextUtils;

import com.galnotra.sdk.base.SDKRuntime;
import com.galnotra.sdk.base.handler.BaseProtoHandler;
import com.galnotra.sdk.base.manager.ManagerCenter;
import com.galnotra.sdk.base.manager.UserManager;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.common.util.ExtendParmsEncode;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class VerifyHandler extends BaseProtoHandler {

    /**
     * 发送短信登录验证码
     */
    public void sendSmsLoginRequest(String phoneNumber) {
        // An empty number returns without sending anything and without any observer callback.
        if (TextUtils.isEmpty(phoneNumber)) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        SDKRuntime.getInstance().wrapIdentifierInfoToParams(params);
        params.put("id", ExtendParmsEncode.getEnCodeNumber(SDKRuntime.getInstance().getApplicationContext(), phoneNumber));
        sendHttpsRequest(20, params);
    }

    public void sendVerifyCodeService(String captchaType, String captchaTicket, String captchaRandstr, String ext, String notifyUrl) {
        // A missing ticket or randstr is fed straight into onReceive as a failed 302 with 10021002
        // and null variables, so observers still get a callback.
        if (TextUtils.isEmpty(captchaTicket) || TextUtils.isEmpty(captchaRandstr)) {
            onReceive(302, null, null, false,
                    10021002, null);
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        User user = ((UserManager) SDKRuntime.getInstance().getManager(ManagerCenter.USER_MANAGER)).getCurrentUser();
        // With no logged-in user, app_uid and app_token are passed as empty strings.
        if (user != null) {
            putInfoToMap(params, "app_uid", user.getAppUid() + "");
            putInfoToMap(params, "app_token", user.getAppToken());
        } else {
            putInfoToMap(params, "app_uid", "");
            putInfoToMap(params, "app_token", "");
        }
        // Identifier info is added after the user fields and before the captcha fields.
        SDKRuntime.getInstance().wrapIdentifierInfoToParams(params);
        putInfoToMap(params, "captcha_type", captchaType);
        putInfoToMap(params, "captcha_ticket", captchaTicket);
        putInfoToMap(params, "captcha_randstr", captchaRandstr);
        putInfoToMap(params, "ext", ext);
        putInfoToMap(params, "notify_url", notifyUrl);
        sendHttpsRequest(302, params);
    }


    @Override
    protected void onReceive(int reqCode, Map<String, String> variables, Bundle saveParams, boolean isSuccess, int errCode, JSONObject obj) {
        switch (reqCode) {
            case 302:
                if (isSuccess) {
                    notifyObservers(reqCode, true, 0, variables, obj);
                } else {
                    notifyObservers(reqCode, false, errCode, variables);
                }
                break;
            case 20:
            // 21, 22 and 311 are relayed the same way as 20, with no reply body.
            case 21:
            case 22:
            case 311:
                if (isSuccess) {
                    notifyObservers(reqCode, true, 0, variables);
                } else {
                    notifyObservers(reqCode, false, errCode, variables);
                }
                break;
        }
    }

}
