/*
 * Fetches two config documents from the first config host that serves both: the one named by the
 * key and its "_report" counterpart. init resets the state and starts a round against host index
 * retryCount. Each successful GET increments completedCount, and a queue-wide finished listener
 * reports success once both have arrived. A failure records a prefixed code, cancels the round and
 * tries the next host, reporting failure after the last one. All state lives in public fields of
 * one singleton, so a new init overwrites the previous run's listener and counters.
 */
package com.galnotra.sdk.core;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.google.gson.Gson;
import com.galnotra.sdk.core.bean.ParkWayInfo;
import com.galnotra.sdk.core.bean.ReportJsonInfo;
import com.galnotra.sdk.core.libcoreInterface.HttpCallbackListener;
import com.galnotra.sdk.core.libcoreInterface.ParmsCallbackListener;

import org.json.JSONObject;

public class ParkWayInitHelper {
    public static volatile ParkWayInitHelper instance;
    public String parkWayKey = "";
    /**
     * Index of the host being tried in the current round.
     */
    public int retryCount = 0;
    public int maxRetryCount = 0;
    /**
     * Counts successful responses in the current round, where 2 means both documents arrived. It
     * is reset whenever a round ends.
     */
    public int completedCount = 0;
    public static final String REPORT_SUFFIX = "_report";
    /**
     * Prepended to non-network codes for the main document, so status 404 becomes "10002404".
     */
    public static final String ERROR_PARK_WAY_PREFIX = "10002";
    public static final String ERROR_REPORT_PREFIX = "10003";

    /**
     * The code given to getParmsFail. It stays "-1" until a request fails.
     */
    public String lastError = "-1";
    public RequestQueue.RequestFinishedListener<Object> requestFinishedListener = null;

    public Context context = null;
    public ParmsCallbackListener parmsCallbackListener = null;
    public ParkWayInfo parkWayInfo = null;
    public String reportJson = "";
    public JSONObject resultJson = null;
    public boolean foreignEnv = false;

    public static ParkWayInitHelper getInstance() {
        if (null == instance) {
            synchronized (ParkWayInitHelper.class) {
                if (null == instance) {
                    instance = new ParkWayInitHelper();
                }
            }
        }
        return instance;
    }

    public void release() {
        RequestQueueHolder.getInstance(context).release();
    }


    public void init(Context ctx, boolean isForeignSDK, String key, ParmsCallbackListener listener) {
        if (ctx == null) {
            Log.e("ParkWayHttpHelper", "=== parkWayInit 请检查 context 否为空 ===");
            return;
        }
        foreignEnv = isForeignSDK;
        retryCount = 0;
        lastError = "-1";
        context = ctx;
        parmsCallbackListener = listener;
        // One round per host, so three hosts allow rounds 0, 1 and 2.
        maxRetryCount = ParkWayHosts.getHostList(ctx, isForeignSDK).size();
        parkWayKey = key;
        retryOrFail();
        // Attached only once per singleton; later inits reuse the listener already registered.
        registerRequestListener();
    }

    private void retryOrFail() {
        // The hosts are used up: with three hosts, the fourth call arrives here and reports the
        // last recorded error.
        if (retryCount >= maxRetryCount) {
            if(parmsCallbackListener != null) {
                completedCount = 0;
                parmsCallbackListener.getParmsFail(lastError);
            }
            Log.e("ConstantsHelper", "=== parkWay init fail ===" + lastError);
            return;
        }
        requestParkWay();
        requestReport();
    }

    private void advanceRetry() {
        retryCount++;
        completedCount = 0;
        // HttpHelper.sendGet tags every GET "park_way", so this cancels both requests of the
        // failed round and their late replies are not delivered.
        RequestQueue queue = RequestQueueHolder.getInstance(context).getRequestQueue();
        queue.cancelAll("park_way");
        retryOrFail();
    }

    private void requestParkWay() {
        final String urlStr = ParkWayHosts.buildParkWayUrl(context, foreignEnv, parkWayKey, retryCount);
        HttpHelper.getInstance().sendGet(context, urlStr, null, new HttpCallbackListener() {
            @Override
            public void success(JSONObject resp) {
                resultJson = resp;
                completedCount++;
            }

            @Override
            public void fail(String errorCode) {
                // A network failure ("-2") is kept as is, while other codes get the prefix. A
                // timeout "400" becomes "10002400" and an empty code becomes "10002".
                lastError = "-2".equals(errorCode) ? errorCode : (ERROR_PARK_WAY_PREFIX + errorCode);
                advanceRetry();
            }
        });
    }

    private void requestReport() {
        System.out.println("=== getReportJson mCurrentRetryCount === " + retryCount);
        String url = ParkWayHosts.buildParkWayUrl(context, foreignEnv, parkWayKey + REPORT_SUFFIX, retryCount);
        HttpHelper.getInstance().sendGet(context, url, null, new HttpCallbackListener() {
            @Override
            public void success(JSONObject resp) {
                // Stored as text; a non-empty value is one of the success conditions checked
                // below.
                reportJson = resp.toString();
                completedCount++;
            }

            @Override
            public void fail(String errorCode) {
                // Same mapping with the report prefix, so "500" becomes "10003500".
                lastError = "-2".equals(errorCode) ? errorCode : (ERROR_REPORT_PREFIX + errorCode);
                advanceRetry();
            }
        });
    }

    private void registerRequestListener() {
        if (requestFinishedListener == null) {
            requestFinishedListener = new RequestQueue.RequestFinishedListener<Object>() {
                @Override
                public void onRequestFinished(final Request<Object> request) {
                    try {
                        // Both documents must be present. resultJson is turned back into text and
                        // parsed with Gson into ParkWayInfo.
                        if (completedCount == 2 && resultJson != null && !TextUtils.isEmpty(reportJson)) {
                            parkWayInfo = new Gson().fromJson(String.valueOf(resultJson), ParkWayInfo.class);
                            ReportJsonInfo reportJsonInfo = new ReportJsonInfo(reportJson);
                            if (parmsCallbackListener != null) {
                                System.out.println("=== getParmsSuccess ===");
                                // Reset before the callback so that requests finishing later do
                                // not report success again.
                                completedCount = 0;
                                parmsCallbackListener.getParmsSuccess(parkWayInfo, reportJsonInfo);
                                return;
                            } else {
                                Log.e("ParkWayHttpHelper", "=== mParmsCallbackListener is null ===");
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // A parse error reports failure with lastError, which is still "-1" if no
                        // request failed.
                        if (parmsCallbackListener != null) {
                            completedCount = 0;
                            parmsCallbackListener.getParmsFail(lastError);
                        }
                    }
                    System.out.println("=== completedCount " + completedCount);
                }
            };

            RequestQueue requestQueue = RequestQueueHolder.getInstance(context).getRequestQueue();
            requestQueue.addRequestFinishedListener(requestFinishedListener);
        }
    }
}
