/*
 * Defines the base type for one analytics reporter. Every reporting, login, lifecycle and init
 * hook is a no-op unless a subclass overrides it, so a reporter implements only what its service
 * needs. The vararg overloads of report and reportWithRevenue are final: they turn positional
 * values into a key map through createParameterMapFromArray, then call the overridable Map
 * overloads. doOnResume and doOnPause are likewise final entry points that forward to the
 * protected reportResume and reportPause hooks. Each reporter can hold a back reference to its
 * ReporterCenter.
 */
package com.galnotra.sdk.base.report;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.galnotra.sdk.base.LifeCycleInterface;
import com.galnotra.sdk.base.model.RoleInfo;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.base.service.SDKRemoteCallback;

import java.util.LinkedHashMap;
import java.util.Map;

public abstract class BaseReporter implements LifeCycleInterface {

    protected static final String PURCHASE = "Purchase";
    protected static final String KEY0 = "new_event_name";
    protected static final String KEY1 = "event_value1";
    protected static final String KEY2 = "event_value2";
    protected static final String KEY3 = "event_value3";
    protected static final String KEY4 = "event_value4";
    protected static final String KEY5 = "event_value5";

    /**
     * Owning center, null until setOwner is called; subclasses read it through getCenter.
     */
    private ReporterCenter mCenter;

    public final void setOwner(final ReporterCenter center) {
        mCenter = center;
    }

    protected final ReporterCenter getCenter() {
        return mCenter;
    }

    /**
     * Builds an insertion-ordered map from positional values: indexes 0 to 4 map to event_value1
     * to event_value5. Empty or null entries are skipped without shifting later ones, and anything
     * past the fifth value is dropped. For example {"a", "", "c"} gives {event_value1=a,
     * event_value3=c}. A null or empty array gives an empty map, never null.
     */
    protected Map<String, String> createParameterMapFromArray(String[] stringArray) {
        Map<String, String> parameterMap = new LinkedHashMap<>();
        if (stringArray != null && stringArray.length > 0) {

            for (int i = 0; i < stringArray.length; i++) {
                String v = stringArray[i];
                switch (i) {
                    case 0:
                        if (!TextUtils.isEmpty(v)) {
                            parameterMap.put(KEY1, v);
                        }
                        break;
                    case 1:
                        if (!TextUtils.isEmpty(v)) {
                            parameterMap.put(KEY2, v);
                        }
                        break;
                    case 2:
                        if (!TextUtils.isEmpty(v)) {
                            parameterMap.put(KEY3, v);

                        }
                        break;
                    case 3:
                        if (!TextUtils.isEmpty(v)) {
                            parameterMap.put(KEY4, v);
                        }
                        break;
                    // Index 4 has no break, so after storing the fifth value it falls into default
                    // and returns; any index from 5 upward also returns at once.
                    case 4:
                        if (!TextUtils.isEmpty(v)) {
                            parameterMap.put(KEY5, v);
                        }
                    default:
                        return parameterMap;

                }
            }
        }
        return parameterMap;
    }

    /**
     * Two-argument form with no values; it is separate from the vararg overload, which never calls
     * it.
     */
    public void report(String eventName, String realName) {
    }

    /**
     * Entry point for positional values; subclasses override the Map overload, which receives the
     * converted values.
     */
    public final void report(String eventName, String realName, String... valuesArray) {
        report(eventName, realName, createParameterMapFromArray(valuesArray));
    }

    /**
     * Default does nothing, so an event sent to a reporter that does not override this is silently
     * dropped.
     */
    public void report(String eventName, String realName, Map<String, String> valueMap) {
    }

    public void reportBeginLogin(int loginType, String regionName) {
    }

    public void reportEndLogin(int loginType, String regionName, String remark,
                               boolean isSuccess) {
    }

    /**
     * Same conversion as the vararg report, then hands the map to the overridable revenue
     * overload.
     */
    public final void reportWithRevenue(String event, String realName, String currencyUnit,
                                        double springRevenue, final String... value) {
        reportWithRevenue(event, realName, currencyUnit, springRevenue,
                createParameterMapFromArray(value));
    }

    public void reportWithRevenue(String event, String realName, String currencyUnit,
                                  double springRevenue, Map<String, String> value) {
    }

    public void reportRegister(User user) {
    }

    public void reportLogin(User user) {
    }

    public void reportWithRoleInfo(RoleInfo info) {
    }

    /**
     * Final so the center's resume call always reaches reportResume, the hook subclasses override.
     */
    public final void doOnResume(Activity activity) {
        reportResume(activity);
    }

    protected void reportResume(Activity activity) {

    }

    @Override
    public void onCreate() {

    }

    @Override
    public void onDestroy() {

    }

    protected void onMainActivityCreated(Activity activity) {

    }

    protected void onMainActivityNewIntent(Activity activity, Intent intent) {

    }

    /**
     * Final for the same reason as doOnResume; reportPause is the hook to override.
     */
    public final void doOnPause(Activity activity) {
        reportPause(activity);
    }

    protected void reportPause(Activity activity) {

    }

    protected void getFireBaseId(SDKRemoteCallback callback) {
    }

    /**
     * Default returns an empty string, which ReporterCenter also returns when no reporter of type
     * 8 exists.
     */
    public String getAliLogSessionId() {
        return "";
    }

    public void reportGameDebugLog(String debugID, String log, int code) {

    }

    protected void initALiTrack(Context context) {

    }

    public void setAndroidID(String androidId) {
    }

    public void setThirdAdid(String thirdAdid) {
    }

    protected void initAF(Context context) {
    }

    protected void startAF(Activity activity) {
    }

    protected void initBaiduForOnCreate(Context context) {

    }

    protected void onCreateOtherInfo(Context context) {
    }

    protected void reportRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }
}
