/*
 * Connects the AppsFlyer library to the reporter framework. initAF switches off automatic id and
 * network collection, picks the host, and calls init with the dev key and conversion listener.
 * startAF builds the shared additional data, applies it and the device ids, starts tracking with
 * an activity, and on success publishes and persists the AppsFlyer UID. report and
 * reportWithRevenue turn parameter maps into logEvent calls and drop empty keys and values. Both
 * init steps read the same dev key from config and return early when it is empty.
 */
package com.galnotra.sdk.base.report.appsflyer;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.appsflyer.AFInAppEventParameterName;
import com.appsflyer.AFInAppEventType;
import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.appsflyer.attribution.AppsFlyerRequestListener;
import com.galnotra.sdk.LilithSDK;
import com.galnotra.sdk.base.SDKRuntime;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.base.report.BaseReporter;
import com.galnotra.sdk.common.util.AppUtils;
import com.galnotra.sdk.common.util.DeviceUtils;
import com.galnotra.sdk.common.util.LLog;
import com.galnotra.sdk.common.util.ReportUtil;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class AppsFlyerReporter extends BaseReporter {
    private static final String TAG = "AppsFlyerReporter";
    /**
     * Additional data passed to setAdditionalData, filled by initAdditionalData and putFirebaseId.
     * ConcurrentHashMap rejects null values, so a null from any getter throws and the filling
     * stops at that entry.
     */
    private final ConcurrentHashMap<String, Object> map = new ConcurrentHashMap<>();
    /**
     * Holds the application taken in startAF and is read by initData, the start callback and
     * initAdditionalData. initAF's parameter of the same name shadows it.
     */
    private Context application;
    /**
     * Filled in the start success callback and written to preferences by reportAppsFlyerID.
     */
    private String appsFlyerUID;


    @Override
    protected void startAF(Activity activity) {
        Application app = LilithSDK.getInstance().getApplication();
        // Assigned before the null check, so even an early return leaves the field matching the
        // application.
        application = app;
        if (app == null) {
            LLog.d(TAG, "application is null");
            return;
        }
        if (activity == null) {
            Log.e(TAG, "activity is null");
            return;
        }
        try {
            String devKey = AppUtils.getConfigValue(app, "lilith_sdk_appsflyer_dev_key", "");
            if (TextUtils.isEmpty(devKey)) {
                LLog.e(TAG, "AppsFlyerReporter dev_key  is null");
                return;
            }

            // Runs before start, so the additional data and the id setters are applied before the
            // session begins.
            initData();
            AppsFlyerLib.getInstance().start(activity, devKey, new AppsFlyerRequestListener() {
                @Override
                public void onSuccess() {
                    // On success the UID is read, logged, forwarded and saved. On error only the
                    // code and message are logged and reported.
                    appsFlyerUID = AppsFlyerLib.getInstance().getAppsFlyerUID(application);
                    LLog.d(TAG, "af ad_id = " + appsFlyerUID);
                    reportAppsFlyerID(application, appsFlyerUID);
                }

                @Override
                public void onError(int i, String s) {
                    LLog.d(TAG, "af uid error " + i + ", msg = " + s);
                    LLog.reportThirdErrorLog("appsflyer", String.valueOf(i), s);
                }
            });

        } catch (Exception e) {
            LLog.reportTraceLog(TAG, "error onCreate : " + e);
        }
    }

    @Override
    public void onCreate() {

    }

    private void initData() {
        initAdditionalData();
        AppsFlyerLib.getInstance().setDebugLog(SDKRuntime.getInstance().getConfigParmsInfo().isSDKDebug());
        AppsFlyerLib.getInstance().setAndroidIdData(DeviceUtils.getAndroidId(LilithSDK.getInstance().getApplication()));
        AppsFlyerLib.getInstance().setImeiData(DeviceUtils.getDeviceId(application));
        try {
            LLog.d(TAG, "initData: set custom data");
            AppsFlyerLib.getInstance().setAdditionalData(map);
        } catch (Exception e) {
            LLog.d(TAG, "onCreate: setAdditional fail " + e);
        }
    }

    @Override
    protected void initAF(Context application) {
        if (application == null) {
            Log.d(TAG, "initAF: context is null");
            return;
        }
        try {
            // Automatic IMEI, Android ID and network data collection are turned off. initData
            // later supplies the Android ID and device id explicitly through setters.
            AppsFlyerLib.getInstance().setCollectIMEI(false);
            AppsFlyerLib.getInstance().setCollectAndroidID(false);
            AppsFlyerLib.getInstance().setDisableNetworkData(true);
            // lilith_sdk_is_foreign defaults to false, so when the key is absent the build is
            // treated as domestic and the alternate host is set.
            boolean isGlobalVersion = AppUtils.getConfigValue(application, "lilith_sdk_is_foreign", false);
            if (!isGlobalVersion) {
                LLog.d(TAG, "domestic report to appsflyer-cn.com");
                AppsFlyerLib.getInstance().setHost("", "appsflyer-cn.com");
            }
            String devKey = AppUtils.getConfigValue(application, "lilith_sdk_appsflyer_dev_key", "");
            if (TextUtils.isEmpty(devKey)) {
                Log.d(TAG, "initAF: dev_key is null");
                return;
            }
            // conversionListener receives attribution callbacks. These only log, and they report
            // failures.
            AppsFlyerLib.getInstance().init(devKey, conversionListener, application);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void reportAppsFlyerID(Context context, String appsFlyerUid) {
        try {
            //上报第三方设备id
            SDKRuntime.getInstance().getReporterCenter().setThirdAdid(appsFlyerUid);
            // Sent once per stored record: after the upload, writeExtraIdReportedRecord saves the
            // record that isExtraIdReportNeeded checks.
            if (ReportUtil.isExtraIdReportNeeded(context)) {
                HashMap<String, String> map = new HashMap<>();
                map.put("adid", appsFlyerUid);
                LLog.uploadLogWithRootParams("extra_id_log", "", map, false);
                ReportUtil.writeExtraIdReportedRecord(context);
                LLog.d(TAG, "sendExtraIdLog: ");
            }
            // Saves the field appsFlyerUID, which the start callback set to the same value passed
            // in as appsFlyerUid.
            context.getSharedPreferences("apps_flyer", Context.MODE_PRIVATE)
                    .edit()
                    .putString("apps_flyer_uid", appsFlyerUID)
                    .apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void reportEndLogin(int type, String accountId, String error, boolean isNewUser) {

    }

    @Override
    public void report(final String eventName, String extra, Map<String, String> parameterMap) {

        LLog.d(TAG, "af report name " + eventName);

        if (TextUtils.isEmpty(eventName)) {
            LLog.d(TAG, "af report name is null");
            return;
        }
        // Names of 45 characters or more are rejected before any work, so 44 is the longest
        // accepted length.
        if (eventName.length() >= 45) {
            LLog.re(TAG, "event name is over long");
            return;
        }
        try {
            // Entries with an empty key or value are dropped: {level=10, stage=} sends only
            // level=10. A null or empty map sends the event with no parameters.
            Map<String, Object> stringMap = new HashMap<>();
            if (parameterMap != null && !parameterMap.isEmpty()) {
                Set<String> keys = parameterMap.keySet();
                for (String key :
                        keys) {
                    String value = parameterMap.get(key);
                    if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                        stringMap.put(key, parameterMap.get(key));
                    }
                }
            }

            AppsFlyerLib.getInstance().logEvent(LilithSDK.getInstance().getApplication(),
                    eventName,
                    stringMap,
                    new AppsFlyerRequestListener() {
                        @Override
                        public void onSuccess() {
                            LLog.reportTraceDebugLog("AppsFlyerReporter", eventName + ", Event report successful");
                        }

                        @Override
                        public void onError(int i, String s) {
                            LLog.re("AppsFlyerReporter", eventName + ", Event failed to be sent:\n" +
                                    "Error code: " + i + "\n"
                                    + "Error description: " + s);

                        }
                    });

        } catch (Exception e) {
            LLog.w(TAG, "af report is exception:" + e);
        }
    }

    @Override
    public void reportWithRevenue(String eventName, String extra, String currency, double sum, Map<String, String> parameterMap) {
        try {
            LLog.d(TAG, "report Revenue name = " + eventName + ", currency = " + currency + ", revenue = " + sum);


            // LinkedHashMap keeps the caller's iteration order. Currency and revenue are put last,
            // so they replace any caller entries with the same keys.
            Map<String, Object> stringMap = new LinkedHashMap<>();

            //参数拼接
            if (parameterMap != null && !parameterMap.isEmpty()) {
                Set<String> keys = parameterMap.keySet();
                String value;
                for (String key :
                        keys) {
                    value = parameterMap.get(key);
                    if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                        stringMap.put(key, parameterMap.get(key));
                    }
                }
            }

            stringMap.put(AFInAppEventParameterName.CURRENCY, currency);
            stringMap.put(AFInAppEventParameterName.REVENUE, sum);
            // "Purchase" in any letter case maps to the library's PURCHASE event type. Other names
            // pass through unchanged and, unlike report, get no length check or result listener.
            if ("Purchase".equalsIgnoreCase(eventName)) {
                AppsFlyerLib.getInstance().logEvent(LilithSDK.getInstance().getApplication(), AFInAppEventType.PURCHASE, stringMap);
            } else {
                AppsFlyerLib.getInstance().logEvent(LilithSDK.getInstance().getApplication(), eventName, stringMap);
            }
        } catch (Exception e) {
            LLog.w(TAG, "af reportWithRevenue is exception:" + e);
        }

    }

    @Override
    public void reportRegister(User user) {
        LLog.d(TAG, "af reportRegister: ");
        if (user != null) {
            // Sends the activation event with the app uid as a String argument, through a report
            // overload that takes a String rather than a map.
            report("activation", null, String.valueOf(user.getAppUid()));
        } else {
            LLog.re(TAG, "reportRegister failed because of user is null");
        }

    }

    /**
     * Entries are added in order, and one exception ends the method, so every key after a failing
     * getter is missing. dap_ipv6 and channel_info are added only when non-empty.
     */
    private void initAdditionalData() {
        try {
            String pkgName = DeviceUtils.getCbtPackageName();
            map.put("server_pkg_name", pkgName);
            if (SDKRuntime.getInstance().getConfigParmsInfo().isSDKDebug()) {
                map.put("sdk_debug_mode", "dev");
            } else {
                map.put("sdk_debug_mode", "product");
            }
            String dapIPV6 = ReportUtil.INSTANCE.getIpV6().getValue();
            if (!TextUtils.isEmpty(dapIPV6)) {
                map.put("dap_ipv6", dapIPV6);
            }
            //渠道信息等
            Map<String, String> aosMaps = ReportUtil.getDapInfo(LilithSDK.getInstance().getApplication());
            if (aosMaps != null && !aosMaps.isEmpty()) {
                if (aosMaps.containsKey("aos_channel")) {
                    map.put("aos_channel", aosMaps.get("aos_channel"));
                }

                if (aosMaps.containsKey("aos_adid")) {
                    map.put("aos_adid", aosMaps.get("aos_adid"));
                }

                if (aosMaps.containsKey("game_id")) {
                    map.put("game_id", aosMaps.get("game_id"));
                }
            }

            map.put("mac_address", DeviceUtils.getMacAddress(LilithSDK.getInstance().getApplication()));

            String dapChannelInfo = ReportUtil.getDAPChannelInfo(application);
            if (!TextUtils.isEmpty(dapChannelInfo)) {
                map.put("channel_info", dapChannelInfo);
            }

            // The attribution info under meta_install_referrer and the app_instance_id entry are
            // added only for foreign builds.
            if (LilithSDK.getInstance().isForeign()) {
                String attributionInfo =
                        ReportUtil.INSTANCE.getFacebookAttributionInfo(SDKRuntime.getInstance().getApplicationContext());
                if (!TextUtils.isEmpty(attributionInfo)) {
                    map.put("meta_install_referrer", attributionInfo);
                }
            }

            putFirebaseId(map);
        } catch (Exception e) {
            LLog.e(TAG, "af wrapEvent exception:" + e);
        }
    }

    /**
     * Returns at once for non-foreign builds. A null id throws when put into the concurrent map
     * and is caught here.
     */
    private void putFirebaseId(ConcurrentHashMap<String, Object> map) {
        LLog.d(TAG, "putFirebaseId: start");
        if (!LilithSDK.getInstance().isForeign()) return;
        try {
            String firebaseId = ReportUtil.INSTANCE.getFirebaseIdFromSp(application);
            LLog.d(TAG, "putFirebaseId: " + firebaseId);
            map.put("app_instance_id", firebaseId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only logs attribution results. Failures are also reported with -999 for conversion data and
     * -998 for attribution, so the two failure callbacks can be told apart.
     */
    AppsFlyerConversionListener conversionListener = new AppsFlyerConversionListener() {
        @Override
        public void onConversionDataSuccess(final Map<String, Object> conversionData) {
            if (conversionData == null) return;
            for (String attrName : conversionData.keySet())
                LLog.d(TAG, "onConversionDataSuccess attribute: " + attrName + " = " + conversionData.get(attrName));
        }

        @Override
        public void onConversionDataFail(final String errorMessage) {
            LLog.d(TAG, "error getting conversion data: " + errorMessage);
            LLog.reportThirdErrorLog("appsflyer", String.valueOf(-999), errorMessage);
        }

        @Override
        public void onAppOpenAttribution(Map<String, String> conversionData) {
            if (conversionData == null) return;
            for (String attrName : conversionData.keySet())
                LLog.d(TAG, "onAppOpenAttribution attribute: " + attrName + " = " + conversionData.get(attrName));
        }

        @Override
        public void onAttributionFailure(String errorMessage) {
            LLog.d(TAG, "error onAttributionFailure : " + errorMessage);
            LLog.reportThirdErrorLog("appsflyer", String.valueOf(-998), errorMessage);
        }
    };
}
