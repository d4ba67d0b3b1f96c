/*
 * Sets up a separate SLS LogProducerClient for cloud-diagnosis records, using the diagnose config
 * held by AliLogerLocalParmsCenter. The init method must run before uploadInteriorLog, which fills
 * rule fields into a record and adds it straight to that client. The client's callback reports
 * success to the caller, and for certain failure codes it restarts the SDK token refresh via
 * LogSdkInitializer.start, limited by retryCount.
 */
package com.galnotra.sdk.logalihelper;

import android.content.Context;
import android.text.TextUtils;

import com.aliyun.sls.android.producer.Log;
import com.aliyun.sls.android.producer.LogProducerCallback;
import com.aliyun.sls.android.producer.LogProducerClient;
import com.aliyun.sls.android.producer.LogProducerConfig;
import com.aliyun.sls.android.producer.LogProducerException;
import com.aliyun.sls.android.producer.LogProducerResult;
import com.galnotra.sdk.logalihelper.base.AliLogerInteriorCallBack;
import com.galnotra.sdk.logalihelper.loggercenter.AliLogerLocalParmsCenter;

/**
 * @description 云诊断上报类
 *
 */
public class AliLogerDiagnoseManager {
    private static volatile AliLogerDiagnoseManager instance;
    private int attemptCount = 0;
    /**
     * This counts restarts requested from this class, on both the callback path and the
     * missing-config path; the shown code never resets it.
     */
    private int retryCount = 0;
    private LogProducerClient client;
    private LogProducerConfig producerConfig;

    /**
     * @return AliLogerDiagnoseManager
     * @description 创建AliLogerDiagnoseManager 实例
     */
    public static AliLogerDiagnoseManager getInstance() {
        if (instance == null) {
            synchronized (AliLogerDiagnoseManager.class) {
                if (instance == null) {
                    instance = new AliLogerDiagnoseManager();
                }
            }
        }
        return instance;
    }

    /**
     * @throws LogProducerException
     * @description 初始化云诊断
     */
    public void AliLogerDiagnoseManagerInit(Context context, AliLogerInteriorCallBack callback) throws LogProducerException {
        // When no diagnose config exists, no client is created; instead a token refresh is started
        // and failure is reported.
        producerConfig = AliLogerLocalParmsCenter.getInstance().getDiagnoseConfigGlobal();

        if (null != producerConfig) {
            client = new LogProducerClient(producerConfig, new LogProducerCallback() {
                @Override
                public void onCall(int resultCode, String reqId, String errorMessage, int logBytes, int compressedBytes) {
                    System.out.printf("===== 6 oncall %s %s %s logBytes:%s compressedBytes:%s %n",
                            LogProducerResult.fromInt(resultCode), reqId, errorMessage, logBytes, compressedBytes);
                    // onSuccess fires for every send that the producer reports as OK.
                    if (LogProducerResult.fromInt(resultCode).isLogProducerResultOk()) {
                        if (null != callback) {
                            callback.onSuccess();
                        }
                    } else {
                        // Only result codes 6 and 11 trigger a restart, and other failures reach
                        // no callback. Starting from zero, the counter check allows restarts at 0
                        // and 1 and returns at 2, so this path restarts at most twice.
                        if (resultCode == 6 || resultCode == 11) {
                            if (retryCount > 1) {
                                return;
                            }
                            retryCount++;
                            LogSdkInitializer.getInstance().start(context);
                            if (null != callback) {
                                callback.onFailure();
                            }
                        }
                    }
                }
            });
        } else {
            retryCount++;
            LogSdkInitializer.getInstance().start(context);
            if (null != callback) {
                callback.onFailure();
            }
        }
    }

    /**
     * @description 上报日志
     */

    public void uploadInteriorLog(String ruleId, String ruleKey, String ruleValue) {
        if (TextUtils.isEmpty(ruleId)) {
            System.out.println("=== eventName is null ===");
            return;
        }
        try {
            Log log = ExtraParamsProvider.getInstance().createLog();
            // A null or empty ruleValue or ruleKey becomes an empty string; ruleKey is stored as
            // rule_id, and ruleId becomes the event name.
            log.putContent("custom_content", TextUtils.isEmpty(ruleValue) ? "" : ruleValue);
            log.putContent("rule_id", TextUtils.isEmpty(ruleKey) ? "" : ruleKey);
            log.putContent("event_name", LogUtils2.formatEventName(ruleId));
            log.putContent("event_time", LogUtils2.getEventTime());
            // If init never created a client, the exception thrown here is caught and printed, and
            // nothing is sent.
            client.addLog(log);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
