/*
 * Answers Facebook-related requests dispatched by name through invoke: fetching the current user's
 * profile, checking a granted permission, and paging through the friend list.
 * acquireThirdPartyInfo takes the open id and token from the Facebook SDK, falling back to the
 * stored third-party record of the current user. It then fetches name, gender, email and picture
 * from the Graph "/v2.8/me" endpoint, posting the request from the HTTP thread. queryFriends
 * fetches friends 25 per page and sends each page's Facebook ids to the SDK server to map them to
 * account ids. It reports the page to the callback and only then requests the next page, so
 * results arrive one per page in increasing pageIndex until hasNext is false or an error ends the
 * chain.
 */
package com.galnotra.sdk.base.strategy.login.facebook;

import android.os.Bundle;
import android.text.TextUtils;

import com.facebook.AccessToken;
import com.facebook.FacebookRequestError;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.galnotra.sdk.Callback;
import com.galnotra.sdk.base.SDKRuntime;
import com.galnotra.sdk.base.database.AccountSQLiteHelper;
import com.galnotra.sdk.base.manager.BaseManager;
import com.galnotra.sdk.base.manager.ManagerCenter;
import com.galnotra.sdk.base.manager.UserManager;
import com.galnotra.sdk.base.model.ThirdPartyInfo;
import com.galnotra.sdk.base.model.ThirdPartyUserInfo;
import com.galnotra.sdk.base.network.HttpsEngine;
import com.galnotra.sdk.base.network.JsonResponse;
import com.galnotra.sdk.base.service.SDKRemoteCallback;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.common.constant.ServerConstants;
import com.galnotra.sdk.common.util.LLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FacebookLoginManager extends BaseManager {

    /**
     * Server path that maps a comma-separated list of Facebook ids to account ids.
     */
    private static final String FILE_REQUEST_GET_IDS_BY_FBIDS = "/v2/api/sdk/relation/get_ids_by_fbids";

    private static final String TAG = "FacebookLoginManager";

    private Result mResult;

    @Override
    public void onCreate() {

    }

    @Override
    public void onDestroy() {

    }

    /**
     * args[0] must have the type each branch casts to, or the cast throws. Only the permission
     * check returns a value (an autoboxed Boolean); unknown names and the other two methods return
     * null, and queryFriends delivers its results later through the callback.
     */
    @Override
    public Object invoke(String methodName, Object... args) {
        if ("acquireThirdPartyInfo".equals(methodName)) {
            acquireThirdPartyInfo((Callback) args[0]);
            return null;
        } else if ("isFacebookContainsPermission".equals(methodName)) {
            return isFacebookContainsPermission((String) args[0]);
        } else if ("queryFriends".equals(methodName)) {
            queryFriends((SDKRemoteCallback) args[0]);
        }
        return null;
    }

    /**
     * Reports success as (true, 0) with a "ThirdPartyUserInfo" bundle. It reports 40 with null
     * data when no credentials exist, and 40 with the bundle on a Graph error or unparseable
     * reply. It reports -2 with the bundle on a network failure; that bundle still carries the
     * open id and token.
     */
    private void acquireThirdPartyInfo(final Callback listener) {
        String openId = null;
        String accessToken = null;
        // Any SDK exception is logged and treated as having no token, which leads to the database
        // fallback below.
        try {
            AccessToken token = AccessToken.getCurrentAccessToken();
            if (token != null) {
                openId = token.getUserId();
                accessToken = token.getToken();
            }
        } catch (Exception e) {
            LLog.d(TAG, "acquireThirdPartyInfo fail", e);
        }

        // The fallback runs when either value is empty, and a found record replaces both values,
        // even one that came from the SDK token.
        if (TextUtils.isEmpty(openId) || TextUtils.isEmpty(accessToken)) {
            UserManager userManager = (UserManager) SDKRuntime.getInstance().getManager(ManagerCenter.USER_MANAGER);
            AccountSQLiteHelper dbManager = (AccountSQLiteHelper) SDKRuntime.getInstance().getDBHelper(0);
            ThirdPartyInfo thirdPartyInfo = dbManager.queryThirdPartyInfo(userManager.getCurrentUser(), LoginType.TYPE_FACEBOOK_LOGIN);
            if (thirdPartyInfo != null) {
                openId = thirdPartyInfo.getOpenID();
                accessToken = thirdPartyInfo.getAccessToken();
            }
        }

        if (!TextUtils.isEmpty(openId) && !TextUtils.isEmpty(accessToken)) {
            final ThirdPartyUserInfo thirdPartyUserInfo = new ThirdPartyUserInfo();
            thirdPartyUserInfo.setOpenId(openId);
            thirdPartyUserInfo.setAccessToken(accessToken);
            final Map<String, String> params = new HashMap<>();
            // The token is sent as a query parameter together with the requested profile fields.
            params.put("fields", "name,picture,email,gender");
            params.put("access_token", accessToken);

            // The request is only posted here, so acquireThirdPartyInfo returns before the
            // callback runs.
            SDKRuntime.getInstance().getThreadManager().getHttpThreadHandler().post(new Runnable() {
                @Override
                public void run() {
                    SDKRuntime.getInstance().getHttpsEngine().getHttpsRequestAsync(ServerConstants.getFacebookGraphHost(), 443, "/v2.8/me", params, null, new HttpsEngine.HttpRequestListener() {
                        @Override
                        public void onSuccess(int statusCode, String response, Bundle extraInfo) {
                            // Error 40 is used when the reply JSON has an "error" key or when the
                            // reply cannot be parsed as JSON.
                            int error = 0;
                            try {
                                JSONObject json = new JSONObject(response);
                                if (json.has("error")) {
                                    error = 40;
                                } else {
                                    if (json.has("name")) {
                                        thirdPartyUserInfo.setName(json.optString("name"));
                                    }
                                    if (json.has("gender")) {
                                        String gender = json.optString("gender");
                                        // Matching ignores case: "female" maps to 1 and "male" to
                                        // 2, while any other value leaves gender unset.
                                        if ("female".equalsIgnoreCase(gender)) {
                                            thirdPartyUserInfo.setGender(1);
                                        } else if ("male".equalsIgnoreCase(gender)) {
                                            thirdPartyUserInfo.setGender(2);
                                        }
                                    }
                                    if (json.has("email")) {
                                        thirdPartyUserInfo.setEmail(json.optString("email"));
                                    }
                                    // The URL sits at picture.data.url; each level is checked, so
                                    // a missing level just leaves the avatar unset.
                                    if (json.has("picture")) {
                                        JSONObject pictureData = json.optJSONObject("picture");
                                        if (pictureData != null && pictureData.has("data")) {
                                            JSONObject avatarData = pictureData.optJSONObject("data");
                                            if (avatarData != null && avatarData.has("url")) {
                                                thirdPartyUserInfo.setAvatarUrl(avatarData.optString("url"));
                                            }
                                        }
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                error = 40;
                            }


                            // The bundle is sent even when error is 40, carrying at least the open
                            // id and token.
                            Bundle data = new Bundle();
                            data.putSerializable("ThirdPartyUserInfo", thirdPartyUserInfo);
                            if (listener != null) {
                                listener.onCallback(error == 0, error, data);
                            }
                        }

                        @Override
                        public void onFail(int statusCode, Exception e, Bundle extraInfo) {
                            Bundle data = new Bundle();
                            data.putSerializable("ThirdPartyUserInfo", thirdPartyUserInfo);
                            if (listener != null) {
                                listener.onCallback(false, -2, data);
                            }
                        }
                    }, 3);
                }
            });
        } else {
            if (listener != null) {
                listener.onCallback(false, 40, null);
            }
        }
    }


    /**
     * Returns false for a null name, for no current token, or for a null permission set; otherwise
     * it tests exact membership of the name in the token's granted permissions.
     */
    private boolean isFacebookContainsPermission(String permssion) {
        if (permssion == null) {
            return false;
        }
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        boolean hasPermission = false;
        if (accessToken == null) {
            return hasPermission;
        }
        Set<String> permissions = accessToken.getPermissions();
        if (permissions == null) {
            return hasPermission;
        }
        hasPermission = permissions.contains(permssion);
        return hasPermission;
    }

    /**
     * Starts the paging chain at page 0 with a friends request built from the current token.
     */
    void queryFriends(final SDKRemoteCallback callback) {
        queryFriends(GraphRequest.newMyFriendsRequest(AccessToken.getCurrentAccessToken(), null), 0, callback);
    }

    /**
     * Every path reports a Bundle holding pageIndex and hasNext. A null request counts as a
     * finished list and is reported as success with hasNext false.
     */
    private void queryFriends(final GraphRequest request, final int pageIndex, final SDKRemoteCallback callback) {
        if (request == null) {
            if (callback != null) {
                Bundle data = new Bundle();
                data.putInt("pageIndex", pageIndex);
                data.putBoolean("hasNext", false);
                try {
                    callback.onResult(true, 0, data);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return;
        }
        Bundle parameters = new Bundle();
        parameters.putString("fields", "id,name,email,gender");
        // Asks for 25 friends per page with id, name, email and gender; the request's paging
        // cursor supplies later pages.
        parameters.putInt("limit", 25);
        request.setParameters(parameters);

        request.setCallback(new GraphRequest.Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                // A null response ends the chain with -1 and hasNext false.
                if (response == null) {
                    // 拉取友列表失败
                    if (callback != null) {
                        Bundle data = new Bundle();
                        data.putInt("pageIndex", pageIndex);
                        data.putBoolean("hasNext", false);
                        try {
                            callback.onResult(false, -1, data);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    return;
                }

                FacebookRequestError error = response.getError();
                // A Graph error ends the chain with -1, hasNext false and the Facebook error
                // message.
                if (error != null) {
                    // 拉取友列表失败
                    if (callback != null) {
                        Bundle data = new Bundle();
                        data.putInt("pageIndex", pageIndex);
                        data.putBoolean("hasNext", false);
                        data.putString("errMsg", error.getErrorMessage());
                        try {
                            callback.onResult(false, -1, data);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    return;
                }

                // hasNext is worked out before the data is inspected, so even an empty page
                // reports whether Facebook offers another one.
                final GraphRequest nextRequest = response.getRequestForPagedResults(GraphResponse.PagingDirection.NEXT);
                final boolean hasNext = (nextRequest != null);
                JSONObject jsonObject = response.getJSONObject();
                if (jsonObject != null && jsonObject.has("data")) {
                    final JSONArray dataArray = jsonObject.optJSONArray("data");
                    // no more friend or reach the end of list
                    // 拉取友列表完成，没有更多的数据
                    if (dataArray != null && dataArray.length() <= 0) {
                        if (callback != null) {
                            Bundle data = new Bundle();
                            data.putInt("pageIndex", pageIndex);
                            data.putBoolean("hasNext", hasNext);
                            try {
                                callback.onResult(true, 0, data);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        return;
                    }

                    // query ids by friend's fb ids
                    // 拉取友列表完成，需要查询对应的 Lilith Account IDs
                    StringBuilder friendsFbIds = new StringBuilder();
                    // Joins the ids with commas; for example, friends 11, 22 and 33 give
                    // "11,22,33".
                    for (int index = 0; index < dataArray.length(); index++) {
                        JSONObject friend = dataArray.optJSONObject(index);
                        if (friend != null && friend.has("id")) {
                            friendsFbIds.append(friend.optString("id"));
                            if (index < dataArray.length() - 1) {
                                friendsFbIds.append(',');
                            }
                        }
                    }

                    final Map<String, String> httpsParams = new HashMap<>();
                    // The SDK's identifier parameters are added before fb_ids.
                    SDKRuntime.getInstance().wrapIdentifierInfoToParams(httpsParams);
                    httpsParams.put("fb_ids", friendsFbIds.toString());
                    SDKRuntime.getInstance().getThreadManager().getHttpThreadHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            SDKRuntime.getInstance().getHttpsEngine().postHttpsRequestAsync(FILE_REQUEST_GET_IDS_BY_FBIDS, httpsParams, new HttpsEngine.HttpRequestListener() {
                                @Override
                                public void onSuccess(int statusCode, String content, Bundle extraInfo) {
                                    JsonResponse jsonResponse = JsonResponse.parseData(FILE_REQUEST_GET_IDS_BY_FBIDS, content);
                                    if (jsonResponse.isSuccess()) {
                                        // query success
                                        ArrayList<ThirdPartyUserInfo> friends = new ArrayList<>();
                                        JSONObject data = jsonResponse.getData();
                                        if (data != null) {
                                            // Walks the Facebook page again rather than the server
                                            // reply, so friends keep their page order and only ids
                                            // the server mapped are returned. Each returned open
                                            // id is the account id; for example, a reply {"11":
                                            // 9001} turns friend 11 into open id "9001".
                                            for (int i = 0; i < dataArray.length(); i++) {
                                                JSONObject friend = dataArray.optJSONObject(i);
                                                if (friend != null && friend.has("id")) {
                                                    String openId = friend.optString("id");
                                                    if (data.has(openId)) {
                                                        // parse user info
                                                        ThirdPartyUserInfo userInfo = new ThirdPartyUserInfo();
                                                        long lilithId = data.optLong(openId);
                                                        userInfo.setOpenId(String.valueOf(lilithId));
                                                        userInfo.setName(friend.optString("name"));
                                                        // The avatar URL is built from the Facebook id
                                                        // rather than taken from the Graph reply.
                                                        userInfo.setAvatarUrl(String.format(Locale.US, "https://graph.facebook.com/%s/picture", openId));
                                                        userInfo.setEmail(friend.optString("email"));
                                                        String gender = friend.optString("gender");
                                                        // Matching here is case-sensitive and defaults to 0,
                                                        // unlike the profile mapping above, which ignores
                                                        // case and leaves gender unset.
                                                        if ("male".equals(gender)) {
                                                            userInfo.setGender(2);
                                                        } else if ("female".equals(gender)) {
                                                            userInfo.setGender(1);
                                                        } else {
                                                            userInfo.setGender(0);
                                                        }
                                                        friends.add(userInfo);
                                                    }
                                                }
                                            }
                                        }

                                        // This page is reported before the next one is requested,
                                        // which keeps results in pageIndex order.
                                        if (callback != null) {
                                            Bundle callbackData = new Bundle();
                                            callbackData.putInt("pageIndex", pageIndex);
                                            callbackData.putBoolean("hasNext", hasNext);
                                            callbackData.putSerializable("userInfoList", friends);
                                            try {
                                                callback.onResult(true, 0, callbackData);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }

                                        // if has more data, then do query again
                                        if (hasNext) {
                                            // The same callback is reused; the next page starts
                                            // only after this page's server lookup has finished.
                                            queryFriends(nextRequest, pageIndex + 1, callback);
                                        }

                                    } else {
                                        // A server-side failure ends the chain with the server's
                                        // error code and message, and hasNext false.
                                        if (callback != null) {

                                            Bundle data = new Bundle();
                                            data.putInt("pageIndex", pageIndex);
                                            data.putBoolean("hasNext", false);
                                            data.putString("errMsg", jsonResponse.getErrMsg());
                                            try {
                                                callback.onResult(false, jsonResponse.getErrCode(), data);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                }

                                @Override
                                public void onFail(int statusCode, Exception e, Bundle extraInfo) {
                                    // A network failure ends the chain with -2 and hasNext false,
                                    // adding the exception message when one is present.
                                    if (callback != null) {
                                        Bundle data = new Bundle();
                                        data.putInt("pageIndex", pageIndex);
                                        data.putBoolean("hasNext", false);
                                        if (e != null) {
                                            data.putString("errMsg", e.getLocalizedMessage());
                                        }
                                        try {
                                            callback.onResult(false, -2, data);
                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                        }
                                    }
                                }
                            });
                        }
                    });
                } else {
                    // A reply without "data" is reported as success with the paging hasNext, but
                    // no next page is requested.
                    if (callback != null) {
                        Bundle data = new Bundle();
                        data.putInt("pageIndex", pageIndex);
                        data.putBoolean("hasNext", hasNext);
                        try {
                            callback.onResult(true, 0, data);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
        // Returns at once; onCompleted runs later when the Graph reply arrives.
        request.executeAsync();
    }

    private static final class Result {

        private boolean bSuccess = false;
        private int errCode = -1;

        private synchronized void setValues(boolean bSuccess, int errCode) {
            this.bSuccess = bSuccess;
            this.errCode = errCode;
        }

        private synchronized Result copy() {
            Result newTemp = new Result();
            newTemp.errCode = this.errCode;
            newTemp.bSuccess = this.bSuccess;
            return newTemp;
        }
    }
}
