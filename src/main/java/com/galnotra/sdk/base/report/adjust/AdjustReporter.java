/*
 * Sends install, session and event data to the Adjust attribution SDK and attaches device, channel
 * and identifier data to it. onCreate builds the AdjustConfig and registers session-wide callback
 * parameters before starting the SDK. It then captures the ids that wrapEvent stamps onto each
 * tracked event. The Firebase id and OAID arrive later through callbacks and are kept in fields,
 * so events tracked before they arrive go out without them. Attribution changes feed the Adjust
 * adid back into ReporterCenter and, when needed, into a one-off extra_id_log upload.
 */
package com.galnotra.sdk.base.report.adjust;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.adjust.sdk.LogLevel;
import com.adjust.sdk.imei.AdjustImei;
import com.galnotra.sdk.LilithSDK;
import com.galnotra.sdk.base.SDKRuntime;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.base.report.BaseReporter;
import com.galnotra.sdk.common.util.DeviceUtils;
import com.galnotra.sdk.common.util.LLog;
import com.galnotra.sdk.common.util.ReportUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * adjust 数据上报
 */
public class AdjustReporter extends BaseReporter
{
    private static final String TAG = "AdjustReporter";
    /**
     * Application context from LilithSDK; null means onCreate returned early, and sendExtraIdLog
     * then does nothing.
     */
    private Context application;
    private String mFirebaseId;
    private String mRegisterToken;
    private String mAndroidId;
    private String mMacAdds;
    private String mAdId;
    /**
     * Starts as "" rather than null and is filled by the async OAID callback; wrapEvent skips it
     * while empty.
     */
    private String msaOaid = "";
    /**
     * Set only on the domestic branch of addSessionCallbackParameter; it stays "" for foreign
     * builds, so wrapEvent never adds channel_info there.
     */
    private String dapChannelInfo = "";

    @Override public void onCreate()
    {
        LLog.d(TAG, "onCreate");
        application = LilithSDK.getInstance().getApplication();
        if (application == null)
        {
            LLog.d(TAG, "application is null");
            return;
        }
        String appToken = SDKRuntime.getInstance().getConfigParmsInfo().getAdjustAppToken();
        if (TextUtils.isEmpty(appToken))
        {
            LLog.d(TAG, "appToken is null");
            return;
        }
        // 默认
        AdjustConfig adjustConfig = initConfig(appToken);
        // Session parameters are registered before Adjust.onCreate so they are already in place
        // when the first session is sent.
        addSessionCallbackParameter(application);

        Adjust.onCreate(adjustConfig);
        //激活
        Adjust.onResume();
        // Runs after the SDK starts, so android_id and mac_address are read here and are null in
        // wrapEvent if an event is tracked before this line.
        initOtherParams();
    }

    private void initOtherParams()
    {
        mRegisterToken = SDKRuntime.getInstance().getReporterCenter().getAdjustActivationToken();
        mAndroidId = DeviceUtils.getAndroidId(application);
        mMacAdds = DeviceUtils.getMacAddress(application);
    }

    /**
     * 统一添加Session Callback Parameter:那些具有唯一性需要
     * 每次事件上报的时候，要注意添加的位置
     */
    private void addSessionCallbackParameter(Context context)
    {
        //国外
        if (LilithSDK.getInstance().isForeign())
        {
            // Asynchronous: the id is registered as a session parameter and cached for wrapEvent
            // only once the callback fires.
            addFirebaseId(context);

            //facebook归因
            String fbInstallReferrer = ReportUtil.INSTANCE.getFacebookAttributionInfo(
                    SDKRuntime.getInstance().getApplicationContext());
            if (!TextUtils.isEmpty(fbInstallReferrer))
            {
                Adjust.addSessionCallbackParameter("meta_install_referrer", fbInstallReferrer);
            }
        } else //国内
        {
            AdjustImei.readImei();
            // The IPv6 value is read once here for the session; wrapEvent reads it again for every
            // event, so later changes still reach events.
            String ip = ReportUtil.INSTANCE.getIpV6().getValue();
            if (!TextUtils.isEmpty(ip))
            {
                Adjust.addSessionCallbackParameter("dap_ipv6", ip);
            }
            addOaId();

            // Reported as "1" on HarmonyOS and "0" otherwise.
            Adjust.addSessionCallbackParameter("is_harmony",
                    DeviceUtils.isHarmonyOS() ? "1" : "0");

            dapChannelInfo = ReportUtil.getDAPChannelInfo(application);
            if (!TextUtils.isEmpty(dapChannelInfo))
            {
                Adjust.addSessionCallbackParameter("channel_info", dapChannelInfo);
            }
        }

        Adjust.addSessionCallbackParameter("server_pkg_name",
                DeviceUtils.getCbtPackageName());

        // All three keys are added whenever the map is non-null, even if a key is absent and get
        // returns null. Any exception thrown while adding them is only printed, and the following
        // parameters are still added.
        Map<String, String> dapInfo = ReportUtil.getDapInfo(application);
        if (dapInfo != null)
        {
            try
            {
                Adjust.addSessionCallbackParameter("aos_channel",
                        dapInfo.get("aos_channel"));
                Adjust.addSessionCallbackParameter("aos_adid",
                        dapInfo.get("aos_adid"));
                Adjust.addSessionCallbackParameter("game_id",
                        dapInfo.get("game_id"));
            } catch (Exception exception)
            {
                exception.printStackTrace();
            }
        }

        // Tags every session with "dev" or "product" depending on the SDK debug flag in the
        // config.
        if (SDKRuntime.getInstance().getConfigParmsInfo().isSDKDebug())
        {
            Adjust.addSessionCallbackParameter("sdk_debug_mode", "dev");
        } else
        {
            Adjust.addSessionCallbackParameter("sdk_debug_mode", "product");
        }

        // Added on both foreign and domestic paths whenever a non-empty device id is returned.
        String imei = DeviceUtils.getDeviceId(application);
        if (!TextUtils.isEmpty(imei))
        {
            Adjust.addSessionCallbackParameter("imei", imei);
        }
    }

    private void addOaId()
    {
        // The OAID is delivered through a callback. It updates msaOaid, which wrapEvent reads, and
        // also registers it as a session parameter.
        ReportUtil.getOaId(application, oaid -> {
            msaOaid = oaid;
            Adjust.addSessionCallbackParameter("oaid", oaid);
        });
    }


    /**
     * 初始化配置
     */
    private AdjustConfig initConfig(String appToken)
    {
        // The environment is fixed to "production" whatever the sdk_debug_mode parameter says.
        AdjustConfig adjustConfig = new AdjustConfig(application, appToken,
                "production");

        //清洗
        adjustConfig.setReadDeviceInfoOnceEnabled(true);

        // 配置Attribution的回调监听，tracker_token发生变化的回调
        adjustConfig.setOnAttributionChangedListener(attribution -> {
            // Each attribution change overwrites the cached adid before it is stored through
            // ReportUtil and passed on by sendExtraIdLog.
            mAdId = attribution.adid;
            LLog.d(TAG, "setOnAttributionChangedListener adid = " + mAdId);

            ReportUtil.INSTANCE.putAdId(application, mAdId);

            sendExtraIdLog();
        });

        adjustConfig.setLogLevel(LogLevel.ERROR);

        if (LilithSDK.getInstance().isForeign())
        {
            //配置印度报备判断开关
            if (SDKRuntime.getInstance().getConfigParmsInfo().isAdjustIndiaReport())
            {
                // Foreign builds keep the default URL strategy unless the India report switch is
                // on.
                adjustConfig.setUrlStrategy("url_strategy_india");
            }
        } else
        {
            //adjust规定国内包专属上报地址
            adjustConfig.setUrlStrategy("url_strategy_cn_only");
        }

        // 配置 adjustAppSecret
        String appSecret = SDKRuntime.getInstance().getConfigParmsInfo().getAdjustAppSecret();
        if (!TextUtils.isEmpty(appSecret))
        {
            // Expects at least five comma-separated integers. For example "7, 11, 22, 33, 44"
            // gives secretId 7 and info1..info4 = 11, 22, 33, 44, and any fields after the fifth
            // are ignored.
            String[] appSecretArray = appSecret.split(",");
            if (appSecretArray != null && appSecretArray.length >= 5)
            {
                try
                {
                    long secretId = Long.parseLong(appSecretArray[0].trim());
                    long info1 = Long.parseLong(appSecretArray[1].trim());
                    long info2 = Long.parseLong(appSecretArray[2].trim());
                    long info3 = Long.parseLong(appSecretArray[3].trim());
                    long info4 = Long.parseLong(appSecretArray[4].trim());

                    adjustConfig.setAppSecret(secretId, info1, info2, info3, info4);
                } catch (Exception e)
                {
                    LLog.d(TAG, "appSecretArray NumberFormatException");
                    e.printStackTrace();
                }
            }
        }
        return adjustConfig;
    }

    private void sendExtraIdLog()
    {
        if (application == null)
        {
            return;
        }
        // Hands every new adid to ReporterCenter, even when no extra_id_log upload is needed.
        SDKRuntime.getInstance().getReporterCenter().setThirdAdid(mAdId);

        if (ReportUtil.isExtraIdReportNeeded(application))
        {
            HashMap<String, String> params = new HashMap<>();
            params.put("adid", mAdId);
            LLog.uploadLogWithRootParams("extra_id_log", "", params, false);
            // Writes a record of the upload through ReportUtil right after uploading, which the
            // isExtraIdReportNeeded check beforehand can consult.
            ReportUtil.writeExtraIdReportedRecord(application);
            LLog.d(TAG, "sendExtraIdLog: ");
        }
    }

    /**
     * 当MainActivity创建时
     *
     * @param activity MainActivity
     */
    @Override protected void onMainActivityCreated(Activity activity)
    {
        if (activity == null || activity.getIntent() == null)
        {
            return;
        }

        // Hands the launch intent's URI, which may be null, to Adjust so that deep links opening
        // the app are attributed.
        Adjust.appWillOpenUrl(activity.getIntent().getData(),
                SDKRuntime.getInstance().getApplicationContext());
    }

    @Override protected void onMainActivityNewIntent(Activity activity, Intent intent)
    {
        if (intent == null)
        {
            return;
        }

        // Same as onMainActivityCreated, but for URIs delivered to an already running activity.
        Adjust.appWillOpenUrl(intent.getData(),
                SDKRuntime.getInstance().getApplicationContext());
    }

    /**
     * 上报事件
     *
     * @param eventName 事件名称
     * @param params    事件数据
     */

    @Override public void report(String eventName,
                                 String token,
                                 Map<String, String> params)
    {
        LLog.d(TAG, "adjust report name = " + eventName);
        // Events with no name or no Adjust token are dropped. The name travels as the
        // new_event_name callback parameter, because the token alone identifies the Adjust event.
        if (!TextUtils.isEmpty(eventName) && !TextUtils.isEmpty(token))
        {
            AdjustEvent adjustEvent = new AdjustEvent(token);
            adjustEvent.addCallbackParameter("new_event_name", eventName);
            if (params != null && !params.isEmpty())
            {
                Set<String> keys = params.keySet();
                String key;
                String value;
                for (String s : keys)
                {
                    key = s;
                    value = params.get(s);

                    // Entries with an empty key or value are skipped. For example
                    // {"level":"5","note":""} adds only level=5.
                    if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value))
                    {
                        adjustEvent.addCallbackParameter(key, value);
                    }
                }
            }
            // Identity parameters are added after the caller's parameters, just before tracking.
            wrapEvent(adjustEvent);
            Adjust.trackEvent(adjustEvent);
        }
    }

    /**
     * 上报收入事件
     *
     * @param eventName 事件名称
     * @param params    事件数据
     */
    @Override public void reportWithRevenue(String eventName,
                                            String token,
                                            String currencyType,
                                            double revenue,
                                            Map<String, String> params)
    {
        LLog.d(TAG, "reportWithRevenue: name = " + eventName + ", currency = "
                + currencyType + ", revenue = " + revenue);

        if (!TextUtils.isEmpty(eventName) && !TextUtils.isEmpty(token))
        {
            AdjustEvent adjustEvent = new AdjustEvent(token);
            adjustEvent.addCallbackParameter("new_event_name", eventName);
            if (params != null && !params.isEmpty())
            {
                Set<String> keys = params.keySet();
                String key;
                String value;
                for (String s : keys)
                {
                    key = s;
                    value = params.get(s);

                    if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value))
                    {
                        adjustEvent.addCallbackParameter(key, value);
                    }
                }
            }
            // Revenue is attached after the custom parameters and before wrapEvent, using the
            // caller's currency code as given.
            adjustEvent.setRevenue(revenue, currencyType);
            wrapEvent(adjustEvent);
            Adjust.trackEvent(adjustEvent);
        }
    }

    /**
     * 激活回调
     */
    @Override public void reportResume(Activity activity)
    {
        LLog.d(TAG, "reportResume");
        Adjust.onResume();
    }

    @Override public void reportPause(Activity activity)
    {
        LLog.d(TAG, "reportPause");
        Adjust.onPause();
    }

    /**
     * 包装事件
     */

    private void wrapEvent(AdjustEvent adjustEvent)
    {
        if (adjustEvent == null)
        {
            return;
        }

        //国外
        if (LilithSDK.getInstance().isForeign())
        {
            //Assign gcm_id (Firebase Instance Id) to callback parameter for attribution id
            if (!TextUtils.isEmpty(mFirebaseId))
            {
                // Present only after the Firebase callback in addFirebaseId has stored the id.
                adjustEvent.addCallbackParameter("app_instance_id", mFirebaseId);
            }
        } else //国内
        {
            if (!TextUtils.isEmpty(msaOaid))
            {
                adjustEvent.addCallbackParameter("oaid", msaOaid);
            }
            LLog.d(TAG, "==msa_oaid==" + msaOaid);
            String ip = ReportUtil.INSTANCE.getIpV6().getValue();
            if (!TextUtils.isEmpty(ip))
            {
                adjustEvent.addCallbackParameter("dap_ipv6", ip);
            }
            if (!TextUtils.isEmpty(dapChannelInfo))
            {
                adjustEvent.addCallbackParameter("channel_info", dapChannelInfo);
            }
        }

        // These two are added unconditionally, even when initOtherParams has not set them or
        // returned null.
        adjustEvent.addCallbackParameter("android_id", mAndroidId);
        adjustEvent.addCallbackParameter("mac_address", mMacAdds);
    }

    /**
     * 上报角色注册事件
     *
     * @param user 上报数据
     */
    @Override public void reportRegister(User user)
    {
        LLog.d(TAG, "registerToken = " + mRegisterToken);
        // The token is read once in initOtherParams, so a missing activation token at startup
        // disables register reporting for the lifetime of this instance.
        if (TextUtils.isEmpty(mRegisterToken) || user == null)
        {
            LLog.reportTraceDebugLog(TAG, "reportRegister failed, user = "
                    + user + ", token = " + mRegisterToken);
            return;
        }
        // Uses the report overload that takes a single string value, passing the user's app uid.
        report("NewReg", mRegisterToken,
                String.valueOf(user.getAppUid()));
    }

    /**
     * 添加Firebase ID
     */
    private void addFirebaseId(Context context)
    {
        ReportUtil.getFirebaseId(context, id -> {
            mFirebaseId = id;
            Adjust.addSessionCallbackParameter("app_instance_id", mFirebaseId);
        });
    }
}
