/*
 * Holds the signed app parameters and runs the token refresh for the log service. init checks its
 * inputs, sets debug mode, builds a parameter map with a fresh nonce and its signature into
 * appParams, and creates the internal client. start clears the released state and runs
 * refreshToken on the worker pool, which reads appParams, so init is expected to have run first.
 * refreshToken sends either the stored uid/token triple or the saved init map through
 * SlsHttpClient. On success it stores the parsed config, reports the install event unless
 * cloud-game mode is on, and finally clears the requesting flag.
 */
package com.galnotra.sdk.logalihelper;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.galnotra.sdk.logalihelper.base.SLSCallbackInfo;
import com.galnotra.sdk.logalihelper.helper.LogConfigSettingHelper;
import com.galnotra.sdk.logalihelper.helper.ParametersHelper;
import com.galnotra.sdk.logalihelper.logInterface.HttpCallbackListener;
import com.galnotra.sdk.logalihelper.loggercenter.AliLogerLocalParmsCenter;

import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * @description sdk 管理类
 *
 */
public class LogSdkInitializer {

    /**
     * @description 实例对象
     */
    private static volatile LogSdkInitializer instance;

    /**
     * @description app参数对象
     */
    private ConcurrentHashMap<String, Object> appParams = new ConcurrentHashMap<String, Object>();

    /**
     * @description app上下文对象
     */
    private Context appContext = null;

    private boolean enabled = true;

    /**
     * @param context
     * @description 刷新配置token 参数
     */
    private void refreshToken(Context context) {
        Log.d("test", "=== refresh ===");

        String appUID = AliLogerLocalParmsCenter.getInstance().getAppUid();
        String appToken = AliLogerLocalParmsCenter.getInstance().getAppToken();
        String appID = ParametersHelper.getInstance().getAppId();
        HashMap<String, Object> parameters = new HashMap<>();

        // The HTTP client is flagged as refreshing before the request parameters are chosen and
        // sent.
        SlsHttpClient.getInstance().setRefreshing(true);

        // If either the uid or the token is empty, the whole init map (app_id, os_type,
        // channel_id, lang, version, nonce_str, sign) is sent; otherwise only app_id, app_uid and
        // app_token are sent.
        if (TextUtils.isEmpty(appUID) || TextUtils.isEmpty(appToken)) {
            if (this.appParams != null) {
                parameters.putAll(this.appParams);
            }
        } else {
            parameters.put("app_id", appID);
            parameters.put("app_uid", appUID);
            parameters.put("app_token", appToken);
        }

        // env_id is always added last, so it replaces the env_id copied from the init map with the
        // current value.
        parameters.put("env_id", ParametersHelper.getInstance().getEnvId());

        SlsHttpClient.getInstance().requestToken(context, parameters, new HttpCallbackListener() {
            @Override
            public void initSuccess(JSONObject jsonObject) {
                try {
                    System.out.println("=== slsCallbackInfo initSuccess ===");
                    // The unauthorized-state flag is set to true on both success and failure.
                    AliLogerLocalParmsCenter.getInstance().setRefreshCountUnauthorizedState(true);
                    // The JSONObject is turned into its string form so Gson can map it onto
                    // SLSCallbackInfo.
                    SLSCallbackInfo slsCallbackInfo = new Gson().fromJson(String.valueOf(jsonObject), SLSCallbackInfo.class);

                    AliLogerLocalParmsCenter.getInstance().refreshConfigToken(slsCallbackInfo);

                    // The switch defaults to false, so the install event is reported unless
                    // cloud-game mode is explicitly on.
                    boolean isCloudGame = LogUtils2.getBooleanSwitch(context, "lilith_sdk_switcher_cloudgame", false);

                    if (!isCloudGame) {
                        System.out.println("=== normal report lilith_install ===");
                        AliLogTrackInteriorManager.getInstance().reportInstall(context);
                    } else {
                        System.out.println("=== cloud game not report lilith install ===");
                    }

                    // The success flag is set only if nothing above threw, while the requesting
                    // flag below is cleared in every case.
                    AliLogerLocalParmsCenter.getInstance().setRefreshTokenSucceed(true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                AliLogerLocalParmsCenter.getInstance().setRefreshTokenRequesting(false);
            }

            @Override
            public void initFail() {
                AliLogerLocalParmsCenter.getInstance().setRefreshTokenRequesting(false);
                AliLogerLocalParmsCenter.getInstance().setRefreshCountUnauthorizedState(true);
                System.out.println("=== slsCallbackInfo initFail ===");
            }
        });
    }

    /**
     * @return instance
     * @description 获取实例
     */
    public static LogSdkInitializer getInstance() {
        if (null == instance) {
            synchronized (LogSdkInitializer.class) {
                if (null == instance) {
                    instance = new LogSdkInitializer();
                }
            }
        }
        return instance;
    }

    /**
     * @param context
     * @description 恢复运行状态并在工作线程中刷新token
     */
    public void start(Context context) {
        this.appContext = context;
        // Resuming first lets the pools' rejection handler send overflow tasks to the handler
        // thread again after an earlier release.
        LogThreadManager.getInstance().resume();
        // getWorkerExecutor builds a new pool if release had cleared it.
        LogThreadManager.getInstance().getWorkerExecutor().execute(new Runnable() {
            @Override
            public void run() {
                refreshToken(context);
            }
        });
    }

    /**
     * @param context
     * @param parametersHelper
     * @description 初始化app参数以及内部日志客户端
     */
    public void init(Context context, ParametersHelper parametersHelper) {
        // A null context or a null parameters object makes init return without doing anything.
        if ((null == context) || (null == parametersHelper)) {
            return;
        }

        LogConfigSettingHelper.getInstance().setDebug(parametersHelper.isEnvironmentDebug());

        // The same nonce is both sent as nonce_str and signed, so each init call produces a new
        // nonce and a matching sign.
        String nonce = LogUtils2.createNonce();
        HashMap<String, Object> parameters = new HashMap<>();
        parameters.put("app_id", parametersHelper.getAppId());
        parameters.put("os_type", "1");
        parameters.put("channel_id", parametersHelper.getChannelId());
        parameters.put("lang", parametersHelper.getLang());
        parameters.put("version", parametersHelper.getSdkVersion());
        parameters.put("nonce_str", nonce);
        parameters.put("env_id", parametersHelper.getEnvId());

        // The sign covers appId, channelId, lang, nonce, os type "1", SDK version and the debug
        // flag, and the result is upper-cased.
        String sign = SignGenerator.getInstance().sign(parametersHelper.getAppId(),
                parametersHelper.getChannelId(),
                parametersHelper.getLang(),
                nonce,
                "1",
                parametersHelper.getSdkVersion(),
                LogConfigSettingHelper.getInstance().isDebug())
                .toUpperCase();

        parameters.put("sign", sign);

        if (appParams != null) {
            appParams.clear();
            appParams.putAll(parameters);
        }
        try {
            // If client setup fails, the error is printed and swallowed, and the stored parameters
            // stay in place for refreshToken.
            AliLogerLocalParmsCenter.getInstance().initInteriorDycClient(context, parametersHelper.getGameId(), null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
