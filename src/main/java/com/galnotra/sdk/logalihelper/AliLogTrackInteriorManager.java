/*
 * Builds SLS Log records for the SDK's own events and errors and hands them to
 * AliLogerLocalParmsCenter through either the normal or the error upload method. Each record
 * starts from ExtraParamsProvider.createLog and gets event fields plus a custom_content string or
 * top-level params. The LogReporter overrides lead to three builders: uploadLogWithCustomContent
 * for JSON payloads, uploadLogWithRootParams for top-level fields and uploadInteriorErrorLog for
 * error messages. reportAppLaunch collects display, CPU, memory and GPU traits into JSON, and
 * reportInstall posts a delayed install event that is marked as reported once it has been handed
 * off.
 */
package com.galnotra.sdk.logalihelper;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.aliyun.sls.android.producer.Log;
import com.galnotra.sdk.base.log.LogReporter;
import com.galnotra.sdk.logalihelper.helper.ParametersHelper;
import com.galnotra.sdk.logalihelper.helper.bean.AppLaunchInfo;
import com.galnotra.sdk.logalihelper.loggercenter.AliLogerLocalParmsCenter;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 日志上报类
 * Also the SDK's LogReporter for the log service.
 */
public class AliLogTrackInteriorManager implements LogReporter {
    private static final String TAG = "InteriorManager";
    private static volatile AliLogTrackInteriorManager instance;

    /**
     * @description 上报错误日志
     */
    private void uploadInteriorErrorLog(String message, String level, String tag, HashMap<String, String> stringStringHashMap) {
        // A null or empty message drops the record entirely, but level and tag may be null and are
        // stored as given.
        if (TextUtils.isEmpty(message)) {
            System.out.println("=== message is null ===");
            return;
        }

        try {
            Log log = ExtraParamsProvider.getInstance().createLog();

            log.putContent("llh_log_message", message);
            log.putContent("llh_log_level", level);
            log.putContent("llh_log_tag", tag);
            if (null != stringStringHashMap) {
                // Each caller key gets the llh_log_param_ prefix, so it lands beside the fixed
                // message, level and tag fields; for example {"code":"42"} becomes
                // llh_log_param_code=42.
                for (Map.Entry<String, String> stringStringEntry : stringStringHashMap.entrySet()) {
                    if (stringStringEntry == null) {
                        System.out.println("=== stringStringEntry is null ===");
                        continue;
                    }
                    log.putContent("llh_log_param_" + stringStringEntry.getKey(), stringStringEntry.getValue());
                }
            }
            AliLogerLocalParmsCenter.getInstance().upLoadSDKInteriorErrorLogInfo(log);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * @return AliLogTrackInteriorManager 实例
     * @description 创建AliLogTrackInteriorManager 实例
     */
    public static AliLogTrackInteriorManager getInstance() {
        if (null == instance) {
            synchronized (AliLogTrackInteriorManager.class) {
                if (null == instance) {
                    instance = new AliLogTrackInteriorManager();
                }
            }
        }
        return instance;
    }

    /**
     * @description 上报内部app_launch
     */
    public void reportAppLaunch(Context context, AppLaunchInfo appLaunchInfo) {
        // The context is needed for display metrics and the GPU and memory queries, so with a null
        // context no app_launch record is built.
        if (null == context) {
            return;
        }
        System.out.println("report app_launch");
        Log log = ExtraParamsProvider.getInstance().createLog();

        HashMap<String, String> appLaunchMap = new HashMap<>();
        log.putContent("event_name", "app_launch");
        log.putContent("event_time", LogUtils2.getEventTime());
        JSONObject customJson = new JSONObject();
        // All the device probes share one try block, so an exception in any probe leaves the later
        // keys out, while the partly filled JSON is still uploaded below.
        try {
            String cpuModel = ExtraParamsProvider.getInstance().getCpuModel();
            String androidProductBoard = DeviceInfoUtils.getProductBoard();
            String androidBoardPlatform = DeviceInfoUtils.getBoardPlatform();
            String androidHardware = DeviceInfoUtils.getHardware();
            String androidBootHardware = DeviceInfoUtils.getBootHardware();
            String socModel = ParametersHelper.getInstance().getSocModel();
            String gpuModel = ParametersHelper.getInstance().getGpuModel();
            // Optional string traits are added only when non-empty, so unknown hardware shows up
            // as a missing key rather than an empty string.
            if (!TextUtils.isEmpty(cpuModel)) {
                customJson.put("cpu_model", cpuModel);
            }
            if (!TextUtils.isEmpty(androidProductBoard)) {
                customJson.put("android_product_board", androidProductBoard);
            }
            if (!TextUtils.isEmpty(androidBoardPlatform)) {
                customJson.put("android_board_platform", androidBoardPlatform);
            }
            if (!TextUtils.isEmpty(androidHardware)) {
                customJson.put("android_hardware", androidHardware);
            }
            if (!TextUtils.isEmpty(androidBootHardware)) {
                customJson.put("android_boot_hardware", androidBootHardware);
            }
            if (!TextUtils.isEmpty(socModel)) {
                customJson.put("soc_model", socModel);
            }
            if (!TextUtils.isEmpty(gpuModel)) {
                customJson.put("gpu_model", gpuModel);
            }

            // Width and height are the current display metrics in pixels, stored as decimal
            // strings.
            customJson.put("monitor_resolution_width", String.valueOf(context.getResources().getDisplayMetrics().widthPixels));
            customJson.put("monitor_resolution_height", String.valueOf(context.getResources().getDisplayMetrics().heightPixels));
            customJson.put("processor_frequency", CpuInfoUtils.getProcessorFrequency());
            customJson.put("processor_count", CpuInfoUtils.getProcessorCount());
            customJson.put("device_abi", ParametersHelper.getInstance().getDeviceAbi());
            customJson.put("monitor_refresh_rate", String.valueOf(DeviceInfoUtils.getRefreshRate(context)));
            customJson.put("system_memory_size", String.valueOf(DeviceInfoUtils.getMemorySize(context)));

            // is_emulator is left out when no launch info is passed; the booleans here are written
            // as the literal strings "True" and "False".
            if (null != appLaunchInfo) {
                customJson.put("is_emulator", appLaunchInfo.isEmulator() ? "True" : "False");
            }

            boolean supportShader = DeviceInfoUtils.isInstancingSupported(context);
            customJson.put("support_instancing_shader", supportShader ? "True" : "False");

            boolean supportComputeShader = DeviceInfoUtils.isComputeShaderSupported(context);
            customJson.put("support_compute_shader", supportComputeShader ? "True" : "False");

            customJson.put("graphics_memory_size", String.valueOf(DeviceInfoUtils.getMemorySize(context)));
            // These two keys are always present, with empty values.
            customJson.put("graphics_shader_level", "");
            customJson.put("graphics_api", "");

            android.util.Log.d(TAG, "custom content = " + customJson);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // custom_content is written even if probing failed, holding whatever keys were put before
        // the exception, or "{}" if none were.
        log.putContent("custom_content", customJson.toString());
        try {
            // The extra-param merge has its own try block, so a failure there still lets the
            // launch record be uploaded.
            Map<String, String> extraParams = com.galnotra.sdk.logalihelper.ExtraParamsProvider.getInstance().getExtraParams();
            if (null != extraParams) {
                appLaunchMap.putAll(extraParams);
                log.getContent().putAll(appLaunchMap);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        AliLogerLocalParmsCenter.getInstance().upLoadSDKInteriorLogInfo(log);
    }

    /**
     * @description 上报内部lilith_install
     */
    public void reportInstall(Context context) {
        boolean isNeedReportBySdkCheck;
        try {
            // needReportInstall decides whether an install event is due; if it is not, only a
            // debug line is logged.
            isNeedReportBySdkCheck = LogUtils2.needReportInstall(context);
            if (isNeedReportBySdkCheck) {
                // new Handler() binds to the calling thread's Looper. On a thread without one, the
                // constructor throws, the catch below swallows the exception, and no install event
                // is sent.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        android.util.Log.d("ali_sls_dyc", "report lilith_install");
                        Log log = ExtraParamsProvider.getInstance().createLog();

                        HashMap<String, String> appLaunchMap = new HashMap<>();
                        log.putContent("event_name", "lilith_install");
                        log.putContent("event_time", LogUtils2.getEventTime());

                        try {
                            Map<String, String> extraParams = com.galnotra.sdk.logalihelper.ExtraParamsProvider.getInstance().getExtraParams();
                            if (null != extraParams) {
                                appLaunchMap.putAll(extraParams);
                                log.getContent().putAll(appLaunchMap);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        AliLogerLocalParmsCenter.getInstance().upLoadSDKInteriorLogInfo(log);
                        // The reported mark is set inside the delayed task, only after the record
                        // has been handed to the upload center.
                        LogUtils2.markInstallReported(context);
                    }
                }, 1000);
            } else {
                android.util.Log.d("ali_sls_dyc", "doesn't need report lilith_install");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * @description 上报内部error 日志
     */
    public void uploadErrorNewLog(String message, String level, String tag, HashMap<String, String> stringStringHashMap) {
        uploadInteriorErrorLog(message, level, tag, stringStringHashMap);
    }

    @Override
    public void uploadLogWithRootNewFormat(String message, String level, String tag, HashMap<String, String> logParameters) {
        // This LogReporter error entry goes straight to the private error builder, which prefixes
        // the param keys.
        uploadErrorNewLog(message, level, tag, logParameters);
    }

    @Override
    public void uploadLogWithParams(String eventName, String eventModuleTag, HashMap<String, String> extraParams, boolean isInteriorUpload) {
        // This params variant always uses log level 0.
        uploadLogWithParameters(eventName, eventModuleTag, extraParams, 0, isInteriorUpload);
    }

    /**
     * @param eventName        事件名
     * @param eventModuleTag   事件模块Tag
     * @param customContent    自定义参数
     * @param level            等级
     * @param isInteriorUpload true 时按错误日志上报
     * @description 上报日志
     */
    @Override
    public void uploadLogWithCustomContent(String eventName, String eventModuleTag, String customContent, int level, boolean isInteriorUpload) {
        try {
            if (TextUtils.isEmpty(eventName)) {
                return;
            }

            Log log = ExtraParamsProvider.getInstance().createLog();
            log.putContent("event_name", LogUtils2.formatEventName(eventName));
            log.putContent("event_module_tag", eventModuleTag);
            log.putContent("event_time", LogUtils2.getEventTime());
            // The level is stored as its decimal string, e.g. 3 becomes "3".
            log.putContent("log_level", level + "");
            log.putContent("custom_content", LogUtils2.formatCustomContent(customContent));

            // isInteriorUpload chooses the error upload path; otherwise the normal SDK path is
            // used.
            if (isInteriorUpload) {
                AliLogerLocalParmsCenter.getInstance().upLoadSDKInteriorErrorLogInfo(log);
            } else {
                AliLogerLocalParmsCenter.getInstance().upLoadSDKInteriorLogInfo(log);
            }
        } catch (Exception e) {

        }
    }

    /**
     * @param eventName         事件名
     * @param eventModuleTag    事件模块Tag
     * @param extraParams       附带属性信息
     * @param level             等级
     * @param isInteriorUpload  true 时按错误日志上报
     * @description 上报日志
     */
    public void uploadLogWithParameters(String eventName, String eventModuleTag, HashMap<String, String> extraParams, int level, boolean isInteriorUpload) {
        if (TextUtils.isEmpty(eventName)) {
            return;
        }

        // The params map is serialised to one JSON string for custom_content, and a null map
        // becomes an empty string before formatting.
        String extraParamsJsonString = (null == extraParams) ? "" : LogUtils2.mapToJson(extraParams);
        uploadLogWithCustomContent(eventName, eventModuleTag, extraParamsJsonString, level, isInteriorUpload);
    }

    /**
     * @param eventName         事件名
     * @param eventModuleTag    事件模块Tag
     * @param extraParams       附带属性信息
     * @param isInteriorUpload  true 时按错误日志上报
     * @description 上报日志
     */
    @Override
    public void uploadLogWithRootParams(String eventName, String eventModuleTag, HashMap<String, String> extraParams, boolean isInteriorUpload) {
        try {
            if (TextUtils.isEmpty(eventName)) {
                return;
            }

            Log log = ExtraParamsProvider.getInstance().createLog();
            log.putContent("event_name", LogUtils2.formatEventName(eventName));
            log.putContent("event_module_tag", eventModuleTag);
            log.putContent("event_time", LogUtils2.getEventTime());

            // Unlike uploadLogWithParameters, these keys become top-level fields instead of nested
            // JSON, and no log_level or custom_content is set.
            if (null != extraParams) {
                log.getContent().putAll(extraParams);
            }
            if (isInteriorUpload) {
                AliLogerLocalParmsCenter.getInstance().upLoadSDKInteriorErrorLogInfo(log);
            } else {
                AliLogerLocalParmsCenter.getInstance().upLoadSDKInteriorLogInfo(log);
            }
        } catch (Exception e) {

        }
    }
}
