/*
 * Turns game-side (CP) calls into SLS Log records and queues them with AliLogerLocalParmsCenter.
 * Events and key/value reports go to the expedited CP queue, and game log lines go to the game log
 * queue. Each record starts from ExtraParamsProvider.createLog with a formatted name and event
 * time, and the list and game-log paths also stamp a seq_id. Exceptions while building or queuing
 * are printed and swallowed.
 */
package com.galnotra.sdk.logalihelper;

import android.text.TextUtils;

import com.aliyun.sls.android.producer.Log;
import com.galnotra.sdk.logalihelper.loggercenter.AliLogerLocalParmsCenter;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * CP 上报类
 *
 */
public class AliLogerCPManager {

    /**
     * @description 单例实例对象
     */
    private static volatile AliLogerCPManager instance;

    /**
     * @description 上报游戏cp信息，content 为空且有参数表时以参数表作为自定义内容
     */
    private void uploadCpLog(String eventName, String content, HashMap<String, String> stringStringHashMap) {
        if (TextUtils.isEmpty(eventName)) {
            System.out.println("=== eventName is null ===");
            return;
        }

        try {
            Log log = ExtraParamsProvider.getInstance().createLog();

            log.putContent("event_name", LogUtils2.formatEventName(eventName));
            log.putContent("event_time", LogUtils2.getEventTime());

            // The map is used only when content is empty. cpReportLog(name, map) passes null
            // content, so the map is used; cpReportLog(name, content) passes a null map, so
            // content is used even when empty.
            if ((null != stringStringHashMap) && TextUtils.isEmpty(content)) {
                String customContent = LogUtils2.formatCustomContent(LogUtils2.mapToJson(stringStringHashMap));
                log.putContent("custom_content", customContent);
            } else {
                log.putContent("custom_content", LogUtils2.formatCustomContent(content));
            }
            AliLogerLocalParmsCenter.getInstance().upLoadCPExpeditedLogInfo(log);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * @return instance
     * @description 获取实例
     */
    public static AliLogerCPManager getInstance() {
        if (null == instance) {
            synchronized (AliLogerCPManager.class) {
                if (null == instance) {
                    instance = new AliLogerCPManager();
                }
            }
        }
        return instance;
    }

    /**
     * @description 上报多参数信息，最多取前5个
     */
    public void cpReportEvents(String eventName, List<String> values) {
        if (TextUtils.isEmpty(eventName)) {
            System.out.println("=== eventName is null ===");
            return;
        }

        try {
            Log log = ExtraParamsProvider.getInstance().createLog();

            HashMap<String, String> stringStringHashMap = new HashMap<>();
            log.putContent("event_name", LogUtils2.formatEventName(eventName));
            log.putContent("event_time", LogUtils2.getEventTime());
            log.putContent("seq_id", LogUtils2.getSeqId());
            // A null or empty list still uploads the record, just without custom_content.
            if (!((values == null) || values.isEmpty())) {
                int listSize = values.size();
                // At most five values are taken, in order, as info1 to info5: [a,b,c,d,e,f,g]
                // gives info1=a through info5=e and drops f and g, while [a,b] gives only info1
                // and info2.
                for (int i = 0, count = 5; i < count && listSize > i; i++) {
                    stringStringHashMap.put(String.format(Locale.US, "info%d", i + 1), values.get(i));
                }
                String customContent = LogUtils2.formatCustomContent(LogUtils2.mapToJson(stringStringHashMap));
                log.putContent("custom_content", customContent);
            }
            AliLogerLocalParmsCenter.getInstance().upLoadCPExpeditedLogInfo(log);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * @description 上报cp信息
     */
    public void cpReportLog(String eventName, String content) {
        uploadCpLog(eventName, content, null);
    }

    /**
     * @description 上报cp 游戏日志
     */
    public void gameCpReportLog(String eventName, String logMessage, int logLevel) {
        System.out.println("===gameCpReportLog eventName ===" + eventName);
        if (TextUtils.isEmpty(eventName)) {
            System.out.println("=== eventName is null ===");
            return;
        }

        try {
            Log cpLog = ExtraParamsProvider.getInstance().createLog();
            // Here the formatted name goes into log_tag instead of event_name.
            cpLog.putContent("log_tag", LogUtils2.formatEventName(eventName));
            cpLog.putContent("event_time", LogUtils2.getEventTime());
            cpLog.putContent("seq_id", LogUtils2.getSeqId());

            cpLog.putContent("log_message", logMessage);
            // The level is stored as a decimal string, e.g. 2 becomes "2".
            cpLog.putContent("log_level", logLevel + "");

            AliLogerLocalParmsCenter.getInstance().upLoadGameLogInfo(cpLog);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * @description 上报cp信息，参数表作为自定义内容
     */
    public void cpReportLog(String eventName, HashMap<String, String> stringStringHashMap) {
        uploadCpLog(eventName, null, stringStringHashMap);
    }
}
