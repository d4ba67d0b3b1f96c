/*
 * Sets up the AliLog tracking logger, then reports login milestones and role info to it and keeps
 * its user parameters current. initALiTrack gathers config, locale, device and privacy data on a
 * ThreadManager task and fills ParametersHelper. It then initializes the logger, reports app
 * launch and registers the login observer last, so login callbacks update a logger that already
 * exists. The begin and end login events are gated by a log level read on that task.
 * getReportUserOpenId and the observer both push the app uid and token into
 * AliLogerLocalParmsCenter. onDestroy uninitializes the logger.
 */
package com.galnotra.sdk.base.report.ali;

import android.content.Context;
import android.text.TextUtils;

import com.galnotra.sdk.LilithSDK;
import com.galnotra.sdk.account.base.observer.LoginObserver;
import com.galnotra.sdk.base.SDKRuntime;
import com.galnotra.sdk.base.manager.ManagerCenter;
import com.galnotra.sdk.base.manager.ThreadManager;
import com.galnotra.sdk.base.manager.UserManager;
import com.galnotra.sdk.base.model.RoleInfo;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.base.observer.BaseObserver;
import com.galnotra.sdk.base.report.BaseReporter;
import com.galnotra.sdk.common.util.AppUtils;
import com.galnotra.sdk.common.util.DeviceUtils;
import com.galnotra.sdk.logalihelper.AliLogApplication;
import com.galnotra.sdk.logalihelper.AliLogTrackInteriorManager;
import com.galnotra.sdk.logalihelper.helper.LogConfigSettingHelper;
import com.galnotra.sdk.logalihelper.helper.ParametersHelper;
import com.galnotra.sdk.logalihelper.helper.bean.AppInfo;
import com.galnotra.sdk.logalihelper.helper.bean.AppLaunchInfo;
import com.galnotra.sdk.logalihelper.helper.bean.PrivacyInfo;
import com.galnotra.sdk.logalihelper.loggercenter.AliLogerLocalParmsCenter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class AliTrackInteriorReporter extends BaseReporter {
    /**
     * Cached by getReportUserOpenId. Both start empty and keep their last values when a later
     * lookup finds no role.
     */
    private String roleId = "";
    private String serverId = "";
    /**
     * Set on the background init task. It stays 0 until that task runs, so login events reported
     * before then fail the LOG_LEVEL_TRACE check and are dropped.
     */
    private int log_Level = 0;
    /**
     * Minimum log_Level for begin_login and end_login: a configured level of 1 drops them, while 2
     * or higher sends them.
     */
    private final int LOG_LEVEL_TRACE = 2;
    private static final String TAG = "AliTrackInteriorReporter";
    private String socModel = "";
    private String gpuModel = "";
    @Override
    protected void initALiTrack(Context context) {
        try {
            // All collection runs off the calling thread. The surrounding try only covers
            // submitting the task, not exceptions thrown inside it.
            ThreadManager.getExecutor().execute(() -> {
                final String CLIENT_GAME_ID = SDKRuntime.getInstance().getConfigParmsInfo().getGameId();
                final String CLIENT_SUB_CHANNEL_ID = SDKRuntime.getInstance().getConfigParmsInfo().getChannelId();
                final String CLIENT_PACK_NAME = SDKRuntime.getInstance().getConfigParmsInfo().getPackName();
                final String LANG = AppUtils.getAppLocale(SDKRuntime.getInstance().getApplicationContext()).getLanguage();
                final String SDK_VERSION_NAME = AppUtils.getSDKVersionName(LilithSDK.getInstance().getApplication());
                log_Level = SDKRuntime.getInstance().getConfigParmsInfo().getSlsLogLevel();
                boolean parkWayEnvState = SDKRuntime.getInstance().getConfigParmsInfo().isParkWayEnvState();
                socModel = AppUtils.getSocInfo();
                gpuModel = AppUtils.getGPUInfo();
                String parkWayFeatureValue = SDKRuntime.getInstance().getParkWayEnvId();
                String APP_ID = SDKRuntime.getInstance().getConfigParmsInfo().getAppId();
                List<String> sdkHostList = SDKRuntime.getInstance().getConfigParmsInfo().getSdkHostList();
                String CHANNEL_ID = SDKRuntime.getInstance().getConfigParmsInfo().getChannelId();
                String installId = AppUtils.getInstallId();

                ParametersHelper instance = ParametersHelper.getInstance();
                // Privacy, app and device info are all set on the helper before loggerSDKInit
                // receives it.
                instance.initPrivacyInfo(new PrivacyInfo(
                        DeviceUtils.getAndroidId(context),
                        DeviceUtils.getDeviceId(context),
                        DeviceUtils.getMacAddress(context),
                        DeviceUtils.getGoogleAdId(context),
                        DeviceUtils.getDRMId(),
                        DeviceUtils.retrieveDeviceAbi(),
                        DeviceUtils.getIMSI(context)))
                        .initAppInfo(new AppInfo(CLIENT_GAME_ID, APP_ID, parkWayFeatureValue, CLIENT_SUB_CHANNEL_ID, CHANNEL_ID, SDK_VERSION_NAME, CLIENT_PACK_NAME, installId, LANG, parkWayEnvState, sdkHostList))
                        .initDeviceInfo(socModel, gpuModel);

                AliLogApplication.getInstance().loggerSDKInit(context, instance);
                AppLaunchInfo appLaunchInfo = new AppLaunchInfo(DeviceUtils.isEmulator());
                // App launch is reported right after init, so it goes through the logger
                // configured just above.
                AliLogTrackInteriorManager.getInstance().reportAppLaunch(context, appLaunchInfo);
                if (SDKRuntime.getInstance().getConfigParmsInfo().isSDKDebug()) {
                    final String logSessionId = LogConfigSettingHelper.getInstance().getLogSessionId();
                    //将logSessionId在sp共享,供其它进程获取
                    context.getSharedPreferences("temp", Context.MODE_MULTI_PROCESS).edit().putString("sessionId", logSessionId).apply();
                }
                // Registered only after the logger is initialized. Callbacks arrive asynchronously
                // on the main thread.
                SDKRuntime.getInstance().addObserver(mLoginObserver, BaseObserver.TYPE_MAIN_THREAD_ASYNC);
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate() {

    }

    @Override
    public void onDestroy() {
        AliLogApplication.getInstance().loggerUnInit();
    }

    @Override
    public void reportBeginLogin(int loginType, String accountId) {
        try {
            if (log_Level < LOG_LEVEL_TRACE) return;

            Map<String, String> params = new HashMap<>();
            params.put("login_type", String.valueOf(loginType));
            // A null or empty account id becomes an empty string, so login_id is always present.
            params.put("login_id", isNotEmptyString(accountId));
            // The cast holds only because params is built as a HashMap just above. Changing that
            // type would throw ClassCastException here.
            uploadErrorLog("begin_login", "login", (HashMap<String, String>) params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void reportEndLogin(int loginType, String accountId, String errorDetail, boolean isNewUser) {
        // User info is refreshed before the level check, so the logger's user parameters update
        // even when end_login itself is skipped.
        this.getReportUserOpenId();
        if (log_Level < LOG_LEVEL_TRACE) return;

        Map<String, String> params = new HashMap<>();
        params.put("login_type", String.valueOf(loginType));
        params.put("login_id", accountId);
        params.put("first_login", String.valueOf(isNewUser));
        uploadErrorLog("end_login", "login", (HashMap<String, String>) params);

    }

    @Override
    public void reportWithRoleInfo(RoleInfo roleInfo) {
        this.getReportUserOpenId();
        // Not gated by log_Level. The role is sent as its toString text in the message field.
        uploadErrorLog("role_info_re", "", "roleInfo=" + roleInfo);
    }

    private void uploadErrorLog(String eventId, String moduleName) {
        uploadErrorLog(eventId, moduleName, "");
    }

    /**
     * All three overloads pass 0 and true as the last two arguments of the manager call.
     */
    private void uploadErrorLog(String eventId, String moduleName, String errorMessage) {
        AliLogTrackInteriorManager.getInstance().uploadLogWithCustomContent(eventId, moduleName, errorMessage, 0, true);
    }

    private void uploadErrorLog(String eventId, String moduleName, HashMap<String, String> params) {
        AliLogTrackInteriorManager.getInstance().uploadLogWithParameters(eventId, moduleName, params, 0, true);
    }


    /**
     * Copies role id, server id, app uid and token, plus an open id built from the app id and uid,
     * into AliLogerLocalParmsCenter. Any exception is printed and the remaining setters are
     * skipped.
     */
    private void getReportUserOpenId() {
        try {
            UserManager userManager = (UserManager) SDKRuntime.getInstance().getManager(ManagerCenter.USER_MANAGER);
            if (userManager != null) {
                RoleInfo roleInfo = userManager.getRoleInfo();
                if (roleInfo != null) {
                    roleId = roleInfo.getRoleId();
                    serverId = String.valueOf(roleInfo.getServerIdForReport());
                }
                String APP_ID = SDKRuntime.getInstance().getConfigParmsInfo().getAppId();
                User currentUser = userManager.getCurrentUser();
                if (currentUser != null) {
                    // For example, app id 1001 and uid 42 give the open id 1001-42.
                    String openId = APP_ID + "-" + currentUser.getAppUid();
                    // If userInfo is null the exception is caught below, and none of the setters
                    // that follow run.
                    String mmedia = currentUser.userInfo.getGmOpenId();
                    AliLogerLocalParmsCenter.getInstance().setAppToken(currentUser.getAppToken());
                    AliLogerLocalParmsCenter.getInstance().setAppUid(String.valueOf(currentUser.getAppUid()));
                    //供统计上报使用
                    AliLogerLocalParmsCenter.getInstance().setSLSUserInfo(openId, mmedia, roleId, serverId);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 为保持数据显示完整，如果登录id为空，则设置为""
     */
    private String isNotEmptyString(String loginId) {
        if (TextUtils.isEmpty(loginId)) {
            return "";
        }
        return loginId;
    }



    /**
     * onSuccess takes both uid and token from the extra JSON. onResLoginSuccess takes the uid from
     * UserManager and only the token from the result.
     */
    private final LoginObserver mLoginObserver = new LoginObserver() {
        @Override
        protected void onSuccess(int errorCode, Map<String, String> params, JSONObject extra) {
            if (extra != null) {
                String token = extra.optString("app_token");
                // optLong gives 0 when app_uid is missing, so the stored uid becomes "0".
                // optString likewise gives an empty token.
                long uid = extra.optLong("app_uid");
                AliLogerLocalParmsCenter.getInstance().setAppUid(String.valueOf(uid));
                AliLogerLocalParmsCenter.getInstance().setAppToken(token);
            }
        }

        @Override
        protected void onResLoginSuccess(int errorCode, Map<String, String> params, JSONObject result) {
            if(result != null){
                UserManager userManager = (UserManager) SDKRuntime.getInstance().getManager(ManagerCenter.USER_MANAGER);
                // Assumes the user manager is registered; a null one would throw here.
                User currentUser = userManager.getCurrentUser();
                if (currentUser == null) {
                    return;
                }
                String token = result.optString("app_token");
                AliLogerLocalParmsCenter.getInstance().setAppUid(String.valueOf(currentUser.getAppUid()));
                AliLogerLocalParmsCenter.getInstance().setAppToken(token);
            }
        }

    };

    @Override
    public void setThirdAdid(String thirdAdid) {
        // Stores the third-party ad id in ParametersHelper for later log parameters.
        ParametersHelper.getInstance().setAdid(thirdAdid);
    }

    @Override
    public String getAliLogSessionId() {
        return  LogConfigSettingHelper.getInstance().getLogSessionId();
    }
}
