/*
 * Keeps a registry of reporter classes by integer type id, builds reporter instances from it
 * through createComponent, and fans calls out to them. onCreate registers the classes by name
 * through reflection, and isReporterValid decides from config whether a type should run. Broadcast
 * methods loop over ids 1 to 11 and call each reporter that getComponent returns. Single-target
 * methods go to a fixed id such as 3, 8, 9 or 11. Many calls are wrapped in sticky, which hands
 * the body to ReportStrategy rather than running it directly, and the center also tracks the
 * launch URI of the main activity.
 */
package com.galnotra.sdk.base.report;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Pair;

import com.galnotra.sdk.LilithSDK;
import com.galnotra.sdk.base.ComponentCenter;
import com.galnotra.sdk.base.SDKRuntime;
import com.galnotra.sdk.base.model.ConfigParmsInfo;
import com.galnotra.sdk.base.model.RoleInfo;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.common.util.AppUtils;
import com.galnotra.sdk.common.util.LLog;
import com.galnotra.sdk.common.util.ReportUtil;

import java.util.HashMap;
import java.util.Map;

public class ReporterCenter extends ComponentCenter<BaseReporter> {
    private static final String TAG = "ReporterCenter";

    /**
     * Maps type id to reporter class. It is static, so registrations are shared by every center
     * instance, and a second put for the same id replaces the first.
     */
    private static final Map<Integer, Class<? extends BaseReporter>> sReporterMap = new HashMap<>();

    /**
     * Resolves a class by name and registers it; empty names are ignored. On a cloud game, id 2
     * always loads the cloudgame AdjustReporter instead of the given name. A class that cannot be
     * loaded is logged and left out, so that type later has no reporter.
     */
    private static void addReporterClass(int reporterType, String reporterName) {
        if (TextUtils.isEmpty(reporterName)) {
            return;
        }
        try {
            if (SDKRuntime.getInstance().isCloudGame() && reporterType == 2) {
                LLog.d(TAG,"addReporterClass: use cloudgame");
                addReporterClass(reporterType,
                        (Class<? extends BaseReporter>) Class.forName("com.galnotra.sdk.base.report.adjust.cloudgame.AdjustReporter"));
                return;
            }
            // The cast is unchecked, so a loaded class that is not a BaseReporter is still stored;
            // createReporter's cast then fails inside its catch and yields null.
            Class<? extends BaseReporter> clazz = (Class<? extends BaseReporter>) Class.forName(reporterName);
            addReporterClass(reporterType, clazz);
        } catch (Exception ex) {
            LLog.w("TAG", "addReporterClass fail: " + reporterName);
        }
    }

    private static void addReporterClass(int reporterType, Class<? extends BaseReporter> clazz) {
        if (clazz != null) {
            sReporterMap.put(reporterType, clazz);
        }
    }


    /**
     * Null when the id was never registered or its class failed to load.
     */
    public static final Class<? extends BaseReporter> getReporterClass(int reportType) {
        return sReporterMap.get(reportType);
    }


    /**
     * Decides from config whether a type should be used. It returns false if the application or
     * config is missing and true for 8 and 9 unconditionally. The other types return true only
     * when their required ids or tokens are non-empty and the matching enable flag is set. Unknown
     * ids, including 1, return false.
     */
    public static boolean isReporterValid(int reportType) {
        Application application = LilithSDK.getInstance().getApplication();
        ConfigParmsInfo configParmsInfo = SDKRuntime.getInstance().getConfigParmsInfo();
        if (null == application || null == configParmsInfo) {
            LLog.e(TAG,"=== configParmsInfo is null");
            return false;
        }
        switch (reportType) {
            case 8:
            case 9:
                return true;
            case 2:
                if (checkParmaIsNull(configParmsInfo.getAdjustAppToken()) && configParmsInfo.isAdjustReport()) {
                    return true;
                }
                return false;
            case 4:
                return configParmsInfo.isFireBaseReport();
            case 5:
                // Type 5 additionally needs API level ICE_CREAM_SANDWICH_MR1 or higher.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1
                        && (checkParmaIsNull(configParmsInfo.getFacebookAppId()) && configParmsInfo.isFacebookReport())) {
                    return true;
                }
                return false;
            case 3:
                if (checkParmaIsNull(configParmsInfo.getAppFlyerToken()) && configParmsInfo.isAppsFlyerReport()) {
                    return true;
                }
                return false;
            case 6:
                if (checkParmaIsNull(configParmsInfo.getToutiaoAppId()) && configParmsInfo.isTouTiaoReport()) {
                    return true;
                }
                return false;
            case 7:
                if (checkParmaIsNull(configParmsInfo.getGdtAppKey()) && checkParmaIsNull(configParmsInfo.getGdtAppId())
                        && configParmsInfo.isGDTReport()) {
                    return true;
                }
                return false;
            case 10:
                if (checkParmaIsNull(configParmsInfo.getKuaishouAppId()) && checkParmaIsNull(configParmsInfo.getKuaishouAppName())
                        && configParmsInfo.isKuaishouReport()) {
                    return true;
                }
                return false;
            case 11:
                // Type 11 depends on a value read from the app config by key rather than from
                // ConfigParmsInfo; a missing or empty value disables it before the enable flag is
                // checked.
                String appKey = AppUtils.getConfigValue(application, "lilith_sdk_baidu_app_secret_key", String.class, null);
                if (TextUtils.isEmpty(appKey)) {
                    return false;
                }
                String baiduAppSecretKey = AppUtils.getConfigValue(application, "lilith_sdk_baidu_app_secret_key", String.class, null);
                if (TextUtils.isEmpty(baiduAppSecretKey)) {
                    return false;
                }
                if (configParmsInfo.isBaiduReport()) {
                    return true;
                } else {
                    return false;
                }
            default:
                return false;
        }
    }

    /**
     * Data URI of the intent that started or last re-launched the main activity; null when that
     * intent had none.
     */
    private Uri mLaunchUri = null;

    public final Uri getLaunchUri() {
        return mLaunchUri;
    }

    /**
     * Observers are notified with the array {14, uri string} only for a non-null URI; clearing to
     * null sends nothing.
     */
    public final void setLaunchUri(Uri uri) {
        mLaunchUri = uri;
        if (uri != null) {
            LilithSDK.getInstance().notifySDKObservers(new Object[]{14, uri.toString()});
        }
    }

    /**
     * Registers every known reporter class. Until this runs the map is empty, and createComponent
     * returns null for every id.
     */
    @Override
    public void onCreate() {
        addReporterClass(8, "com.galnotra.sdk.base.report.ali.AliTrackInteriorReporter");
        addReporterClass(9, "com.galnotra.sdk.base.report.ali.AliCpReporter");
        addReporterClass(2, "com.galnotra.sdk.base.report.adjust.AdjustReporter");
        addReporterClass(4, "com.galnotra.sdk.base.report.firebase.FirebaseReporter");
        addReporterClass(5, "com.galnotra.sdk.base.report.facebook.FacebookReporter");
        addReporterClass(3, "com.galnotra.sdk.base.report.appsflyer.AppsFlyerReporter");
        addReporterClass(6, "com.galnotra.sdk.base.report.toutiao.ToutiaoReporter");
        addReporterClass(7, "com.galnotra.sdk.base.report.gdt.GDTReport");
        addReporterClass(10, "com.galnotra.sdk.base.report.kuaishou.KuaishouReporter");
        addReporterClass(11, "com.galnotra.sdk.base.report.baidu.BaiduReporter");
    }

    public void initReporters() {
        ReportStrategy.INSTANCE.initReportersWithTimeout();
    }


    /**
     * Any exception from the runtime is logged and turned into null, so callers must handle a null
     * config.
     */
    public ConfigParmsInfo getConfigParamsInfo() {
        try {

            return SDKRuntime.getInstance().getConfigParmsInfo();
        } catch (Exception e) {
            LLog.e(TAG,"getConfigParamsInfo fail " + e);
        }
        return null;
    }

    /**
     * Records the launch URI from the activity's intent before forwarding, so it is already stored
     * when reporters are notified.
     */
    public void onMainActivityCreated(Activity activity) {
        if (activity != null) {
            setLaunchUri(activity.getIntent().getData());
        } else {
            setLaunchUri(null);
        }
        // Covers every id from 1 to 11; ids without a reporter are skipped by the null check.
        for (int i = 1; i < 12; i++) {
            BaseReporter reporter = getComponent(i);
            if (reporter != null) {
                reporter.onMainActivityCreated(activity);
            }
        }
    }

    /**
     * Same order as onMainActivityCreated: a null intent clears the stored URI, then every present
     * reporter gets the new intent.
     */
    public void onMainActivityNewIntent(Activity activity, Intent intent) {
        if (intent != null) {
            setLaunchUri(intent.getData());
        } else {
            setLaunchUri(null);
        }
        for (int i = 1; i < 12; i++) {
            BaseReporter reporter = getComponent(i);
            if (reporter != null) {
                reporter.onMainActivityNewIntent(activity, intent);
            }
        }
    }


    /**
     * Broadcasts a named event. Inside the sticky body an empty name stops everything, and ids 8
     * and 9 are skipped. For each other id, ReportUtil.getRealName maps the name to a (token,
     * name) pair for that id, and that pair replaces the caller's names. If the config is null at
     * any step, the loop ends and later ids get nothing.
     */
    public void report(final String name, final String realName, final String... valuesArray) {
        sticky(() -> {
            if (TextUtils.isEmpty(name)) {
                LLog.re(TAG,"=== report name is null cant report ===");
                return;
            }
            for (int i = 1; i < 12; i++) {
                if (i == 8 || i == 9) {
                } else {
                    ConfigParmsInfo mInfo=getConfigParamsInfo();
                    if (mInfo == null) {
                        LLog.e("ReportCenter", "configParmsInfo is null,cant report any");
                        return;
                    }
                    Pair<String, String> pair = ReportUtil.getRealName(getConfigParamsInfo(), name, i);
                    // Ids 2 and 3 need a token, so for them a missing pair or empty first value
                    // skips just that id; other ids are forwarded even with an empty token.
                    if ((pair == null || TextUtils.isEmpty(pair.first)) &&
                            (i == 2 || i == 3)) {
                        LLog.e("ReportCenter", "Event " + name + ", realToken or realName is null,cant report  " + i);
                    } else {
                        reportNoSticky(i, pair.first, pair.second, valuesArray);
                    }
                }
            }
        });
    }

    /**
     * Sends to one reporter with names the caller has already resolved, still through sticky.
     */
    public void report(final int reportType, final String realToken, final String realName,
                       final String... valuesArray) {
        sticky(() -> {
            reportNoSticky(reportType, realToken, realName, valuesArray);
        });
    }

    /**
     * Direct dispatch used inside sticky bodies; the reporter's final vararg report converts the
     * values to event_value keys.
     */
    private void reportNoSticky(final int reportType, final String realToken, final String realName,
            final String... valuesArray) {
        BaseReporter reporter = getComponent(reportType);
        if (reporter != null) {
            reporter.report(realToken, realName, valuesArray);
        }
    }

    /**
     * Unlike the vararg overloads, this runs at once rather than through sticky, and it calls the
     * reporter's two-argument report.
     */
    public void report(int reportType, String name, String realName) {
        BaseReporter reporter = getComponent(reportType);
        if (reporter != null) {
            reporter.report(name, realName);
        }
    }

    /**
     * Login begin and end are forwarded directly, without sticky, to the one reporter of the given
     * type.
     */
    public void reportBeginLogin(int reportType, int loginType, String regionName) {
        BaseReporter reporter = getComponent(reportType);
        if (reporter != null) {
            reporter.reportBeginLogin(loginType, regionName);
        }
    }

    public void reportEndLogin(int reportType, int loginType, String regionName, String remark,
                               boolean isSuccess) {
        BaseReporter reporter = getComponent(reportType);
        if (reporter != null) {
            reporter.reportEndLogin(loginType, regionName, remark, isSuccess);
        }
    }


    /**
     * Revenue variant of the broadcast report with the same rules. An empty name aborts, 8 and 9
     * are skipped, names come from ReportUtil, and ids 2 and 3 without a token are skipped.
     */
    public void reportWithRevenue(final String name, final String realName, final String currencyUnit,
                          final double springRevenue, final String... value) {
        sticky(() -> {
            if (TextUtils.isEmpty(name)) {
                LLog.re(TAG,"=== reportWithRevenue name is null cant report ===");
                return;
            } else {
                LLog.d(TAG,"reportWithRevenue name = " + name);
            }
            for (int i = 1; i < 12; i++) {
                if (i == 8 || i == 9) {
                } else {
                    ConfigParmsInfo mInfo=getConfigParamsInfo();
                    if (mInfo == null) {
                        LLog.e("ReportCenter", "reportJson is null,cant report any");
                        return;
                    }
                    Pair<String, String> pair = ReportUtil.getRealName(getConfigParamsInfo(), name, i);
                    if ((pair == null || TextUtils.isEmpty(pair.first)) &&
                            (i == 2 || i == 3)) {
                        LLog.e("ReportCenter", "Event " + name + ", realToken or realName is null,cant report  " + i);
                    } else {
                        reportWithRevenueNoSticky(i, pair.first, pair.second, currencyUnit, springRevenue, value);
                    }

                }

            }
        });
    }

    /**
     * dev is passed through unchanged as the revenue amount to the single reporter of
     * reporterType.
     */
    public void reportWithRevenue(final int reporterType, final String realToken, final String realName,
                final String currencyUnit, final double dev, final String... valuesArray) {
        sticky(() -> {
            reportWithRevenueNoSticky(reporterType, realToken, realName, currencyUnit, dev, valuesArray);
        });
    }

    private void reportWithRevenueNoSticky(int reporterType, String realToken, String realName,
                                           final String currencyUnit, final double dev, final String... value) {
        final BaseReporter reporter = getComponent(reporterType);
        if (reporter != null) {
            reporter.reportWithRevenue(realToken, realName, currencyUnit, dev, value);

        }
    }

    /**
     * Role info goes only to type 8; no other reporter receives it.
     */
    public void reportWithRoleInfo(RoleInfo info) {
        BaseReporter reporter = getComponent(8);
        if (reporter != null) {
            reporter.reportWithRoleInfo(info);
        }
    }

    /**
     * Resume is broadcast to every present reporter inside sticky; each call goes through
     * doOnResume to that reporter's reportResume hook.
     */
    public void reportResume(final Activity activity) {
        sticky(() -> {
            for (int i = 1; i < 12; i++) {
                BaseReporter reporter = getComponent(i);
                if (reporter != null) {
                    reporter.doOnResume(activity);
                }
            }
        });
    }


    /**
     * Not wrapped in sticky, so each reporter's hook runs immediately on the calling thread.
     */
    public void onCreateOtherInfo(Context context) {
        for (int i = 1; i < 12; i++) {
            BaseReporter reporter = getComponent(i);
            if (reporter != null) {
                reporter.onCreateOtherInfo(context);
            }
        }
    }

    public void reportPause(final Activity activity) {
        sticky(() -> {
            for (int i = 1; i < 12; i++) {
                BaseReporter reporter = getComponent(i);
                if (reporter != null) {
                    reporter.doOnPause(activity);
                }
            }
        });
    }

    /**
     * Looks up the pair mapped for the "activation" event under id 2 and returns its second value.
     * It returns null when there is no pair or the lookup throws.
     */
    public String getAdjustActivationToken() {
        String string = null;
        try {
            Pair<String, String> pair = ReportUtil.getRealName(getConfigParamsInfo(), "activation", 2);
            string = pair != null ? pair.second : null;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return string;
    }

    /**
     * Only reporter 11 receives permission results; exceptions are printed and swallowed.
     */
    public void reportRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        try {
            BaseReporter reporter = getComponent(11);
            if (reporter != null) {
                reporter.reportRequestPermissionsResult(requestCode, permissions, grantResults);
                LLog.d(TAG,"reportRequestPermissionsResult");

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Broadcast to every present reporter, not just id 8; the base hook does nothing, so only
     * overriding reporters act on it.
     */
    public void initALiTrack(Context context) {
        for (int i = 1; i < 12; i++) {
            BaseReporter reporter = getComponent(i);
            if (reporter != null) {
                reporter.initALiTrack(context);
            }
        }
    }

    /**
     * Runs the onCreate-time init of reporter 11 only; failures are printed and ignored.
     */
    public void initBaidu(Context context) {
        try {
            BaseReporter reporter = getComponent(11);
            if (reporter != null) {
                reporter.initBaiduForOnCreate(context);
                LLog.d(TAG,"baidu init");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Register and login events go to every present reporter inside sticky; ids 8 and 9 are
     * included here, unlike in the named-event broadcasts.
     */
    public void reportRegister(final User user) {
        sticky(() -> {
            for (int i = 1; i < 12; i++) {
                BaseReporter reporter = getComponent(i);
                LLog.d("reportCenter","report->"+reporter);
                if (reporter != null) {
                    LLog.d("reportCenter","report->" + reporter.getClass().getSimpleName() + " go report register");

                    reporter.reportRegister(user);
                }
            }
        });
    }

    public void reportLogin(final User user) {
        sticky(() -> {
            for (int i = 1; i < 12; i++) {
                BaseReporter reporter = getComponent(i);
                if (reporter != null) {
                    reporter.reportLogin(user);
                }
            }
        });
    }


    /**
     * Debug logs go only to reporter 9, through sticky.
     */
    public void reportGameDebugLog(String debugID, String log, int code) {
        sticky(() -> {
            BaseReporter reporter = getComponent(9);
            if (reporter != null) {
                reporter.reportGameDebugLog(debugID, log, code);
            }
        });
    }

    /**
     * Hands the body to ReportStrategy.INSTANCE.send, which decides when it runs. An exception
     * thrown by send is printed and dropped, so the public report methods never throw from it.
     */
    private void sticky(ReportFunction function) {
        try {
            ReportStrategy.INSTANCE.send(function);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Builds a fresh reporter from the class registered for the id, or returns null if none is
     * registered.
     */
    @Override
    protected BaseReporter createComponent(int componentID) {
        return createReporter(sReporterMap.get(componentID));
    }

    /**
     * Needs a public no-argument constructor; an instantiation or cast failure prints the stack
     * trace and returns null.
     */
    private static BaseReporter createReporter(Class<? extends BaseReporter> cls) {
        if (cls == null) {
            return null;
        }
        try {
            Object obj = cls.newInstance();
            return (BaseReporter) obj;
        } catch (final Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns true when the string is non-empty, so isReporterValid reads it as "value present".
     */
    private static boolean checkParmaIsNull(String str) {
        if (!TextUtils.isEmpty(str)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Init and start for reporter 3 are separate calls: initAF takes the application context and
     * startAF the activity. Both swallow exceptions.
     */
    public void initAppsFlyer(Context applicationContext) {
        try {
            BaseReporter reporter = getComponent(3);
            if (reporter != null) {
                reporter.initAF(applicationContext);
                LLog.d(TAG,"af init");
            }
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    public void startAppsFlyer(Activity activity) {
        LLog.d(TAG,"initAppFlyerOnMainActCreate");
        try {

            BaseReporter reporter = getComponent(3);
            if (reporter != null) {
                reporter.startAF(activity);
                LLog.d("afReport","init afReport");
            }
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    /**
     * Returns an empty string when reporter 8 is absent, matching the base default.
     */
    public String getAliLogSessionId() {
        BaseReporter reporter = getComponent(8);
        if (reporter != null) {
            return reporter.getAliLogSessionId();
        }
        return "";
    }

    /**
     * The third-party ad id and the Android ID are forwarded only to reporter 8.
     */
    public void setThirdAdid(String thirdAdid) {
        BaseReporter reporter = getComponent(8);
        if (reporter != null) {
            reporter.setThirdAdid(thirdAdid);
        }
    }

    public void setAndroidID(String androidID) {
        BaseReporter reporter = getComponent(8);
        if (reporter != null) {
            reporter.setAndroidID(androidID);
        }
    }
}
