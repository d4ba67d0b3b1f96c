/*
 * Sends the identity request, command 300, for the signed-in user and applies the server's answer
 * to that user's stored info. sendIdentifyRequest fills the caller's map in place with identifier
 * info and the user's uid and token. Early failures are fed through the same seven-argument
 * onReceive as server responses, so observers see a single result path. handleIdentityResult
 * accepts a success only if the uid that was sent still matches the current user.
 */
package com.galnotra.sdk.base.handler;

import android.os.Bundle;

import com.galnotra.sdk.base.SDKRuntime;
import com.galnotra.sdk.base.manager.ManagerCenter;
import com.galnotra.sdk.base.manager.UserManager;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.common.util.LLog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class IdentifyHandler extends BaseProtoHandler {

    /**
     * The caller's HashMap is modified, not copied. A null map reports error 10021002 and a
     * missing signed-in user reports -3, both without sending anything.
     */
    public void sendIdentifyRequest(HashMap<String, String> identifyParams) {
        if (identifyParams == null) {
            onReceive(300, null, null, false,
                    10021002, null, null);
            return;
        }

        SDKRuntime.getInstance().wrapIdentifierInfoToParams(identifyParams);

        User currentUser = ((UserManager) SDKRuntime.getInstance().getManager(
                ManagerCenter.USER_MANAGER)).getCurrentUser();
        if (currentUser == null) {
            onReceive(300, null, null, false, -3, null, null);
            return;
        }

        identifyParams.put("app_uid", String.valueOf(currentUser.getAppUid()));
        identifyParams.put("app_token", currentUser.getAppToken());

        sendHttpsRequest(300, identifyParams);
    }

    @Override
    protected void onReceive(int cmd, Map<String, String> reqParams, Bundle params, boolean bSuccess,
                             int errCode, JSONObject data, JSONObject result) {
        LLog.d("identify " + bSuccess);
        if (cmd == 300) {
            handleIdentityResult(cmd, reqParams, bSuccess, errCode, data, result);
        }
    }

    private void handleIdentityResult(int cmd, Map<String, String> reqParams, boolean bSuccess,
                                      int errCode, JSONObject data, JSONObject result) {
        LLog.d("bSuccess = " + bSuccess + ", errcode = " + errCode + ",data = " + data + ", result = " + result);
        if (bSuccess) {
            UserManager userManager = (UserManager) SDKRuntime.getInstance().getManager(
                    ManagerCenter.USER_MANAGER);
            User currentUser = userManager.getCurrentUser();
            if (currentUser == null) {
                notifyObservers(cmd, false, -3, reqParams, null, null);
                return;
            }

            // Rejects the response with 10021004 when the uid that was sent no longer matches the
            // current user. For example, a request sent for uid 123 but answered after a switch to
            // uid 456 is rejected, so its flags are not written onto the other account.
            if (reqParams == null
                    || !String.valueOf(currentUser.getAppUid()).equals(
                    reqParams.get("app_uid"))) {
                notifyObservers(cmd, false, 10021004, reqParams, null, null);
                return;
            }

            // Each flag is written only when its key is present, so a partial response leaves the
            // other stored values unchanged. Note that is_adult is stored via setAbusePrevented.
            if (data != null) {
                if (data.has("is_rn")) {
                    boolean isRealUser = data.optBoolean("is_rn", false);
                    currentUser.userInfo.setIdentified(isRealUser);
                }
                if (data.has("is_adult")) {
                    boolean isAdult = data.optBoolean("is_adult", false);
                    currentUser.userInfo.setAbusePrevented(isAdult);
                }
                if (data.has("age_level")) {
                    try {
                        // An age_level that is present but not numeric falls back to 3.
                        int age_level = data.optInt("age_level", 3);
                        currentUser.userInfo.setAgeLevel(age_level);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            // Success is reported without passing data or result on; the applied values live only
            // on the current user's userInfo.
            notifyObservers(cmd,true,  0, reqParams);
        } else {
            notifyObservers(cmd, false, errCode, reqParams, data, result);
        }
    }

    /**
     * Command 300 is handled only by the seven-argument variant above; this one does nothing.
     */
    @Override
    protected void onReceive(int cmd, Map<String, String> reqParams, Bundle params, boolean bSuccess, int errCode, JSONObject data) {

    }
}
