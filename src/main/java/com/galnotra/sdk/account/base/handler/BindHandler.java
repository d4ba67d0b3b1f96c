/*
 * Sends account-binding requests and, on their responses, updates the current User held by
 * UserManager before notifying observers. accountBind (7) and bindThird (310) send identifier info
 * plus the caller's params. linkGPSMap (320) and unLinkGPSMap (321) send the current user's
 * app_uid and app_token. onReceive checks each response, records the new bound login type (or
 * removes it for 321), stores the user back and notifies with success or an error code. For
 * foreign builds, putGuestUserWhenFirstBind first saves the not-yet-bound account to the
 * auto-login list.
 */
package com.galnotra.sdk.account.base.handler;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import com.galnotra.sdk.LilithSDK;
import com.galnotra.sdk.base.SDKRuntime;
import com.galnotra.sdk.base.autologin.AutoLoginUtil;
import com.galnotra.sdk.base.database.AccountSQLiteHelper;
import com.galnotra.sdk.base.handler.BaseProtoHandler;
import com.galnotra.sdk.base.manager.ManagerCenter;
import com.galnotra.sdk.base.manager.UserManager;
import com.galnotra.sdk.base.model.AutoLoginUser;
import com.galnotra.sdk.base.model.ThirdPartyInfo;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.base.model.UserDetail;
import com.galnotra.sdk.common.constant.Constants;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.common.util.LLog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class BindHandler extends BaseProtoHandler {

    private static final String TAG = "BindHandler";

    public void accountBind(Map<String, String> userInfo, Bundle extras) {
        Map<String, String> map = new HashMap<>();
        // Identifier fields go in first, so caller entries with the same keys replace them.
        SDKRuntime.getInstance().wrapIdentifierInfoToParams(map);
        if (userInfo != null) {
            map.putAll(userInfo);
        }
        sendHttpsRequest(7, map, extras);
    }

    public void bindThird(Map<String, String> params, Bundle extra) {
        Map<String, String> map = new HashMap<>();
        SDKRuntime.getInstance().wrapIdentifierInfoToParams(map);
        if (params != null) {
            map.putAll(params);
        }
        sendHttpsRequest(310, map, extra);
    }

    /**
     * With no current user, the request is sent without either credential.
     */
    public void unLinkGPSMap() {
        Map<String, String> map = new HashMap<>();
        User user = ((UserManager) SDKRuntime.getInstance().getManager(ManagerCenter.USER_MANAGER)).getCurrentUser();
        if (user != null) {
            map.put("app_uid", user.getAppUid() + "");
            map.put("app_token", user.getAppToken());
        }
        sendHttpsRequest(321, map, null);
    }

    /**
     * params are added after the credentials, so app_uid or app_token entries in params replace
     * the current user's values.
     */
    public void linkGPSMap(Map<String, String> params, Bundle extra) {
        Map<String, String> map = new HashMap<>();
        User user = ((UserManager) SDKRuntime.getInstance().getManager(ManagerCenter.USER_MANAGER)).getCurrentUser();
        if (user != null) {
            map.put("app_uid", user.getAppUid() + "");
            map.put("app_token", user.getAppToken());
        }
        if (params != null) {
            map.putAll(params);
        }
        sendHttpsRequest(320, map, extra);
    }

    @Override
    protected void onReceive(int protoCode, Map<String, String> params, Bundle data, boolean success, int errorCode, JSONObject jo) {
        switch (protoCode) {
            case 7:
                if (success) {
                    // A missing response body or missing request params fails with 10021009 and
                    // leaves user state untouched.
                    if (jo == null || params == null) {
                        // 服务器返回的不规范
                        notifyObservers(protoCode, false, 10021009, params);
                    } else {
                        long appUid = jo.optLong("app_uid");
                        String appToken = jo.optString("app_token");

                        long lilithId;
                        String lilithToken;
                        String playerId = "";
                        Map<String, String> lilithMap = new HashMap<>();

                        // A missing id becomes 0 and a missing access_token becomes null; together
                        // they decide below whether a UserDetail is saved.
                        if (jo.has("lilith_id")) {
                            lilithId = jo.optLong("lilith_id");
                        } else {
                            lilithId = 0;
                        }
                        lilithToken = jo.has("access_token") ? jo.optString("access_token") : null;
                        // The new binding gets a bound_id only when the response includes
                        // player_id.
                        if (jo.has("player_id")) {
                            playerId = jo.optString("player_id");
                            lilithMap.put("bound_id", playerId);
                        }

                        // A response with an empty app_token or a uid of 0 or less fails with
                        // 10021010 before any user state changes.
                        if (TextUtils.isEmpty(appToken) || appUid <= 0) {
                            // 服务器返回的不规范

                            notifyObservers(protoCode, false, 10021010, params);
                        } else {
                            int type = -1;
                            int authType = -1;
                            // type and auth_type come from the request params and stay -1 when
                            // absent.
                            if (params.containsKey("type")) {
                                type = Integer.parseInt(params.get("type"));
                            }
                            if (params.containsKey("auth_type")) {
                                authType = Integer.parseInt(params.get("auth_type"));
                            }

                            // For example, a request with type "0" and any auth_type is treated as
                            // type 1 with auth_type 0, so it also takes the type 1 branch below.
                            if (type == 0) {
                                // type 0 按 type 1、auth_type 0 处理
                                type = 1;
                                authType = 0;
                            }

                            User user;
                            String userName = null;
                            ThirdPartyInfo crossInfo = null;
                            Bundle bundle = new Bundle();
                            if (data != null) {
                                if (data.containsKey("user_name")) {  // 可以要一个 User name
                                    userName = data.getString("user_name");
                                }
                                // The third-party record is built only when the extras hold both
                                // the open id and the token. It is inserted after the user has
                                // been stored.
                                if (data.containsKey("third_party_open_id")
                                        && data.containsKey("third_party_access_token")) { // 第三方账号绑定逻辑
                                    crossInfo = new ThirdPartyInfo(appUid,
                                            LoginType.parseValue(type, authType),
                                            data.getString("third_party_open_id"),
                                            data.getString("third_party_access_token"));
                                }

                                if (data.containsKey("user_extra")) {
                                    Bundle b = data.getBundle("user_extra");
                                    if (b != null && !b.isEmpty()) {
                                        bundle.putAll(b);
                                    }
                                }
                            }

                            UserManager userManager = (UserManager) SDKRuntime.getInstance().getManager(ManagerCenter.USER_MANAGER);
                            user = userManager.getCurrentUser();
                            // Fails with 10021011 when nobody is logged in, so nothing is saved.
                            if (user == null) {
                                notifyObservers(protoCode, false, 10021011, params);
                            } else {
                                // Runs before the bound types and email change below, so the saved
                                // record reflects the account as it was before this binding.
                                putGuestUserWhenFirstBind(user, LoginType.parseValue(type, authType));  //绑定前，先存记录

                                // Overwritten even when the extras lack user_name, in which case
                                // the name becomes null.
                                user.setName(userName);
                                // app uid, token 无需改变

                                user.userInfo.addBoundLoginType(LoginType.parseValue(type, authType), lilithMap);
                                user.userInfo.setLilithId(String.valueOf(lilithId));
                                user.userInfo.setLilithToken(lilithToken);
                                //绑定邮箱，手机号的，对应的字段需要填充
                                if (type == 1) {
                                    if (LilithSDK.getInstance().isForeign()) {
                                        user.userInfo.setBindEmail(params.get("player_id"));
                                    } else {
                                        user.userInfo.setBindPhone(playerId);
                                    }
                                }

                                // optString returns "" for a missing key, so each absent nickname
                                // is skipped. A present one replaces that login type's entry: the
                                // entry is removed, then re-added with bound_id set to the
                                // nickname.
                                String qqName = jo.optString("qq_nickname");
                                String wechatName = jo.optString("wx_nickname");
                                String weiboName = jo.optString("wb_nickname");
                                if (!TextUtils.isEmpty(qqName)) {
                                    HashMap<String, String> mapName = new HashMap<>();
                                    mapName.put("bound_id", qqName);
                                    user.userInfo.removeBoundLoginType(LoginType.TYPE_QQ_LOGIN);
                                    user.userInfo.addBoundLoginType(LoginType.TYPE_QQ_LOGIN, mapName);
                                }

                                if (!TextUtils.isEmpty(wechatName)) {
                                    HashMap<String, String> mapName = new HashMap<>();
                                    mapName.put("bound_id", wechatName);
                                    user.userInfo.removeBoundLoginType(LoginType.TYPE_WECHAT_LOGIN);
                                    user.userInfo.addBoundLoginType(LoginType.TYPE_WECHAT_LOGIN, mapName);
                                }

                                if (!TextUtils.isEmpty(weiboName)) {
                                    HashMap<String, String> mapName = new HashMap<>();
                                    mapName.put("bound_id", weiboName);
                                    user.userInfo.removeBoundLoginType(LoginType.TYPE_WEIBO_LOGIN);
                                    user.userInfo.addBoundLoginType(LoginType.TYPE_WEIBO_LOGIN, mapName);
                                }
                                // bundle holds a copy of the user_extra Bundle from the extras, or
                                // nothing if none was sent.
                                user.userInfo.putUserExtra(bundle);
                                userManager.setCurrentUser(user);
                                AccountSQLiteHelper dbHelper = (AccountSQLiteHelper) SDKRuntime.getInstance().getDBHelper(0);
                                // Full details are saved and a VIP refresh broadcast is sent only
                                // when the id is above 0 and the token is non-empty.
                                if (lilithId > 0 && !TextUtils.isEmpty(lilithToken)) {
                                    //保存完整的用户信息
                                    UserDetail userDetail = new UserDetail(user);
                                    userDetail.setPlatformID(lilithId);
                                    userDetail.setPlatformToken(lilithToken);
                                    userManager.setCurrentUserDetail(userDetail);
                                    SDKRuntime.getInstance().sendRefreshVipBroadcast();
                                }

                                if (crossInfo != null) {
                                    dbHelper.insertThirdPartyInfo(crossInfo, true);
                                }
                                // Remembers this uid as the last logged-in account; if the
                                // preferences object is null, this step is skipped.
                                SharedPreferences sp = SDKRuntime.getInstance().getSharedPreferences(Constants.SPConstants.SP_NAME_LAST_ACCOUNT, Context.MODE_PRIVATE);
                                if (sp != null) {
                                    sp.edit().putLong("last_login_ID", appUid).apply();
                                }

                                // Only the success path passes jo to observers; the earlier
                                // validation failures notify without it.
                                notifyObservers(protoCode, true, 0, params, jo);
                            }
                        }
                    }
                } else {
                    LLog.re(TAG, "bind failed . errorInfo-->" + jo);
                    notifyObservers(protoCode, false, errorCode, params, jo);
                }
                break;
            case 310:
                if (success) {
                    if (jo == null || params == null) {
                        // 服务器返回的不规范
                        notifyObservers(protoCode, false, 10021009, params);
                    } else {
                        UserManager manager = (UserManager) SDKRuntime.getInstance().getManager(ManagerCenter.USER_MANAGER);
                        User user = manager.getCurrentUser();
                        // If type is empty or there is no current user, no binding is recorded,
                        // but observers are still told the request succeeded. Otherwise the login
                        // type is parsed with auth type -1.
                        String typeS = params.get("type");
                        if (!TextUtils.isEmpty(typeS) && user != null) {
                            LoginType loginType = LoginType.parseValue(Integer.parseInt(typeS), -1);
                            putGuestUserWhenFirstBind(user, loginType);  //绑定前，先存记录
                            user.userInfo.addBoundLoginType(loginType);
                        }
                        manager.setCurrentUser(user);
                        notifyObservers(protoCode, true, 0, params, jo);
                    }
                } else {
                    LLog.re(TAG, "bind failed . errorInfo-->" + jo);
                    notifyObservers(protoCode, false, errorCode, params, jo);
                }
                break;
            case 320:
            case 321:
                // A successful 320 records the binding and its nickname; a successful 321 removes
                // that login type and clears the nickname.
                if (success) {
                    UserManager manager = (UserManager) SDKRuntime.getInstance().getManager(ManagerCenter.USER_MANAGER);
                    User user = manager.getCurrentUser();
                    if (user != null && protoCode == 320) {
                        user.userInfo.setBindPGSName(jo.optString("pgs_nickname"));
                        // Called after the nickname is set, so for this login type the saved
                        // record's bind name is the new nickname.
                        putGuestUserWhenFirstBind(user, LoginType.TYPE_GOOGLE_PLAY_GAMES_SERVICES_LOGIN);  //绑定前，先存记录
                        user.userInfo.addBoundLoginType(LoginType.TYPE_GOOGLE_PLAY_GAMES_SERVICES_LOGIN);
                    } else if (user != null) {
                        user.userInfo.removeBoundLoginType(LoginType.TYPE_GOOGLE_PLAY_GAMES_SERVICES_LOGIN);
                        user.userInfo.setBindPGSName("");
                    }
                    // A non-empty returned app_token replaces both the user's token and the stored
                    // auto-login token for that uid.
                    if (user != null && !TextUtils.isEmpty(jo.optString("app_token"))) {
                        String token = jo.optString("app_token");
                        user.setAppToken(token);
                        AutoLoginUtil.INSTANCE.refreshAutoLoginUserToken(user.getAppUid(), token);

                    }
                    manager.setCurrentUser(user);
                    notifyObservers(protoCode, true, 0, params, jo);
                } else {
                    notifyObservers(protoCode, false, errorCode, params, jo);
                }
                break;
        }
    }

    /**
     * 将绑定前的用户记录存入玩家列表
     *
     * @param user      需要存储的用户
     * @param loginType 绑定的渠道
     */
    private void putGuestUserWhenFirstBind(User user, LoginType loginType) {
        // Outside foreign builds, nothing is saved.
        if (!LilithSDK.getInstance().isForeign()) {
            return;
        }
        // A user that already has a binding is not saved again, so only the first binding stores a
        // record.
        if (user == null || user.userInfo.aboradHasBindAnyOne()) {
            return;
        }

        LLog.d(TAG, "putGuestUserWhenFirstBind: loginType = " + loginType.getLoginType() + ", " + loginType.getAuthType());


        String bindName;
        // The email and LILITH login types use the bound email, the Play Games login type uses its
        // nickname, and every other type uses an empty string.
        if (loginType == LoginType.TYPE_EMAIL_LOGIN || loginType == LoginType.TYPE_LILITH_LOGIN) {
            LLog.d(TAG, "putGuestUserWhenFirstBind: set name");
            bindName = user.userInfo.getBindEmail();
        } else if (loginType == LoginType.TYPE_GOOGLE_PLAY_GAMES_SERVICES_LOGIN) {
            bindName = user.userInfo.getBindPGSName();
        } else {
            bindName = "";
        }
        // The record keeps the uid, token and last login time the user had before this binding.
        AutoLoginUser curUser = new AutoLoginUser(user.getAppUid(),
                user.getAppToken(),
                loginType,
                bindName,
                user.getLastLoginTime());
        AutoLoginUtil.INSTANCE.putAutoLoginUser(curUser);
    }

}
