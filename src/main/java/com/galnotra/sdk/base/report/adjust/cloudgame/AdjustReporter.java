/*
 * Forwards reporting calls from a cloud-game session to the cloud game proxy as flat string maps
 * instead of calling the Adjust SDK on the device. The "type" key marks each message as "report",
 * "report_pay", "resume" or "pause". Each method fetches the proxy from SDKRuntime at call time
 * and silently drops the message when it is null.
 */
package com.galnotra.sdk.base.report.adjust.cloudgame;

import android.app.Activity;
import android.text.TextUtils;

import com.galnotra.sdk.base.SDKRuntime;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.base.report.BaseReporter;
import com.galnotra.sdk.base.strategy.cloudgame.CloudGameProxy;
import com.galnotra.sdk.common.util.LLog;

import java.util.HashMap;
import java.util.Map;

public class AdjustReporter extends BaseReporter
{
    private static final String TAG = "AdjustCloudGame";

    /**
     * Left empty, so no Adjust SDK or device parameters are set up on this path.
     */
    @Override public void onCreate()
    {

    }

    @Override public void report(String eventName,
                                 String token,
                                 Map<String, String> params)
    {
        if (!TextUtils.isEmpty(eventName) && !TextUtils.isEmpty(token))
        {
            LLog.reportTraceLog(TAG, "name-" + eventName + ",token-" + token);
            // Copies the caller's map so it is never modified. The reserved keys written next
            // overwrite any caller entries with the same names.
            Map<String, String> map = params == null ? new HashMap<>() : new HashMap<>(params);
            map.put("type", "report");
            map.put("event_name", eventName);
            map.put("event_token", token);
            CloudGameProxy cloudGameProxy = SDKRuntime.getInstance().getNLCloudGameProxy();
            if (cloudGameProxy != null)
            {
                cloudGameProxy.sendCustomData(map);
            }
        }
    }

    @Override public void reportResume(Activity activity)
    {
        Map<String, String> map = new HashMap<>();
        map.put("type", "resume");
        CloudGameProxy cloudGameProxy = SDKRuntime.getInstance().getNLCloudGameProxy();
        if (cloudGameProxy != null)
        {
            cloudGameProxy.sendCustomData(map);
        }
    }

    @Override protected void reportPause(Activity activity)
    {
        Map<String, String> map = new HashMap<>();
        map.put("type", "pause");
        CloudGameProxy cloudGameProxy = SDKRuntime.getInstance().getNLCloudGameProxy();
        if (cloudGameProxy != null)
        {
            cloudGameProxy.sendCustomData(map);
        }
    }

    @Override public void reportWithRevenue(String eventName,
                                            String token,
                                            String currencyType,
                                            double revenue,
                                            Map<String, String> params)
    {
        if (!TextUtils.isEmpty(eventName) && !TextUtils.isEmpty(token))
        {
            LLog.reportTraceLog(TAG, "name-" + eventName + "，revenue = " + revenue);
            Map<String, String> map = params == null ? new HashMap<>() : new HashMap<>(params);
            map.put("type", "report_pay");
            map.put("event_name", eventName);
            map.put("event_token", token);
            // String.valueOf gives the double's default text, so 9.99 becomes "9.99" and 5.0
            // becomes "5.0". The currency is stored as given, including null.
            map.put("revenue", String.valueOf(revenue));
            map.put("currency", currencyType);
            CloudGameProxy cloudGameProxy = SDKRuntime.getInstance().getNLCloudGameProxy();
            if (cloudGameProxy != null)
            {
                cloudGameProxy.sendCustomData(map);
            }
        }
    }

    @Override public void reportRegister(User user)
    {
        // The activation token is looked up on each call instead of being cached, unlike the
        // on-device reporter.
        String token = SDKRuntime.getInstance().getReporterCenter().getAdjustActivationToken();
        LLog.d(TAG, "registerToken-" + token);
        if (TextUtils.isEmpty(token))
        {
            LLog.d(TAG, "mRegisterToken is null");
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put("type", "report");
        // The event is sent under the name "activation". A null user is still reported, just
        // without event_value1.
        map.put("event_name", "activation");
        map.put("event_token", token);
        if (user != null)
        {
            map.put("event_value1", String.valueOf(user.getAppUid()));
        }
        CloudGameProxy cloudGameProxy = SDKRuntime.getInstance().getNLCloudGameProxy();
        if (cloudGameProxy != null)
        {
            cloudGameProxy.sendCustomData(map);
        }
    }
}
