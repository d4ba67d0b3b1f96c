/*
 * Stores, loads and clears one key/value map per user on the server under the fixed key
 * "game_user_info_key", and reports results by broadcast. saveRecord turns the map into JSON with
 * Gson, URL-encodes it and posts it as "value" through the base JSON request path. deleteRecord
 * posts an empty value the same way. loadRecord builds a GET query by hand from the current user's
 * uid and token and the app, game and environment ids, then URL-decodes and parses the returned
 * value back into a map. Each operation first checks for a current user and reports through
 * sendCustomDataResult, tagged 52 for save, 53 for load and 54 for delete.
 */
package com.galnotra.sdk.base.handler;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.galnotra.sdk.base.SDKRuntime;
import com.galnotra.sdk.base.manager.ManagerCenter;
import com.galnotra.sdk.base.manager.UserManager;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.base.network.HttpsEngine;
import com.galnotra.sdk.common.constant.Constants;
import com.galnotra.sdk.common.util.LLog;

import java.io.Serializable;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 游戏用户信息管理器
 */
public class GameUserInfoHandler extends BaseProtoHandler{
    private static final String TAG = "GameUserInfoHandler";
    /**
     * Shared map sent as the load payload when the stored value is empty and on every load
     * failure, so those cases all hand out this same instance.
     */
    HashMap<String, String> resultMap = new HashMap<>();

    /**
     * Clears the record by writing an empty value under the key saveRecord uses. Only a callback
     * code of 200 counts as success; the response body is logged but not parsed.
     */
    public void deleteRecord() {
        User user = ((UserManager) SDKRuntime.getInstance().getManager(ManagerCenter.USER_MANAGER)).getCurrentUser();
        if (user == null) {
            sendCustomDataResult(false, 10990200, 54, null);
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put("key", "game_user_info_key");
        map.put("value", "");
        // The try covers only queueing the request. The request itself runs later on the proto
        // thread, so network failures come back through onFail, not through this catch.
        try{
            sendHttpsJsonRequest(332, Constants.HttpsConstants.CMD_FILE_MAP.get(332), map, null, new HttpsEngine.HttpRequestListener() {
                @Override
                public void onSuccess(int code, String response, Bundle extra) {
                    LLog.d(TAG, "deleteRecord onSuccess: errorCode = " + code + ", response = " + response);
                    if (code == 200) {
                        sendCustomDataResult(true, 0, 54, null);
                    } else {
                        sendCustomDataResult(false, code, 54, null);
                    }
                }
                @Override
                public void onFail(int code, Exception e, Bundle extra) {
                    LLog.e(TAG, "deleteRecord onFail: errorCode = " + code);
                    sendCustomDataResult(false, code, 54, null);
                }
            });
        }catch (Exception e){
            e.printStackTrace();
            sendCustomDataResult(false, 10990204, 54, null);
        }
    }

    /**
     * The map check runs before the user check, so an empty map with no signed-in user reports
     * 10990201 rather than 10990200.
     */
    public void saveRecord(Map<String, String> map) {
        if(map == null || map.isEmpty()){
            sendCustomDataResult(false, 10990201, 52, null);
            return;
        }
        User user = ((UserManager) SDKRuntime.getInstance().getManager(ManagerCenter.USER_MANAGER)).getCurrentUser();
        if (user == null) {
            sendCustomDataResult(false, 10990200, 52, null);
            return;
        }
        Map<String, String> map1 = new HashMap<>();
        map1.put("key", "game_user_info_key");
        Gson gson = new Gson();
        try{
            LLog.reportTraceDebugLog(TAG, gson.toJson(map));
            // For example, {"lv":"3"} becomes %7B%22lv%22%3A%223%22%7D. loadRecord reverses this
            // with URLDecoder before parsing.
            map1.put("value", encode(gson.toJson(map)));
            sendHttpsJsonRequest(332, Constants.HttpsConstants.CMD_FILE_MAP.get(332), map1, null, new HttpsEngine.HttpRequestListener() {
                @Override
                public void onSuccess(int code, String response, Bundle extra) {
                    LLog.d(TAG, "saveRecord onSuccess: errorCode = " + code + ", response = " + response);
                    if (code == 200) {
                        sendCustomDataResult(true, 0, 52, null);
                    } else {
                        sendCustomDataResult(false, code, 52, null);
                    }
                }
                @Override
                public void onFail(int code, Exception e, Bundle extra) {
                    LLog.re(TAG, "saveRecord onFail "+code);
                    sendCustomDataResult(false, code, 52, null);
                }
            });
        }catch (Exception e) {
            LLog.re(TAG, "save custom data exception : " + e);
            sendCustomDataResult(false, 10990202, 52, null);
        }
    }



    /**
     * Reads with a GET to the same path that save and delete post to, carrying the identity in the
     * query string instead of a body. With no current user it reports 10990200 at once with
     * resultMap.
     */
    public void loadRecord() {
        final User user = ((UserManager) SDKRuntime.getInstance().getManager(ManagerCenter.USER_MANAGER)).getCurrentUser();
        if (user != null) {
            String appUid = String.valueOf(user.getAppUid());
            String appToken = user.getAppToken();
            String appId = SDKRuntime.getInstance().getConfigParmsInfo().getAppId();
            String gameId = SDKRuntime.getInstance().getConfigParmsInfo().getGameId();
            String envId = SDKRuntime.getInstance().getParkWayEnvId();
            StringBuilder request = new StringBuilder(Constants.HttpsConstants.CMD_FILE_MAP.get(332) + "?" + "app_uid=" + appUid + "&app_token=" + appToken + "&app_id=" + appId + "&game_id=" +  gameId + "&env_id=" + envId + "&key=" + "game_user_info_key");
            // Uses the first configured SDK host; an empty host list throws here, before anything
            // is posted or broadcast.
            String hostName = SDKRuntime.getInstance().getConfigParmsInfo().getSdkHostList().get(0);
            SDKRuntime.getInstance().getThreadManager().getProtoThreadHandler().post(() -> SDKRuntime.getInstance().getHttpsEngine().getHttpsRequestAsyncWithNoParams(hostName.replaceAll("https://","").replaceAll("http://","") , 443,request.toString(), null, null, new HttpsEngine.HttpRequestListener() {
                @Override
                public void onSuccess(int code, String response, Bundle extra) {
                    LLog.reportTraceDebugLog(TAG, "loadRecord onSuccess: " + response);
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // A response without "data" fails like one whose data is null.
                        if (jsonObject.has("data")) {
                            JSONObject data = jsonObject.optJSONObject("data");
                            if (data != null) {
                                // optString gives "" when "value" is absent, so a missing value is
                                // treated like an empty one and reported as a successful load of
                                // resultMap.
                                String value = data.optString("value");
                                value = URLDecoder.decode(value, "UTF-8");
                                if (TextUtils.isEmpty(value)) {
                                    sendCustomDataResult(true, 0, 53, resultMap);
                                } else {
                                    Gson gson = new Gson();
                                    // The TypeToken keeps the full HashMap<String, String> type
                                    // for Gson despite erasure. A value that is not a JSON object
                                    // throws and falls to the catch below.
                                    Map<String, String> map = gson.fromJson(value, new TypeToken<HashMap<String, String>>() {
                                    }.getType());
                                    sendCustomDataResult(true, 0, 53, map);
                                }
                            } else {
                                Log.e(TAG, "onSuccess: data is null");
                                sendCustomDataResult(false, 10990205, 53, resultMap);
                            }
                        } else {
                            Log.e(TAG, "onSuccess: no data");
                            sendCustomDataResult(false, 10990205, 53, resultMap);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        LLog.re(TAG, "loadRecord exception = " + e);
                        sendCustomDataResult(false, 10990203, 53, resultMap);
                    }
                }
                @Override
                public void onFail(int code, Exception e, Bundle extra) {
                    LLog.re(TAG, "loadRecord onFail: " + code);
                    sendCustomDataResult(false, code, 53, resultMap);
                }
            }));
        } else {
            sendCustomDataResult(false, 10990200, 53, resultMap);
        }

    }

    /**
     * 广播自定义数据操作结果
     */
    final void sendCustomDataResult(boolean success, int errorCode, int type, Map<String, String> data) {
        try {
            // The broadcast goes to the action BroadcastConstants gives for the application
            // context. Any exception while building or sending it is only printed, so the caller
            // gets no sign that it failed.
            Intent intent = new Intent(Constants.BroadcastConstants.getRequiredAction(SDKRuntime.getInstance().getApplicationContext()));
            intent.putExtra("type", type);
            intent.putExtra("success", success);
            intent.putExtra("", errorCode);
            // Only load results carry a map; the data argument is ignored for save and delete.
            if (type == 53) {
                // Both load payloads are HashMaps, either resultMap or the Gson result built for a
                // HashMap type, so the Serializable cast holds; null passes as well.
                intent.putExtra("custom_data_map", (Serializable) data);
            }
            SDKRuntime.getInstance().getApplicationContext().sendBroadcast(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Encodes as UTF-8 form data, so spaces become '+', which URLDecoder in loadRecord turns back
     * into spaces. Returns "" if encoding throws.
     */
    public static String encode(String str) {
        try {
            return URLEncoder.encode(str, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
    /**
     * Left empty because every request here passes its own HttpRequestListener, so responses are
     * handled in those callbacks.
     */
    @Override
    protected void onReceive(int cmd, Map<String, String> attrs, Bundle extras, boolean success, int errCode, JSONObject data) {

    }
}
