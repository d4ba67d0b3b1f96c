/*
 * Forwards game-side events, log lines and registrations to AliLogerCPManager, skipping empty
 * input and catching exceptions from the manager calls. onCreate reads a config switch that only
 * reportGameDebugLog checks. The two report overloads and reportRegister ignore that switch, and
 * reportRegister goes through the three-argument report.
 */
package com.galnotra.sdk.base.report.ali;

import android.text.TextUtils;

import com.galnotra.sdk.base.SDKRuntime;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.base.report.BaseReporter;
import com.galnotra.sdk.common.util.LLog;
import com.galnotra.sdk.logalihelper.AliLogerCPManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AliCpReporter extends BaseReporter {

    /**
     * Starts as true so game debug logs pass until onCreate reads lilith_sdk_game_sls_report,
     * which also defaults to true when the key is absent.
     */
    private boolean gameDebugLogSwitch = true;

    @Override
    public void onCreate() {
        gameDebugLogSwitch = SDKRuntime.getInstance().getReadableConfigInfo().getBoolean("lilith_sdk_game_sls_report", true);
        LLog.d("AliCpReporter", "game_sls_log switch = " + gameDebugLogSwitch);
    }

    @Override
    public void report(String eventName, String logInfoJson) {
        // Both strings must be non-empty. Otherwise nothing is sent and an error is logged
        // instead.
        if (!TextUtils.isEmpty(eventName) && !TextUtils.isEmpty(logInfoJson)) {
            try {
                AliLogerCPManager.getInstance().cpReportLog(eventName, logInfoJson);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }
        LLog.e("AliCpReporter", "eventName or logInfoJson is null");
    }

    @Override
    public void report(String eventName, String extra, Map<String, String> parameterMap) {
        if (TextUtils.isEmpty(eventName)) {
            return;
        }
        try {
            // Collects up to five values in the fixed order event_value1 to event_value5 and skips
            // missing keys, so positions shift: a map holding only event_value2 and event_value4
            // yields a two-element list. A null map still sends the event with an empty list, and
            // extra is not used.
            List<String> list =new ArrayList<>();
            if (parameterMap != null) {
                if (parameterMap.containsKey("event_value1")) list.add(parameterMap.get("event_value1"));
                if (parameterMap.containsKey("event_value2")) list.add(parameterMap.get("event_value2"));
                if (parameterMap.containsKey("event_value3")) list.add(parameterMap.get("event_value3"));
                if (parameterMap.containsKey("event_value4")) list.add(parameterMap.get("event_value4"));
                if (parameterMap.containsKey("event_value5")) list.add(parameterMap.get("event_value5"));

            }
            AliLogerCPManager.getInstance().cpReportEvents(eventName,list);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void reportRegister(User user) {
        try {
            // The app uid is the only value, and createParameterMapFromArray decides the keys the
            // three-argument report then looks for. A null user throws inside the try and is only
            // printed.
            Map<String, String> map = createParameterMapFromArray(new String[]{String.valueOf(user.getAppUid())});
            report("NewReg", "",map);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void reportGameDebugLog(String tag, String msg, int level) {
        try {
            // With the switch off every level is dropped, including the levels that would only go
            // to the local log.
            if (!gameDebugLogSwitch) {
                LLog.e("AliCpReporter","game debug log filter");
                return;
            }
            // levels 2..5 go to the CP log, anything else only to the local log
            if (level < 2) {
                LLog.d(tag, msg);
            } else if (level <= 5) {
                AliLogerCPManager.getInstance().gameCpReportLog(tag,msg, level);
            } else {
                LLog.d(tag, msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
