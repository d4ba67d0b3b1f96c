/*
 * Adds common fields to request parameters: OS type, app and SDK versions, device details, config
 * ids, language, session and install ids, and the current user's uid and token. The constructor
 * loads the versions on a background executor and wrapRequestParams reads them later, so requests
 * wrapped before that task finishes lack those three fields. Device values that do not change are
 * cached after their first non-empty read, while the ad id is read on each call.
 */
package com.galnotra.sdk.base.handler;

import android.content.Context;
import android.text.TextUtils;

import com.galnotra.sdk.LilithSDK;
import com.galnotra.sdk.base.SDKRuntime;
import com.galnotra.sdk.base.manager.ManagerCenter;
import com.galnotra.sdk.base.manager.ThreadManager;
import com.galnotra.sdk.base.manager.UserManager;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.base.network.RequestParamsWrapper;
import com.galnotra.sdk.common.constant.LocalConstants;
import com.galnotra.sdk.common.util.AppUtils;
import com.galnotra.sdk.common.util.DeviceUtils;

import java.util.HashMap;
import java.util.Map;

public class RealRequestParamsWrapper implements RequestParamsWrapper {
    private static final String mOsType = "android";
    private String mVersionName;
    private String mSdkVersion;
    private String mOsVersion;
    /**
     * Cached device values start empty and are filled on their first non-empty lookup; the version
     * fields start null and are set only by the constructor's task.
     */
    private String androidId = "";
    private String deviceAbi = "";
    private String deviceModel = "";

    /**
     * Returns before the three version fields are set; until the task runs they are null and are
     * skipped by the isEmpty checks below.
     */
    public RealRequestParamsWrapper(final Context context) {
        ThreadManager.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                mVersionName = AppUtils.getVersionName(context);
                mSdkVersion = AppUtils.getSDKVersionName(context);
                mOsVersion = DeviceUtils.getOSVersion();
            }
        });
    }

    @Override
    public Map<String, String> wrapRequestParams(Map<String, String> params) {
        // A null input is treated as empty, so the result then holds only the added fields.
        if (params == null) {
            params = new HashMap<>();
        }

        // Results go into a new map, leaving the caller's map unchanged. Most common fields
        // overwrite a same-named caller value when the common value is non-empty; for example, a
        // caller channel_id of c1 is replaced by a configured channel c2. The exceptions are lang,
        // app_uid and app_token, which keep the caller's value.
        Map<String, String> wrappedParams = new HashMap<>(params);
        try {
            String appId = SDKRuntime.getInstance().getConfigParmsInfo().getAppId();
            String gameId = SDKRuntime.getInstance().getConfigParmsInfo().getGameId();
            String channel = SDKRuntime.getInstance().getConfigParmsInfo().getChannelId();
            String packName = SDKRuntime.getInstance().getConfigParmsInfo().getPackName();
            // Android id, ABI and model are looked up again only while the cached value is empty,
            // so an empty result is retried on the next call.
            if(TextUtils.isEmpty(androidId)){
                androidId = DeviceUtils.getAndroidId(SDKRuntime.getInstance().getApplicationContext());
            }
            // The ad id is fetched on every call and added only when non-empty.
            String gAid = DeviceUtils.getGoogleAdId(SDKRuntime.getInstance().getApplicationContext());
            if(TextUtils.isEmpty(deviceAbi)){
                deviceAbi = DeviceUtils.retrieveDeviceAbi();
            }
            if(TextUtils.isEmpty(deviceModel)){
                deviceModel = DeviceUtils.getDeviceModel();
            }

            String parkWayEnvId = SDKRuntime.getInstance().getParkWayEnvId();

            wrappedParams.put("os_type", mOsType);
            if (SDKRuntime.getInstance().isCloudGame()) {
                wrappedParams.put("cloud_platform", "nenly");
            }

            if (!TextUtils.isEmpty(channel)) {
                wrappedParams.put("channel_id", channel);
            }
            if (!TextUtils.isEmpty(parkWayEnvId)) {
                wrappedParams.put("env_id", parkWayEnvId);
            }
            if (!TextUtils.isEmpty(androidId)) {
                wrappedParams.put("android_id", androidId);
            }
            if (!TextUtils.isEmpty(gAid)) {
                wrappedParams.put("google_aid", gAid);
            }
            if (!TextUtils.isEmpty(mVersionName)) {
                wrappedParams.put("app_version", mVersionName);
            }
            if (!TextUtils.isEmpty(mSdkVersion)) {
                wrappedParams.put("sdk_version", mSdkVersion);
            }
            if (!TextUtils.isEmpty(mOsVersion)) {
                wrappedParams.put("os_version", mOsVersion);
            }
            if (!TextUtils.isEmpty(deviceModel)) {
                wrappedParams.put("device_model", deviceModel);
            }
            if (!TextUtils.isEmpty(deviceAbi)) {
                wrappedParams.put("device_abi", deviceAbi);
            }
            if (!TextUtils.isEmpty(appId)) {
                wrappedParams.put("app_id", appId);
            }
            if (!TextUtils.isEmpty(gameId)) {
                wrappedParams.put("game_id", gameId);
            }
            // lang is added only when the caller's map has no lang key at all; any caller-supplied
            // lang is kept.
            if (!params.containsKey("lang")) {
                wrappedParams.put("lang", String.valueOf(LocalConstants.parseLocal(SDKRuntime.getInstance().getGameLocale())));
            }
            if (!TextUtils.isEmpty(packName)) {
                wrappedParams.put("pack_name", packName);
            }

            String sdkSessionId = LilithSDK.getInstance().getLogSessionId();
            String installId = AppUtils.getInstallId();
            String realPackageName = LilithSDK.getInstance().getApplication().getPackageName();
            // The current user's uid and token fill app_uid and app_token only where the caller
            // left them null or empty, so a caller-chosen uid is kept. With no signed-in user,
            // neither field is added.
            User currentUser = ((UserManager) SDKRuntime.getInstance().getManager(ManagerCenter.USER_MANAGER)).getCurrentUser();
            if (null != currentUser){
                if (TextUtils.isEmpty(params.get("app_uid"))){
                    wrappedParams.put("app_uid", String.valueOf(currentUser.getAppUid()));
                }
                if (TextUtils.isEmpty(params.get("app_token"))){
                    wrappedParams.put("app_token", currentUser.getAppToken());
                }
            }
            if (!TextUtils.isEmpty(sdkSessionId)){
                wrappedParams.put("sdk_session_id", sdkSessionId);
            }
            if (!TextUtils.isEmpty(installId)){
                wrappedParams.put("install_id", installId);
            }
            if (!TextUtils.isEmpty(realPackageName)){
                wrappedParams.put("real_package_name", realPackageName);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return wrappedParams;
    }
}
