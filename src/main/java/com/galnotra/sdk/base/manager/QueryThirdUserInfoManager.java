/*
 * Turns the server reply to a query for the user's linked third-party accounts into one broadcast.
 * queryThirdInfo only starts the request through the registered handler. The reply comes back to
 * the observer that onCreate adds on the main thread. The observer parses the "third_party_info"
 * array into ThirdSocialUserInfo objects and hands the outcome to sendResultBroadcast. onDestroy
 * removes that same observer, so onCreate and onDestroy must be paired.
 */
package com.galnotra.sdk.base.manager;

import android.content.Intent;

import com.galnotra.sdk.base.SDKRuntime;
import com.galnotra.sdk.base.handler.HandlerCenter;
import com.galnotra.sdk.base.handler.QueryThirdUserInfoHandler;
import com.galnotra.sdk.base.model.ThirdSocialUserInfo;
import com.galnotra.sdk.base.observer.BaseObserver;
import com.galnotra.sdk.base.observer.QueryThirdUserInfoObserver;
import com.galnotra.sdk.common.constant.Constants;
import com.galnotra.sdk.common.util.LLog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class QueryThirdUserInfoManager extends BaseManager {
    private static final String TAG = "ThirdUserInfoManager";

    @Override
    public void onCreate() {
        LLog.d(TAG, "onCreate");
        SDKRuntime.getInstance().addObserver(observer, BaseObserver.TYPE_MAIN_THREAD_ASYNC);
    }

    /**
     * Result codes are 0 with the parsed list on success, and -1 when the request failed or the
     * array is empty. Code -2 covers a missing key, a null element or any parse error. For
     * example, an entry without "email" makes getString throw, which lands in the catch block.
     */
    private final QueryThirdUserInfoObserver observer = new QueryThirdUserInfoObserver() {

        @Override
        public void onSuccess(JSONObject jsonObject) {
            List<ThirdSocialUserInfo> list = new ArrayList<>();
            try {
                LLog.reportTraceDebugLog(TAG, "onSuccess: " + jsonObject);
                if (jsonObject != null && jsonObject.has("third_party_info")) {
                    JSONArray joArray = jsonObject.getJSONArray("third_party_info");
                    if (joArray == null || joArray.length() <= 0) {
                        sendResultBroadcast(false, -1, null);
                        return;
                    }
                    // One bad entry aborts the whole result, and entries parsed before it are
                    // discarded rather than sent.
                    for (int i = 0; i < joArray.length(); i++) {
                        JSONObject object = joArray.getJSONObject(i);
                        if (object == null) {
                            sendResultBroadcast(false, -2, null);
                            return;
                        }
                        ThirdSocialUserInfo thirdSocialUserInfo = new ThirdSocialUserInfo(object.getString("avatar"), object.getString("name"), object.getString("email"), object.getInt("bind_type"));
                        list.add(thirdSocialUserInfo);
                    }
                    sendResultBroadcast(true, 0, list);
                } else {
                    sendResultBroadcast(false, -2, null);
                }
            } catch (Exception e) {
                sendResultBroadcast(false, -2, null);
                e.printStackTrace();
            }
        }

        @Override
        public void onFailed() {
            sendResultBroadcast(false, -1, null);
        }
    };

    /**
     * The cast expects the handler registered under QUERY_THIRD_USER_INFO to be a
     * QueryThirdUserInfoHandler and throws ClassCastException otherwise. The outcome arrives later
     * through the observer, not as a return value.
     */
    public void queryThirdInfo() {
        ((QueryThirdUserInfoHandler) SDKRuntime.getInstance().getHandler(HandlerCenter.QUERY_THIRD_USER_INFO)).queryThirdUserInfo();
    }

    /**
     * Every outcome goes out as a type-48 broadcast on the app's required action. The list is null
     * for every failure, so receivers must check "success" before reading "third_userinfo_list".
     */
    private void sendResultBroadcast(boolean success, int code, List<ThirdSocialUserInfo> list) {
        Intent intent = new Intent(Constants.BroadcastConstants.getRequiredAction(SDKRuntime.getInstance().getApplicationContext()));
        intent.putExtra("type", 48);
        intent.putExtra("success", success);
        intent.putExtra("", code);
        intent.putExtra("third_userinfo_list", (Serializable) list);
        SDKRuntime.getInstance().sendBroadcast(intent);
    }

    @Override
    public void onDestroy() {
        SDKRuntime.getInstance().deleteObserver(observer);
    }
}
