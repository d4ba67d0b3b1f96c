/*
 * Fetches log-service credentials synchronously over HttpURLConnection and hands the outcome to
 * the listener on the main looper. requestToken walks ParametersHelper's host list and calls post
 * for each non-empty host. An exception moves on to the next host: a network error, a non-200
 * status or unparsable JSON. Any parsed reply, accepted or refused, ends the walk. The refreshing
 * flag is cleared when the walk ends, before the listener is scheduled.
 */
package com.galnotra.sdk.logalihelper;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.galnotra.sdk.logalihelper.helper.ParametersHelper;
import com.galnotra.sdk.logalihelper.logInterface.HttpCallbackListener;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Asks the SDK's server for the log service's credentials: a form POST to TOKEN_PATH on each SDK
 * host in turn until one answers. The answer is {"result":{"code","msg"},"data":{...}}; data (the
 * fields of SLSCallbackInfo) reaches initSuccess when code is 0. The listener is called on the main
 * thread.
 */
public class SlsHttpClient {
    private static final String TAG = "SlsHttpClient";
    public static final String TOKEN_PATH = "/api/park/sdk/sls/token";
    private static final int TIMEOUT_MS = 10000;
    private static volatile SlsHttpClient instance;
    /**
     * requestToken only ever clears this flag; volatile makes a change made on the request thread
     * visible to other threads.
     */
    private volatile boolean refreshing;

    public static SlsHttpClient getInstance() {
        if (instance == null) {
            synchronized (SlsHttpClient.class) {
                if (instance == null) {
                    instance = new SlsHttpClient();
                }
            }
        }
        return instance;
    }

    public void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
    }

    /**
     * Blocks the calling thread for the request.
     */
    public void requestToken(Context context, HashMap<String, Object> parameters, HttpCallbackListener listener) {
        JSONObject data = null;
        // A null list, or one holding only empty hosts, leaves data null, so the listener gets
        // initFail.
        List<String> hosts = ParametersHelper.getInstance().getUrlHostList();
        if (hosts != null) {
            for (String host : hosts) {
                if (TextUtils.isEmpty(host)) {
                    continue;
                }
                try {
                    JSONObject response = new JSONObject(post(host, parameters));
                    JSONObject result = response.optJSONObject("result");
                    // A missing result object or missing code reads as -1, so only an explicit
                    // code 0 counts as accepted.
                    if (result != null && result.optInt("code", -1) == 0) {
                        // data can still be null when the reply lacks it, and that case also ends
                        // in initFail.
                        data = response.optJSONObject("data");
                    } else {
                        Log.w(TAG, "requestToken refused: " + result);
                    }
                    // Any parsed reply stops the walk, so a refusal from one host is final and
                    // later hosts are not asked.
                    break;
                } catch (Exception e) {
                    Log.w(TAG, "requestToken failed on " + host + ": " + e);
                }
            }
        }
        setRefreshing(false);
        final JSONObject credentials = data;
        if (listener != null) {
            // Posting to the main looper means the listener runs after this method returns, never
            // inside it, even when requestToken itself runs on the main thread.
            new Handler(Looper.getMainLooper()).post(() -> {
                if (credentials != null) {
                    listener.initSuccess(credentials);
                } else {
                    listener.initFail();
                }
            });
        }
    }

    private static String post(String host, Map<String, Object> parameters) throws IOException {
        String base = host.startsWith("http://") || host.startsWith("https://") ? host : "https://" + host;
        if (base.endsWith("/")) {
            base = base.substring(0, base.length() - 1);
        }
        // Each key and value is URL-encoded in UTF-8, nulls become empty and other values go
        // through String.valueOf. Pair order follows the map's iteration.
        StringBuilder body = new StringBuilder();
        if (parameters != null) {
            for (Map.Entry<String, Object> entry : parameters.entrySet()) {
                if (body.length() > 0) {
                    body.append('&');
                }
                body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(entry.getValue() == null ? "" : String.valueOf(entry.getValue()), "UTF-8"));
            }
        }
        // Connect and read each wait at most 10 s, so one silent host can hold the thread for
        // several seconds before the next is tried.
        HttpURLConnection connection = (HttpURLConnection) new URL(base + TOKEN_PATH).openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            int status = connection.getResponseCode();
            // Any status other than 200, including other 2xx codes, throws so that the caller
            // moves on to the next host.
            if (status != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + status);
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    bytes.write(buffer, 0, n);
                }
                // The whole reply is buffered and then decoded as UTF-8 for JSON parsing.
                return bytes.toString("UTF-8");
            }
        } finally {
            // disconnect runs on every path, including the thrown status error, after the streams
            // have closed.
            connection.disconnect();
        }
    }
}
