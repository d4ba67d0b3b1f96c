/*
 * Sends account login (request code 1) and login-token reset (request code 5) requests, and turns
 * the server's replies into SDK state. login adds the game locale and the cached SoC and GPU model
 * strings to the caller's fields. The code 1 branch of onReceive checks the reply body and builds
 * a User with its bound login channels. It then passes the user to onUserLoginSuccess, which makes
 * it the current user, stores third-party credentials and the auto-login record, reports the
 * login, runs the foreign-only follow-ups and notifies observers last. A failed reply or an
 * unusable body clears the SDK login flag and notifies observers with an error code.
 */
package com.galnotra.sdk.account.base.handler;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;

import com.google.gson.Gson;
import com.galnotra.sdk.Callback;
import com.galnotra.sdk.LilithSDK;
import com.galnotra.sdk.account.base.helper.AccountHelper;
import com.galnotra.sdk.base.SDKRuntime;
import com.galnotra.sdk.base.autologin.AutoLoginUtil;
import com.galnotra.sdk.base.database.AccountSQLiteHelper;
import com.galnotra.sdk.base.handler.BaseProtoHandler;
import com.galnotra.sdk.base.handler.HandlerCenter;
import com.galnotra.sdk.base.manager.BaseManager;
import com.galnotra.sdk.base.manager.ManagerCenter;
import com.galnotra.sdk.base.manager.UserManager;
import com.galnotra.sdk.base.model.AutoLoginUser;
import com.galnotra.sdk.base.model.ThirdPartyInfo;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.base.model.UserDetail;
import com.galnotra.sdk.base.model.UserPropertyConversion;
import com.galnotra.sdk.base.strategy.DependencyManager;
import com.galnotra.sdk.base.strategy.login.BaseLoginStrategy;
import com.galnotra.sdk.common.constant.Constants;
import com.galnotra.sdk.common.constant.LocalConstants;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.common.util.AppUtils;
import com.galnotra.sdk.common.util.CommonReportUtils;
import com.galnotra.sdk.common.util.LLog;
import com.galnotra.sdk.common.util.ParamsUtils;
import com.galnotra.sdk.common.util.SPUtil;
import com.galnotra.sdk.common.widget.CommonToast;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 登录
 */
public class LoginHandler extends BaseProtoHandler {
    private static final String TAG = "LoginHandler";
    /**
     * socModel and gpuModel are cached per handler instance and probed lazily in login. A probe
     * that returns empty is retried on the next login, so the probes run once only after they
     * yield a value.
     */
    private String socModel = "";
    private String gpuModel = "";

    /**
     * 账号登录请求
     */
    public void login(Map<String, String> paramsMap, Bundle saveParams, BaseLoginStrategy strategy) {
        // "lang" is put before putAll, so a "lang" entry in paramsMap overrides it. soc_model and
        // gpu_model are put after putAll, so they override any caller values.
        Map<String, String> params = new HashMap<>();
        params.put("lang", "" + LocalConstants.parseLocal(SDKRuntime.getInstance().getGameLocale()));
        if (paramsMap != null) {
            params.putAll(paramsMap);
        }
        if (TextUtils.isEmpty(socModel)) {
            socModel = AppUtils.getSocInfo();
        }
        if (TextUtils.isEmpty(gpuModel)) {
            gpuModel = AppUtils.getGPUInfo();
        }
        params.put("soc_model", socModel);
        params.put("gpu_model", gpuModel);
        // onReceive reads third_party_open_id and third_party_access_token from the saveParams it
        // gets for this request code to build the ThirdPartyInfo.
        sendHttpsRequest(1, params, saveParams);
        // The log gets the caller's original paramsMap, without the locale and hardware fields
        // added above.
        CommonReportUtils.sendLoginRequestLog(paramsMap);
    }

    /**
     * 重置登录请求
     */
    public void resetLogin(Map<String, String> paramsMap) {
        // The caller's map is changed in place: its "type" value is copied to "login_type", so
        // paramsMap must not be null. No saveParams are kept for this request.
        paramsMap.put("login_type", paramsMap.get("type"));
        sendHttpsRequest(5, paramsMap, null);
    }

    @Override
    protected void onReceive(int reqCode, Map<String, String> variables, Bundle saveParams, boolean isSuccess, int errCode, JSONObject obj) {
        switch (reqCode) {
            case 1:
                // With no request variables, observers get 10020000 and the login flag is left as
                // it was.
                if (variables == null) {
                    notifyObservers(reqCode, false, 10020000, variables, obj);
                    return;
                }
                // The login flag follows the server result before the body is checked, and is
                // cleared again when a success turns out to have an unusable body.
                SDKRuntime.getInstance().setLogin(isSuccess);
                // These three values come from the request variables, not the reply body;
                // sessionId is used only for result reporting.
                int loginType = ParamsUtils.safeParseInteger(variables.get("type"));
                int authType = ParamsUtils.safeParseInteger(variables.get("auth_type"));
                int sessionId = ParamsUtils.safeParseInteger(variables.get("session_id"));
                if (isSuccess) {
                    try {
                        if (obj == null) {
                            SDKRuntime.getInstance().setLogin(false);
                            notifyObservers(reqCode, false, 10020000, variables, obj);
                            return;
                        }
                        // Gson maps the whole JSON body onto UserPropertyConversion. A body with
                        // an empty app token or an app uid of 0 or less is rejected with 10020011
                        // and the flag cleared.
                        UserPropertyConversion loginBeanInfo = new Gson().fromJson(obj.toString(), UserPropertyConversion.class);
                        if (TextUtils.isEmpty(loginBeanInfo.getAppToken()) || loginBeanInfo.getAppUid() <= 0) {
                            SDKRuntime.getInstance().setLogin(false);
                            notifyObservers(reqCode, false, 10020011, variables, obj);
                            return;
                        }
                        // The channel is resolved from the request's type and auth_type. It is
                        // saved before the user is built, so it stays saved even if a later step
                        // throws.
                        LoginType lt = LoginType.parseValue(loginType, authType);
                        saveLastLoginType(lt);
                        // 登录成功后重置成年校验标记
                        SPUtil.put("SP_KEY_IS_ADULT_CHECK", false);
                        // The account counts as safe when there is no charge limit or its isSafe
                        // value is 0; for example, a charge limit with isSafe 1 gives
                        // setSafe(false).
                        boolean isSafe = loginBeanInfo.getChargeLimit() == null || loginBeanInfo.getChargeLimit().getIsSafe() == 0;
                        ThirdPartyInfo thirdPartyInfo = null;
                        // Both keys must be present; otherwise thirdPartyInfo stays null and
                        // onUserLoginSuccess skips the database insert.
                        if (saveParams != null
                                && saveParams.containsKey("third_party_open_id")
                                && saveParams.containsKey("third_party_access_token")) {
                            thirdPartyInfo = new ThirdPartyInfo(loginBeanInfo.getAppUid(), LoginType.parseValue(loginType, authType),
                                    saveParams.getString("third_party_open_id"),
                                    saveParams.getString("third_party_access_token"));
                        }
                        User user;
                        // Only in non-foreign mode, an identity marked auto real-name shows a
                        // centred toast; the login goes on either way.
                        if (!(LilithSDK.getInstance().isForeign()) && loginBeanInfo.getIdentity().getAutoRn()) {
                            CommonToast.makeCommonText(LilithSDK.getInstance().getApplication(), "您的账号已绑定实名信息，可在个人信息收集清单中查看", 0).showAtCenter();
                        }
                        user = new User(loginBeanInfo.getAppUid(), loginBeanInfo.getAppToken(), lt);
                        user.setSafe(isSafe);
                        user.setLastLoginTime(loginBeanInfo.getSvrTime().intValue());
                        user.userInfo.setNewReg(loginBeanInfo.getIsReg());
                        user.userInfo.setIdentified(loginBeanInfo.getIdentity().getIsRn());
                        user.userInfo.setAbusePrevented(loginBeanInfo.getIdentity().getIsAdult());
                        user.userInfo.setAgeLevel(loginBeanInfo.getIdentity().getAgeLevel());
                        user.userInfo.setUserRegion(loginBeanInfo.getRegion());
                        user.userInfo.setIp(loginBeanInfo.getIp());
                        user.userInfo.setRestPoint(loginBeanInfo.getRestPoints());
                        user.userInfo.setOpen_id(loginBeanInfo.getOpenId());
                        user.userInfo.setGmOpenId(loginBeanInfo.getGmOpenid());
                        user.userInfo.setSdkServerRegion(loginBeanInfo.getSdkRegion());
                        user.userInfo.setNeedBindAccount(loginBeanInfo.getNeedBindAccount());
                        user.userInfo.setBindPGSName(loginBeanInfo.getPgsNickName());

                        // The map is keyed by LoginType, so a later binding that parses to the
                        // same type overwrites an earlier one. For type 1, each non-null entry of
                        // the bindings list adds its id as bound_id. Each such entry also sets the
                        // bind email (foreign) or bind phone (domestic) and the has-password flag,
                        // so the last non-null entry wins. Any other type is added with sub-type
                        // -1 and an empty value map. An exception is only logged, and whatever was
                        // collected so far is still added below.
                        Map<LoginType, Map<String, String>> addBoundLoginTypes = new HashMap<>();
                        try {
                            if (loginBeanInfo.getBindings() != null && loginBeanInfo.getBindings().size() > 0) {
                                for (int type : loginBeanInfo.getBindings()) {
                                    if (type == 1) {
                                        for (UserPropertyConversion.LilithBindings bindings : loginBeanInfo.getLilithBindings()) {
                                            if (bindings == null) {
                                                LLog.re(TAG, "lilithBindings response is null");
                                                continue;
                                            }
                                            Map<String, String> valueMap = new HashMap<>();
                                            LoginType bindType = LoginType.parseValue(type, bindings.getType());
                                            valueMap.put("bound_id", bindings.getId());
                                            addBoundLoginTypes.put(bindType, valueMap);
                                            if (LilithSDK.getInstance().isForeign()) {
                                                user.userInfo.setBindEmail(bindings.getId());
                                            } else {
                                                user.userInfo.setBindPhone(bindings.getId());
                                            }
                                            user.userInfo.setHasPass(bindings.isHasPass());
                                        }
                                    } else {
                                        addBoundLoginTypes.put(LoginType.parseValue(type, -1), new HashMap<>());
                                    }
                                }
                            }
                        } catch (Exception e) {
                            LLog.e(TAG, e.toString());
                        }
                        user.userInfo.addBoundLoginTypes(addBoundLoginTypes);

                        //已绑定登录渠道补录
                        String qq_nickname = obj.optString("qq_nickname");
                        String wx_nickname = obj.optString("wx_nickname");
                        String wb_nickname = obj.optString("wb_nickname");
                        if (!TextUtils.isEmpty(qq_nickname)) {
                            Map<String, String> valueMap = new HashMap<>();
                            valueMap.put("bound_id", qq_nickname);
                            user.userInfo.removeBoundLoginType(LoginType.TYPE_QQ_LOGIN);
                            user.userInfo.addBoundLoginType(LoginType.TYPE_QQ_LOGIN, valueMap);
                        }
                        if (!TextUtils.isEmpty(wx_nickname)) {
                            Map<String, String> valueMap = new HashMap<>();
                            valueMap.put("bound_id", wx_nickname);
                            user.userInfo.removeBoundLoginType(LoginType.TYPE_WECHAT_LOGIN);
                            user.userInfo.addBoundLoginType(LoginType.TYPE_WECHAT_LOGIN, valueMap);
                        }
                        if (!TextUtils.isEmpty(wb_nickname)) {
                            Map<String, String> valueMap = new HashMap<>();
                            valueMap.put("bound_id", wb_nickname);
                            user.userInfo.removeBoundLoginType(LoginType.TYPE_WEIBO_LOGIN);
                            user.userInfo.addBoundLoginType(LoginType.TYPE_WEIBO_LOGIN, valueMap);
                        }
                        // Only the first binding's id and access token are used; an empty list
                        // gives 0 and "", which makes onUserLoginSuccess skip the UserDetail.
                        Pair<Long, String> lilithIdAndAccessToken = getLilithIdAndAccessToken(loginBeanInfo.getLilithBindings());
                        // The region broadcast goes out before the user is installed as current
                        // user.
                        notifyRegion(loginBeanInfo.getRegion());
                        onUserLoginSuccess(user, lilithIdAndAccessToken.first, lilithIdAndAccessToken.second, thirdPartyInfo, reqCode, variables, obj);
                        // Success is logged with result 0 and the code of the parsed login type;
                        // on failure (below) the raw request type is logged instead.
                        CommonReportUtils.sendLoginResultLog(sessionId, user.getLoginType().getLoginType(), 0);
                    } catch (Exception e) {
                        // Exceptions here are printed, the login flag is cleared and observers
                        // receive a failure callback.
                        e.printStackTrace();
                        SDKRuntime.getInstance().setLogin(false);
                        notifyObservers(reqCode, false, 10020000, variables, obj);
                    }
                } else {
                    // The login flag was already set false from isSuccess above; observers receive
                    // the server's errCode unchanged.
                    notifyObservers(reqCode, false, errCode, variables, obj);
                    CommonReportUtils.sendLoginResultLog(sessionId, loginType, errCode);
                }
                break;
            case 5:
                // A successful reset replaces the current user's token through AccountHelper,
                // keeping the same uid. With no current user nothing is refreshed, yet observers
                // still get success. The error code is forced to 0 on success.
                if (isSuccess) {
                    UserManager userManager = (UserManager) SDKRuntime.getInstance().getManager(ManagerCenter.USER_MANAGER);
                    User user = userManager.getCurrentUser();
                    if (user != null) {
                        String appToken = obj.optString("app_token");
                        AccountHelper.INSTANCE.refreshUidAndToken(user.getAppUid(), appToken);
                    }
                }
                notifyObservers(reqCode, isSuccess, isSuccess ? 0 : errCode, variables, obj);
                break;
        }
    }

    /**
     * Looks only at the first element of bindings; the rest are ignored.
     */
    private Pair<Long, String> getLilithIdAndAccessToken(List<UserPropertyConversion.LilithBindings> bindings) {
        Iterator<UserPropertyConversion.LilithBindings> iterator = bindings.iterator();
        if (iterator.hasNext()) {
            UserPropertyConversion.LilithBindings bindi = iterator.next();
            LLog.d(TAG, "getLilithIdAndAccessToken: id = " + bindi.getLilithId());
            return new Pair<>(bindi.getLilithId(), bindi.getAccessToken());
        }
        return new Pair<>(0L, "");
    }

    /**
     * 处理用户登录成功后的相关逻辑
     */
    private void onUserLoginSuccess(User user, long lilithId, String accessToken, ThirdPartyInfo thirdPartyInfo, int reqCode,
                                    Map<String, String> variables, JSONObject obj) {
        // The steps run in order, and observers are notified only after all earlier steps finish.
        // An exception in any step is printed and no observer callback is sent for this request.
        try {
            // UserManager
            UserManager userManager = (UserManager) SDKRuntime.getInstance().getManager(ManagerCenter.USER_MANAGER);
            userManager.setCurrentUser(user);
            // The platform id and token are recorded on the user, and a UserDetail is created,
            // only when the id is positive and the token non-empty.
            if (lilithId > 0 && !TextUtils.isEmpty(accessToken)) {
                user.userInfo.setLilithId(String.valueOf(lilithId));
                user.userInfo.setLilithToken(accessToken);
                UserDetail userDetail = new UserDetail(user);
                userDetail.setPlatformID(lilithId);
                userDetail.setPlatformToken(accessToken);
                userManager.setCurrentUserDetail(userDetail);
            }
            // DB
            AccountSQLiteHelper accountSQLiteHelper = (AccountSQLiteHelper) SDKRuntime.getInstance()
                    .getDBHelper(0);
            if (thirdPartyInfo != null) {
                accountSQLiteHelper.insertThirdPartyInfo(thirdPartyInfo, true);
            }
            //更新之前已经登录的用户信息
            putAutoLoginUser(user);
            //登录成功埋点
            if (user.userInfo.isNewReg()) {
                // A new registration is reported as a register event instead of a login event,
                // never both.
                SDKRuntime.getInstance().getReporterCenter().reportRegister(user);
            } else {
                SDKRuntime.getInstance().getReporterCenter().reportLogin(user);
            }
            // 海外发送消耗一次性道具未进行同步操作
            abroadLoginSuccess(user);
            // 更新vip信息
            SDKRuntime.getInstance().sendRefreshVipBroadcast();

            // observer
            notifyObservers(reqCode, true, 0, variables, obj);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 保存自动登录数据
     */
    private void putAutoLoginUser(User user) {
        // For a non-auto login, a fresh auto-login record is written with the channel's default
        // name, then deleteOldAutoLoginUser runs for the same uid. For an auto login, an existing
        // record only gets the new token and login time and keeps its stored name. A missing
        // record is created with the user's own name. Auto login is enabled after either branch
        // unless an exception is thrown.
        if (user == null) {
            return;
        }
        try {
            if (user.getLoginType() != LoginType.TYPE_AUTO_LOGIN) {
                //获取默认昵称
                String defaultName = AutoLoginUtil.INSTANCE.getDefaultName(SDKRuntime.getInstance().getApplicationContext(),
                        user.getLoginType());
                AutoLoginUser autoLoginUser = new AutoLoginUser(user.getAppUid(), user.getAppToken(),
                        user.getLoginType(), defaultName, user.getLastLoginTime());
                AutoLoginUtil.INSTANCE.putAutoLoginUser(autoLoginUser);
                //删除重复的用户
                AutoLoginUtil.INSTANCE.deleteOldAutoLoginUser(user.getAppUid());
            } else {
                AutoLoginUser autoLoginUser = AutoLoginUtil.INSTANCE.getAutoLoginUser(user.getAppUid());
                if (autoLoginUser != null) {
                    autoLoginUser.setAppToken(user.getAppToken());
                    autoLoginUser.setLastLoginTime(user.getLastLoginTime());
                    AutoLoginUtil.INSTANCE.putAutoLoginUser(autoLoginUser);
                } else {
                    AutoLoginUser autoLoginUser2 = new AutoLoginUser(user.getAppUid(), user.getAppToken(),
                            user.getLoginType(), user.getName(), user.getLastLoginTime());
                    AutoLoginUtil.INSTANCE.putAutoLoginUser(autoLoginUser2);
                }
            }
            AutoLoginUtil.INSTANCE.enableAutoLogin();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 海外登录成功
     */
    private void abroadLoginSuccess(User user) {
        // Non-foreign mode returns at once. In foreign mode, a Play Games link attempt is made,
        // then every non-null pay manager gets the "reConsumePurchased" invoke.
        if (!LilithSDK.getInstance().isForeign()) {
            return;
        }
        linkPGSAfterLogin(user);
        if (LilithSDK.getInstance().isForeign()) {
            List<BaseManager> payManagers = SDKRuntime.getInstance().getManagerCenter().getPayManagers();
            for (BaseManager manager : payManagers) {
                if (manager != null) {
                    manager.invoke("reConsumePurchased");
                }
            }
        }
    }

    /**
     * gp登录登录 可用后，关联绑定PGS
     *
     * @param user 用户信息
     */
    private void linkPGSAfterLogin(User user) {
        // Linking is tried only when the Play Games manager exists, the user has no Play Games
        // binding yet, and DependencyManager reports that login type as valid. A failed auth-code
        // callback is only logged. On success, a null auth_code or player_id is sent as an empty
        // string to BindHandler.linkGPSMap.
        if (user == null) {
            return;
        }
        // 判断是否已经绑定pgs
        boolean isBoundPGS = user.userInfo.getBoundLoginTypes().contains(LoginType.TYPE_GOOGLE_PLAY_GAMES_SERVICES_LOGIN);
        BaseManager pgsManager = SDKRuntime.getInstance().getManager(ManagerCenter.GOOGLE_PLAY_GAMES_MANAGER);
        if (pgsManager != null && !isBoundPGS
                && DependencyManager.getInstance().isLoginValid(LoginType.TYPE_GOOGLE_PLAY_GAMES_SERVICES_LOGIN)) {
            pgsManager.invoke("getPGSAuthCode", (Callback) (success, errCode, object) -> {
                LLog.d(TAG, "success = " + success + ", errCode = " + errCode);
                if (success) {
                    Map<String, String> protoMap = new HashMap<>();
                    String authCode = object.getString("auth_code");
                    String playerId = object.getString("player_id");
                    protoMap.put("auth_code", authCode == null ? "" : authCode);
                    protoMap.put("player_id", playerId == null ? "" : playerId);
                    BindHandler bindHandler = (BindHandler) SDKRuntime.getInstance().getHandler(HandlerCenter.BIND_HANDLER);
                    bindHandler.linkGPSMap(protoMap, null);
                }
            });
        }
    }

    /**
     * An empty region sends nothing. Otherwise the broadcast uses the action from
     * getRequiredAction, with type 7 and the region as extras.
     */
    private void notifyRegion(String region) {
        if (TextUtils.isEmpty(region)) {
            return;
        }
        Intent loginIntent = new Intent(Constants.BroadcastConstants.getRequiredAction(SDKRuntime.getInstance().getApplicationContext()));
        loginIntent.putExtra("type", 7);
        loginIntent.putExtra("region", region);
        SDKRuntime.getInstance().sendBroadcast(loginIntent);
    }

    /**
     * 保存本次登录类型
     *
     * @param loginType 登录类型
     */
    private void saveLastLoginType(LoginType loginType) {
        // The login type's code is stored as a string under last_login_type; a null type leaves
        // the previous value in place.
        SharedPreferences sp = SDKRuntime.getInstance().getSharedPreferences(Constants.SPConstants.SP_NAME_LAST_LOGINTYPE, 0);
        if (loginType != null) {
            sp.edit().putString("last_login_type", loginType.getLoginType() + "").apply();
        }
    }
}
