/*
 * Applies one shared set of producer settings to each log config passed in. On its first call,
 * commonConfig copies the extra parameters from ExtraParamsProvider into extraTags.
 * applyCommonConfig then stamps the topic, those tags, the batching limits and on-disk persistence
 * onto the given config and returns the same object. The lazily created single instance also holds
 * the debug switch and a lazily generated session id, so every caller shares the same tags, flag
 * and id.
 */
package com.galnotra.sdk.logalihelper.helper;

import android.content.Context;
import android.text.TextUtils;

import com.aliyun.sls.android.producer.LogProducerConfig;
import com.galnotra.sdk.logalihelper.ExtraParamsProvider;
import com.galnotra.sdk.logalihelper.LogUtils2;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class LogConfigSettingHelper {

    public static LogConfigSettingHelper instance;

    /**
     * 日志开关
     */
    public boolean debug = false;

    /**
     * 扩展参数
     */
    public Map<String, String> extraTags;

    /**
     * LOG TOPIC
     */
    public String logTopic;

    public static final int MODE_EXPEDITED = 1;

    public static final int MODE_NORMAL = 0;

    /**
     * Double-checked lazy creation, so every caller gets the same object and therefore the same
     * tags, debug flag and session id.
     */
    public static LogConfigSettingHelper getInstance() {
        if (instance == null) {
            synchronized (LogConfigSettingHelper.class) {
                if (instance == null) {
                    instance = new LogConfigSettingHelper();
                }
            }
        }
        return instance;
    }

    public LogProducerConfig commonConfig(
            Context context,
            LogProducerConfig config,
            String cacheFileName
    ) {
        // Extra tags are fetched only on the first call and reused for every later config, so
        // provider parameters that change afterwards are not picked up.
        if (this.extraTags == null) {
            this.extraTags = new HashMap<>();
            Map<String, String> extraParams = ExtraParamsProvider.getInstance().getExtraParams(context);
            this.extraTags.putAll(extraParams);
        }
        // The topic passed is always "common", whichever config this is; only the cache file name
        // differs between callers.
        LogProducerConfig logConfig = applyCommonConfig(
                context,
                config,
                "common",
                cacheFileName
        );
        return logConfig;
    }

    public boolean isDebug() {
        return debug;
    }

    /**
     * The id starts empty, so the first call builds it from LogUtils2's prefix plus the current
     * time in milliseconds, and every later call returns that same value.
     */
    public String getLogSessionId() {
        if (TextUtils.isEmpty(logSessionId)) {
            logSessionId = LogUtils2.getSessionPrefix() + System.currentTimeMillis();
        }
        return logSessionId;
    }

    /**
     * 日志开关设置
     */
    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    // 会话id
    public String logSessionId = "";


    private LogProducerConfig applyCommonConfig(
            Context context,
            LogProducerConfig config,
            String logTag,
            String cacheFileName
    ) {
        config.setTopic(logTag);
        // Null tag values are sent as empty strings. An exception stops the copying of the
        // remaining tags, but the settings below are still applied.
        if (this.extraTags != null) {
            try {
                for (Map.Entry<String, String> tag : this.extraTags.entrySet()) {
                    config.addTag(
                            tag.getKey().toString(),
                            tag.getValue() == null ? "" : tag.getValue().toString()
                    );
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Connect and send timeouts are 30 seconds. One batch is capped at 1 MiB or 1024 logs with
        // a 3000 ms packet timeout, memory buffering at 64 MiB, and a single send thread.
        config.setConnectTimeoutSec(30);
        /*发送消息的超时时间*/
        config.setSendTimeoutSec(30);
        /*单个日志包的最大值*/
        config.setPacketLogBytes(1024 * 1024);
        /*最多包含1024条日志*/
        config.setPacketLogCount(1024);
        /*间隔多久发送一次*/
        config.setPacketTimeout(3000);
        /*最大64MB*/
        config.setMaxBufferLimit(64 * 1024 * 1024);
        /*使用几个线程进行日志发送*/
        config.setSendThreadCount(1);

        config.setPersistent(1);
        // The cache file sits in the app's external files directory; for example "e_cache" gives
        // <dir>/e_cache.dat, so each caller needs its own name to keep its files apart.
        String dataDir = context.getExternalFilesDir(null) + File.separator + cacheFileName + ".dat";
        config.setPersistentFilePath(
                dataDir
        );
        config.setPersistentForceFlush(0);
        // The defaults are 10 files, 1 MB per file and 65536 logs. File size is given in megabytes
        // and converted to bytes below (1 becomes 1,048,576), and the printed total is size times
        // count, 10M with the defaults.
        int maxFileCount = LogUtils2.getIntConfig(context, "lilith_sdk_sls_persistent_max_file_count", 10);
        int maxFileSize = LogUtils2.getIntConfig(context, "lilith_sdk_sls_persistent_max_file_size", 1);
        int maxLogCount = LogUtils2.getIntConfig(context, "lilith_sdk_sls_persistent_max_log_count", 65536);
        System.out.println(" === maxFileCont === " + maxFileCount
                + " === maxFileSize === " + maxFileSize + " === maxLogCount === " + maxLogCount + " === " + (maxFileSize * maxFileCount) + "M");

        config.setPersistentMaxFileCount(maxFileCount);
        config.setPersistentMaxFileSize(1024 * 1024 * maxFileSize);
        config.setPersistentMaxLogCount(maxLogCount);

        /*不丢弃过期日志*/
        config.setDropDelayLog(0);
        /*不丢弃鉴权失败日志*/
        config.setDropUnauthorizedLog(0);
        return config;
    }
}
