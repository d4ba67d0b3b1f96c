/*
 * Fetches a device benchmark report and broadcasts it, caching the last server response in shared
 * preferences. getMobileScore gathers the SoC and GPU models plus SDK identifiers. It asks
 * isNeedRequestAgain whether the delay window has passed, then hands that flag and any cached body
 * to the score handler. The answer comes back through the observer registered in onCreate: a
 * success is parsed into a MobileScoreInfo and broadcast, and stored with a timestamp when a fresh
 * request was due. A failure broadcasts an empty report. The isNeedRequest field carries the
 * decision from the request to the asynchronous parse.
 */
package com.galnotra.sdk.base.manager;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import com.galnotra.sdk.base.SDKRuntime;
import com.galnotra.sdk.base.handler.HandlerCenter;
import com.galnotra.sdk.base.handler.MobileScoreHandler;
import com.galnotra.sdk.base.model.MobileScoreInfo;
import com.galnotra.sdk.base.observer.BaseObserver;
import com.galnotra.sdk.base.observer.MobileScoreObserver;
import com.galnotra.sdk.common.constant.Constants;
import com.galnotra.sdk.common.util.AppUtils;
import com.galnotra.sdk.common.util.LLog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//线下跑分的管理类
public class MobileScoreManager extends BaseManager {
    private static final String TAG = "MobileScoreManager";
    /**
     * Window in minutes (1440 = 24 hours). It is static, so every instance shares it.
     * setDelayRequestTime changes it, and isNeedRequestAgain reloads it from the stored value
     * whenever a cached body exists.
     */
    private static int DELAY_SEND_TIME = 1440;  //默认24小时（分钟）
    /**
     * Set by each getMobileScore call and read when a response is parsed. If a second call lands
     * before the first response, the second call's decision controls whether the first response is
     * cached.
     */
    private boolean isNeedRequest;

    /**
     * Filled on first use and reused afterwards. If AppUtils returns an empty string, the next
     * call queries again.
     */
    private String localGPUInfo = "";
    private String localSocModel = "";
    /**
     * Opened lazily by whichever method needs it first. Every path checks it for null before use.
     */
    private SharedPreferences sharedPreferences;

    @Override
    public void onCreate() {
        // Must run before getMobileScore, or no observer turns the response into a broadcast.
        // onDestroy removes this same observer instance.
        SDKRuntime.getInstance().addObserver(mobileScoreObserver, BaseObserver.TYPE_MAIN_THREAD_ASYNC);
    }

    @Override
    public void onDestroy() {
        SDKRuntime.getInstance().deleteObserver(mobileScoreObserver);
    }

    //从云侧获取移动端成绩单
    public void getMobileScore() {
        if (TextUtils.isEmpty(localGPUInfo)) {
            localGPUInfo = AppUtils.getGPUInfo();
        }
        if (TextUtils.isEmpty(localSocModel)) {
            localSocModel = AppUtils.getSocInfo();
        }

        // Request parameters are the SDK identifiers plus soc_model and gpu_model. The cached body
        // is read and passed on every call, whether or not a new request is due.
        Map<String, String> map = new HashMap<>();
        //获取sdk标识的相关参数
        SDKRuntime.getInstance().wrapIdentifierInfoToParams(map);
        //设备的soc型号
        map.put("soc_model", localSocModel);
        //设备的GPU型号
        map.put("gpu_model", localGPUInfo);
        //判断是否需要发送网络请求
        isNeedRequest = isNeedRequestAgain();
        ((MobileScoreHandler) SDKRuntime.getInstance().getHandler(HandlerCenter.MOBILE_SCORE_HANDLER)).sendMobileScoreRequest(map, null, isNeedRequest, getCachedJsonObject());
    }

    /**
     * Takes effect in memory at once and is also persisted, because isNeedRequestAgain reloads the
     * stored value. The value is in minutes.
     */
    public void setDelayRequestTime(int delayTime) {
        DELAY_SEND_TIME = delayTime;
        if (sharedPreferences == null) {
            sharedPreferences = SDKRuntime.getInstance().getSharedPreferences(Constants.SPConstants.SP_NAME_ODD_DEVICE_RECORD, 0);
        }
        if (sharedPreferences != null) {
            sharedPreferences.edit().putInt("mobile_score_delay_time", delayTime).apply();
        }
    }

    //移动端成绩单监听类
    private MobileScoreObserver mobileScoreObserver = new MobileScoreObserver() {
        @Override
        protected void onSuccess(JSONObject body) {
            // A null or empty body sends no broadcast at all, whereas a failure still sends an
            // empty report.
            if (null != body && body.length() > 0) {
                MobileScoreInfo mobileScoreInfo = parsJsonObject(body);
                sendBroadcast(mobileScoreInfo);
            }
        }

        @Override
        protected void onFailed(Map<String, String> errMsg, int errCode) {
            //发送一个空的报告单
            sendBroadcast(new MobileScoreInfo());
        }
    };

    /**
     * Always sends success true with type 47, so the empty report sent on failure is marked
     * successful too. The report travels as a Serializable under "mobile_score".
     */
    private void sendBroadcast(MobileScoreInfo mobileScoreInfo) {
        String requiredAction = Constants.BroadcastConstants.getRequiredAction(SDKRuntime.getInstance().getApplicationContext());
        Intent i = new Intent(requiredAction);
        Bundle bundle = new Bundle();
        bundle.putSerializable("mobile_score", mobileScoreInfo);
        i.putExtras(bundle);
        i.putExtra("success", true);
        i.putExtra("type", 47);
        SDKRuntime.getInstance().sendBroadcast(i);
    }

    //解析数据成为entity
    private MobileScoreInfo parsJsonObject(JSONObject body) {
        MobileScoreInfo mobileScoreInfo = new MobileScoreInfo();
        if (null != body) {
            LLog.e(TAG, body.toString());
            // Expects the report entries under "list". A body without that key yields a
            // MobileScoreInfo with no data, yet it is still cached when a fresh request was due.
            JSONArray jsonArray = body.optJSONArray("list");

            if (null != jsonArray && jsonArray.length() > 0) {
                //处理第一个JSONObject数据将映射content数据
                dealMobileScoreData(mobileScoreInfo, jsonArray);
                // Every entry, including the first, is also added as a flat string map. optString
                // turns numbers into text, so 2.4 becomes "2.4".
                for (int i = 0; i < jsonArray.length(); i++) {
                    Map<String, String> content = new HashMap<>();
                    JSONObject jsObj = jsonArray.optJSONObject(i);
                    Iterator keys = jsObj.keys();
                    while (keys.hasNext()) {
                        String key = (String) keys.next();
                        content.put(key, jsObj.optString(key));
                    }
                    mobileScoreInfo.addMobileScoreMap(content);
                }
            }
            //需要重新请求时缓存json对象
            if (isNeedRequest) {
                if (sharedPreferences == null) {
                    sharedPreferences = SDKRuntime.getInstance().getSharedPreferences(Constants.SPConstants.SP_NAME_ODD_DEVICE_RECORD, 0);
                }
                if (sharedPreferences != null) {
                    // Body and timestamp are written in two separate edits. The timestamp records
                    // when the response was parsed, and that starts the next delay window.
                    sharedPreferences.edit().putString("mobile_score_json_object_str", body.toString()).apply();
                    sharedPreferences.edit().putLong("mobile_score_request_time", System.currentTimeMillis()).apply();
                }
            }
        }
        return mobileScoreInfo;
    }

    /**
     * Copies typed fields from the first list entry only. getInt or getDouble throws JSONException
     * on a non-numeric value. The catch then stops the copying, so fields after that point in this
     * order stay unset while earlier ones are kept.
     */
    private void dealMobileScoreData(MobileScoreInfo mobileScoreInfo, JSONArray jsonArray) {
        try {
            if (null != jsonArray && jsonArray.length() > 0) {
                JSONObject obj = jsonArray.optJSONObject(0);
                if (obj == null) {
                    return ;
                }

                if (obj.has("match_result")) {
                    mobileScoreInfo.setMatchResult(obj.getString("match_result"));
                }
                if (obj.has("android_opengl_ver")) {
                    mobileScoreInfo.setAndroidOpenglVer(obj.getString("android_opengl_ver"));
                }
                if (obj.has("android_vulkan_ver")) {
                    mobileScoreInfo.setAndroidVulkanVer(obj.getString("android_vulkan_ver"));
                }
                if (obj.has("apple_graph_api_ver")) {
                    mobileScoreInfo.setAppleGraphApiVer(obj.getString("apple_graph_api_ver"));
                }
                if (obj.has("cpu_Ins")) {
                    mobileScoreInfo.setCpuIns(obj.getString("cpu_Ins"));
                }
                if (obj.has("cpu_core")) {
                    mobileScoreInfo.setCpuCore(obj.getInt("cpu_core"));
                }
                if (obj.has("cpu_core_arch")) {
                    mobileScoreInfo.setCpuCoreArch(obj.getString("cpu_core_arch"));
                }
                if (obj.has("cpu_freq_ghz")) {
                    mobileScoreInfo.setCpuFreqGhz(obj.getDouble("cpu_freq_ghz"));
                }
                if (obj.has("cpu_model")) {
                    mobileScoreInfo.setCpuModel(obj.getString("cpu_model"));
                }
                if (obj.has("device_model")) {
                    mobileScoreInfo.setDeviceModel(obj.getString("device_model"));
                }
                if (obj.has("gpu_freq_mhz")) {
                    mobileScoreInfo.setGpuFreqMhz(obj.getInt("gpu_freq_mhz"));
                }
                if (obj.has("gpu_gflops")) {
                    mobileScoreInfo.setGpuFflops(obj.getDouble("gpu_gflops"));
                }
                if (obj.has("gpu_manu")) {
                    mobileScoreInfo.setGpuManu(obj.getString("gpu_manu"));
                }
                if (obj.has("gpu_model")) {
                    mobileScoreInfo.setGpuModel(obj.getString("gpu_model"));
                }
                if (obj.has("mb_geekbench")) {
                    mobileScoreInfo.setMbGeekbench(obj.getDouble("mb_geekbench"));
                }
                if (obj.has("mem_arch")) {
                    mobileScoreInfo.setMemArch(obj.getString("mem_arch"));
                }
                if (obj.has("mem_band_gbs")) {
                    mobileScoreInfo.setMemBandGbs(obj.getString("mem_band_gbs"));
                }
                if (obj.has("soc_manu")) {
                    mobileScoreInfo.setSocManu(obj.getString("soc_manu"));
                }
                if (obj.has("soc_model")) {
                    mobileScoreInfo.setSocModel(obj.getString("soc_model"));
                }
                if (obj.has("soc_series")) {
                    mobileScoreInfo.setSocSeries(obj.getString("soc_series"));
                }
                if (obj.has("storage_type")) {
                    mobileScoreInfo.setStorageType(obj.getString("storage_type"));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //返回缓存中的数据
    private JSONObject getCachedJsonObject() {
        // Returns the last stored response body, or null when none is stored or it does not parse
        // as JSON.
        if (sharedPreferences == null) {
            sharedPreferences = SDKRuntime.getInstance().getSharedPreferences(Constants.SPConstants.SP_NAME_ODD_DEVICE_RECORD, 0);
        }
        if (sharedPreferences != null) {
            String data = sharedPreferences.getString("mobile_score_json_object_str", "");
            if (!TextUtils.isEmpty(data)) {
                try {
                    return new JSONObject(data);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    //判断云侧数据是否需要更新
    private boolean isNeedRequestAgain() {
        // Decides whether a fresh request is due. With no cached body the answer is true.
        // Otherwise the stored delay is reloaded, and the age of the last response is compared
        // with it in whole minutes.
        if (sharedPreferences == null) {
            sharedPreferences = SDKRuntime.getInstance().getSharedPreferences(Constants.SPConstants.SP_NAME_ODD_DEVICE_RECORD, 0);
        }
        if (sharedPreferences != null) {
            if (!sharedPreferences.contains("mobile_score_json_object_str")) {
                return true;
            }

            // Defaults to 1440 when setDelayRequestTime has never stored a value.
            DELAY_SEND_TIME = sharedPreferences.getInt("mobile_score_delay_time", 1440);

            if (sharedPreferences.contains("mobile_score_request_time")) {
                long time = sharedPreferences.getLong("mobile_score_request_time", 0);
                // Formatting and then parsing with a seconds-level pattern drops the milliseconds
                // from both times, using the default time zone both ways.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                //上次结果返回的时间
                String lastTime = sdf.format(new Date(time));
                //当前系统时间
                String nowTime = sdf.format(new Date(System.currentTimeMillis()));

                Date d1 = null;
                Date d2 = null;
                try {
                    d1 = sdf.parse(nowTime);
                    d2 = sdf.parse(lastTime);
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                // 毫秒ms diff
                long diff = d1.getTime() - d2.getTime();
                // With delay 1440, a last response at 10:00:00 and now at 09:30:00 the next day
                // give 84,600,000 ms, which is 1410 minutes. That is under 1440, so the method
                // returns false. At 10:01:00 the age is 1441 minutes and the method falls through
                // to true.
                if (diff > 0) {
                    long days = diff / (1000 * 60 * 60 * 24);
                    long hours = (diff - days * (1000 * 60 * 60 * 24)) / (1000 * 60 * 60);
                    long minutes = (diff - days * (1000 * 60 * 60 * 24) - hours * (1000 * 60 * 60)) / (60 * 1000);
                    long second = (diff / 1000);
                    // 与间隔比较的是总分钟数
                    if (diff / (60 * 1000) < DELAY_SEND_TIME)
                        return false;
                } else {
                    // Zero or negative age, from the same second or a clock set back, restarts the
                    // window from now and asks for a new request.
                    sharedPreferences.edit().putLong("mobile_score_request_time", System.currentTimeMillis()).apply();
                    return true;
                }
            } else {
                // A cached body without a timestamp gets one now, and a request is still flagged
                // as due.
                sharedPreferences.edit().putLong("mobile_score_request_time", System.currentTimeMillis()).apply();
            }
        }
        return true;
    }
}
