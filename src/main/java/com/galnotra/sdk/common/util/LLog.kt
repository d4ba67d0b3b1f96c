/*
 * Sends log calls to Console for local output and, for the reporting methods, also to the
 * LogReporter from LogReporterFactory. Reporting is gated by parkwayLogLevel, which starts at 0
 * and is changed only through setSLSLogLevel. A report of numeric level L is sent only when
 * parkwayLogLevel >= L, so nothing gated goes out until a level is set. re, reportTraceLog and
 * reportTraceDebugLog pass through logCustomContent for this check. uploadLogWithRootNewFormat and
 * reportThirdErrorLog check it inline. uploadLogWithRootParams and uploadLogWithParams skip the
 * check.
 */
package com.galnotra.sdk.common.util

import android.content.Context
import android.util.Log
import com.galnotra.sdk.base.log.Console
import com.galnotra.sdk.base.log.LogReporter
import com.galnotra.sdk.base.log.LogReporterFactory
import kotlin.jvm.JvmStatic
import org.json.JSONObject

/**
 * 日志输出到logcat，以及按级别上报打点
 */
object LLog {

    /**
     * 日志打点权限级别控制
     */
    private var parkwayLogLevel = 0
        //0.全部过滤不上报任何打点,
        //1.ERROR,2.TRACE,3.TRACE_DEBUG


    private var LOG_LEVEL_ERROR = 1

    /**
     * Levels are compared numerically with parkwayLogLevel; for example, a TRACE report (2) passes
     * when the level is 2 or 3 and is dropped at 0 or 1.
     */
    private var LOG_LEVEL_TRACE = 2

    /**
     * Highest shown level, so these reports pass only when parkwayLogLevel is 3 or more.
     */
    private var LOG_LEVEL_TRACE_DEBUG = 3

    /**
     * 设置slsLogLevel权限级别
     */
    @JvmStatic
    fun setSLSLogLevel(level: Int) {
        Console.d("LLog", "setSLSLogLevel: $level"); //这个不需要过滤
        // Any Int is stored without a range check. A value above 3 lets every shown level through,
        // and a value of 0 or below blocks them all.
        parkwayLogLevel = level
    }


    /*****************以下是log  输出到logcat *****************/


    @JvmStatic
    fun setDebug(context: Context, debug: Boolean) {
        Console.setDebug(context, debug)
    }

    @JvmStatic
    fun getDebug(): Boolean {
        return Console.isDebug()
    }

    @JvmStatic
    fun d(msg: String?) {
        // A null msg becomes an empty string, so Console always gets a non-null message; the tag
        // here is empty.
        Console.d("", msg ?: "")
    }

    @JvmStatic
    fun d(tag: String, msg: String?) {
        Console.d(tag, msg ?: "")
    }

    /**
     * Unlike the other overloads, this one requires a non-null msg and throwable.
     */
    @JvmStatic
    fun d(tag: String, msg: String , tr: Throwable) {
        Console.d(tag, msg , tr)
    }

    @JvmStatic
    fun i(tag: String, msg: String?) {
        Console.i(tag, msg ?: "")
    }

    /**
     * A null tr is passed on to Console unchanged; only msg is defaulted.
     */
    @JvmStatic
    fun i(tag: String, msg: String?, tr: Throwable?) {
        Console.i(tag, msg ?: "", tr)
    }

    @JvmStatic
    fun w(tag: String, msg: String?) {
        Console.w(tag, msg ?: "")
    }

    @JvmStatic
    fun w(tag: String, msg: String?, tr: Throwable?) {
        Console.w(tag, msg ?: "", tr)
    }

    @JvmStatic
    fun e(tag: String, msg: String?) {
        Console.e(tag, msg ?: "")
    }

    @JvmStatic
    fun e(tag: String, msg: String?, tr: Throwable?) {
        Console.e(tag, msg ?: "", tr)
    }

    /*****************以上是log  输出到logcat *****************/

    /**
     * 记录错误信息   parkway平台 custom模式
     */
    @JvmStatic
    fun re(tag: String, msg: String?) {
        // The local error line is written whatever parkwayLogLevel is; only the report below is
        // gated.
        e(tag, msg ?: "")
        // The tag goes in the event-name slot with an empty module name, reported at ERROR level
        // (1), which passes at any level of 1 or more.
        logCustomContent(tag, "", msg, LOG_LEVEL_ERROR)
    }

    /**
     * 记录错误信息   parkway平台 custom模式
     */
    @JvmStatic
    fun re(tag: String, msg: String, tr: Throwable) {
        e(tag, msg, tr)
        // Message and full stack trace are sent as one string, "errMsg = <msg>, exception =
        // <trace>".
        logCustomContent(
                tag, "", "errMsg = $msg, exception = ${Log.getStackTraceString(tr)}",
                LOG_LEVEL_ERROR
        )
    }


    /**
     * 记录信息信息   parkway平台 custom模式
     */
    @JvmStatic
    fun reportTraceLog(eventName: String?, logInfo: String?) {
        // Same as the three-argument form with an empty module name.
        reportTraceLog(eventName, "", logInfo)
    }

    /**
     * 记录信息信息   parkway平台 custom模式
     * @param eventModuleName 代表一个业务
     */
    @JvmStatic
    fun reportTraceLog(eventName: String?, eventModuleName: String?, logInfo: String?) {
        // String templates print "null" for any null argument in this local line.
        d("", "$eventName, eventModuleName = $eventModuleName, logInfo = $logInfo")
        logCustomContent(eventName, eventModuleName, logInfo, LOG_LEVEL_TRACE)
    }

    /**
     * 记录debug信息信息   parkway平台 custom模式
     */
    @JvmStatic
    fun reportTraceDebugLog(eventName: String?, logInfo: String?) {
        d(eventName ?: "", logInfo ?: "")
        // TRACE_DEBUG (3) is sent only when parkwayLogLevel is 3 or more.
        logCustomContent(eventName, "", logInfo, LOG_LEVEL_TRACE_DEBUG)
    }

    /**
     * 打点平台，按指定级别上报log
     */
    @JvmStatic
    fun uploadLogWithRootNewFormat(
            message: String?,
            logLevel: String?,
            tag: String?,
            logParameters: HashMap<String, String>?,
            specifiedLogLevel: Int?
    ) {
        // The gate and the reporter call share one try, so any Exception is printed and never
        // reaches the caller.
        try {
            //如果打点为空，就默认赋值为TRACE级别
            val loggingLevel = specifiedLogLevel ?: LOG_LEVEL_TRACE
            //若打点登记小于要求的上报打点登记，不上报
            if (parkwayLogLevel < loggingLevel) {
                return
            }
            // The String logLevel is only a label passed on to the reporter; it plays no part in
            // the numeric gate above.
            getLogReporter()
                    .uploadLogWithRootNewFormat(message, logLevel, tag, logParameters)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 打点平台，按TRACE级别上报log
     */
    @JvmStatic
    fun uploadLogWithRootNewFormat(
            message: String?,
            logLevel: String?,
            tag: String?,
            logParameters: HashMap<String, String>?
    ) {
        // Passing null makes the gate use TRACE (2).
        uploadLogWithRootNewFormat(message, logLevel, tag, logParameters, null)
    }

    /**
     * @param eventName   cid  eventName
     * @param eventModuleName  MID  eventModuleName
     * @param logParameters 其它需要上报的参数
     * @param toErrorLogStore 是否需要放到errorLogstore分区
     */
    @JvmStatic
    fun uploadLogWithRootParams(
            eventName: String?,
            eventModuleName: String?,
            logParameters: HashMap<String, String>?,
            toErrorLogStore: Boolean
    ) {
        // There is no parkwayLogLevel check and no try here, so this reports even at level 0, and
        // a reporter exception reaches the caller.
        getLogReporter().uploadLogWithRootParams(
                eventName,
                eventModuleName,
                logParameters,
                toErrorLogStore
        )
    }

    /**
     * @param eventName   cid  eventName
     * @param eventModuleName  MID  eventModuleName
     * @param logParameters 其它需要上报的参数
     * @param toErrorLogStore 是否需要放到errorLogstore分区
     */
    @JvmStatic
    fun uploadLogWithParams(
            eventName: String?,
            eventModuleName: String?,
            logParameters: HashMap<String, String>?,
            toErrorLogStore: Boolean
    ) {
        // Same handling as uploadLogWithRootParams; only the reporter method called differs.
        getLogReporter().uploadLogWithParams(
            eventName,
            eventModuleName,
            logParameters,
            toErrorLogStore
        )
    }

    /**
     * 上传三方接口出错时的信息
     * @param plat 三方平台
     * @param code 错误code
     * @param errMsg  错误信息
     */
    @JvmStatic
    fun reportThirdErrorLog(plat: String , code: String , errMsg: String?) {
        // The try covers building the parameters, because JSONObject.put can throw JSONException.
        try {
            val params = HashMap<String, String>()
            params["service_plat"] = plat
            params["service_res_code"] = code
            // errMsg is wrapped as a JSON object string. For a null errMsg, JSONObject.put removes
            // the key, leaving "{}".
            params["custom_content"] = JSONObject().put("errorMsg", errMsg).toString()
            // Sent at ERROR level (1) with a fixed message, label and tag.
            uploadLogWithRootNewFormat(
                    "third_bad_service",
                    "error",
                    "third",
                    params,
                    LOG_LEVEL_ERROR
            )
            // This local line is printed whether or not the upload was gated out.
            d("", "reportThirdErrorLog: $params")
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    /**
     * Shared gate for the re and reportTrace* methods. For example, at parkwayLogLevel 2, ERROR
     * (1) and TRACE (2) are sent and TRACE_DEBUG (3) is dropped.
     */
    private fun logCustomContent(
            eventName: String?,
            eventModuleName: String?,
            logInfo: String?,
            logLevel: Int
    ) {
        //若打点登记小于要求的上报打点登记，不上报
        if (parkwayLogLevel < logLevel) {
            return
        }
        // The numeric level is passed on to the reporter along with the event fields.
        getLogReporter()
                .uploadLogWithCustomContent(
                        eventName,
                        eventModuleName,
                        logInfo,
                        logLevel,
                        true
                )
    }

    private fun getLogReporter(): LogReporter {
        // The reporter is looked up on every call rather than cached, so each report uses whatever
        // instance the factory returns at that moment.
        return LogReporterFactory.getInstance()
    }
}
