/*
 * Thin wrapper over Volley that queues JSON requests on the shared RequestQueueHolder queue. It
 * reports each outcome to an HttpCallbackListener as success(JSONObject) or fail(String code).
 * sendGet appends a query built by buildQueryString, sendPostJson posts a map as the JSON body,
 * and sendAuthorizedPost posts {} with a bearer header. On failure the code is the HTTP status if
 * a response arrived, otherwise a code from errorCodeOf. GETs are tagged "park_way" and POSTs
 * "obj", so callers can cancel either group by tag.
 */
package com.galnotra.sdk.core;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.galnotra.sdk.core.libcoreInterface.HttpCallbackListener;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/**
 * 基于 Volley 的 http 请求
 */
public class HttpHelper {

    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully built object.
     */
    public static volatile HttpHelper instance;

    /**
     * Per-attempt timeout in milliseconds. It is read each time a request is built, so a change
     * affects only later requests.
     */
    public int timeoutMs = 10000;

    /**
     * Zero means Volley makes one attempt and never retries. Fallback is left to callers such as
     * ParkWayInitHelper, which moves on to the next host.
     */
    public int maxRetries = 0;

    public static HttpHelper getInstance() {
        if (null == instance) {
            synchronized (HttpHelper.class) {
                if(null == instance) {
                    instance = new HttpHelper();
                }
            }
        }
        return instance;
    }

    /**
     * http get
     * @param context The {@link Context} to use.
     * @param urlStr 参数使用 ? ＆ 形式拼接在一起
     */
    public void sendGet(Context context, String urlStr, HashMap<String, Object> params, final HttpCallbackListener listener) {
        // Null params leave the URL as given. An empty map yields an empty query, so no bare '?'
        // is added; for example {"a":1} on base u gives u?a=1.
        if (params != null) {
            String paramsStr = buildQuery(params);
            if (!TextUtils.isEmpty(paramsStr)) {
                urlStr = urlStr + "?" + paramsStr;
            }
        }
        // A null body makes Volley send this request as a GET.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
            urlStr,
            null,
            new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    // If the listener's success handler throws, fail("") is also called, so one
                    // response can reach both callbacks.
                    try {
                        if (listener != null) {
                            Log.e("test", "=== >>> onResponse success");
                            listener.success(response);
                        }
                    } catch (Exception e) {
                        if (listener != null) {
                            listener.fail("");
                        }
                        System.out.println(" === 01 >>> " + e.toString());
                    }
                }
            },
            new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    String errorCode;
                    // With no network response (timeout, no connection) the code comes from the
                    // error's class. Otherwise it is the HTTP status; a 404 reply gives "404".
                    if(error.networkResponse == null){
                        errorCode = errorCodeOf(error);
                    }else {
                        errorCode = String.valueOf(error.networkResponse.statusCode);
                    }
                    System.out.println("=== onErrorResponse error " + errorCode);
                    if (listener != null) {
                        listener.fail(errorCode);
                    }
                }
            }
        );
        // ParkWayInitHelper cancels everything with this tag when it moves to the next host, and
        // that includes every GET sent here.
        jsonObjectRequest.setTag("park_way");
        // With zero retries the backoff multiplier never applies: there is one attempt lasting
        // timeoutMs.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(timeoutMs, maxRetries, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        RequestQueueHolder.getInstance(context).addRequest(jsonObjectRequest);
    }


    public void sendPostJson(Context ctx, final String url, HashMap<String, Object> jsonParams, final HttpCallbackListener cb) {
        // A null map returns without calling cb, so the caller gets neither success nor fail.
        if (jsonParams == null) {
            return;
        }

        final JSONObject jsonReq = new JSONObject(jsonParams);

        JsonObjectRequest request = new JsonObjectRequest(
            Request.Method.POST,
            url,
            jsonReq,
            new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(final JSONObject response) {
                    try {
                        // A non-empty "error" field is only logged. The response still goes to
                        // success, so callers must check it themselves.
                        if (!TextUtils.isEmpty(response.optString("error"))) {
                            System.out.println(" === err >>> " + response.toString());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (cb != null) {
                        cb.success(response);
                    }
                }
            },
            new Response.ErrorListener() {
                @Override
                public void onErrorResponse(final VolleyError error) {
                    // On failure a log line is written and cb receives fail with the error code.
                    String errorCode = error.networkResponse != null
                            ? String.valueOf(error.networkResponse.statusCode) : errorCodeOf(error);
                    System.out.println("=== err " + errorCode + " === error msg : " + error.getMessage());
                    if (cb != null) {
                        cb.fail(errorCode);
                    }
                }
            }
        );
        // Tagged "obj", so cancelling the "park_way" tag leaves POSTs running.
        request.setTag("obj");
        request.setRetryPolicy(new DefaultRetryPolicy(timeoutMs, maxRetries, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        RequestQueueHolder.getInstance(ctx).addRequest(request);
    }

    public void sendAuthorizedPost(Context ctx, final String url, final String token, final HttpCallbackListener cb) {
        // A null token returns silently without calling cb.
        if (token == null) {
            return;
        }
        // The map is always empty, so the body is always {}.
        HashMap<String, Object> jsonParams = new HashMap<>();

        JsonObjectRequest req = new JsonObjectRequest(
            Request.Method.POST,
            url,
            new JSONObject(jsonParams),
            new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(final JSONObject response) {
                    try {
                        if (cb != null) {
                            cb.success(response);
                        }
                    } catch (Exception e) {
                        System.out.println(" === 02>>> " + e.toString());
                    }
                }
            },
            new Response.ErrorListener() {
                @Override
                public void onErrorResponse(final VolleyError error) {
                    String errorCode = error.networkResponse != null
                            ? String.valueOf(error.networkResponse.statusCode) : errorCodeOf(error);
                    System.out.println("=== err " + errorCode + " === error msg : " + error.getMessage());
                    if (cb != null) {
                        cb.fail(errorCode);
                    }
                }
            }
        ) {
            // Overriding getHeaders makes this map the request headers; a token abc gives "Bearer
            // abc".
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map headers = new HashMap();
                headers.put("Authorization", "Bearer " + token);
                return headers;
            }
        };
        req.setTag("obj");
        req.setRetryPolicy(new DefaultRetryPolicy(timeoutMs, maxRetries, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        RequestQueueHolder.getInstance(ctx).addRequest(req);
    }


    /**
     * 异常类型获取，使用自定义 error code 400，500，-2
     */
    public static String errorCodeOf(Object error) {
        // The checks run in this order. Anything else, such as a parse error, gives an empty code,
        // and a timeout gives "400" even though no HTTP 400 arrived.
        if (error instanceof TimeoutError) {
            return "400";
        }
        if (isServerError(error)) {
            return "500";
        }
        if (isNetworkError(error)) {
            return "-2";
        }
        return "";
    }

    public static boolean isNetworkError(Object error) {
        return (error instanceof NetworkError) || (error instanceof NoConnectionError);
    }

    public static boolean isServerError(Object error) {
        // Auth failures are grouped with server errors and so also map to "500".
        return (error instanceof ServerError) || (error instanceof AuthFailureError);
    }

    // key 与 value 均使用 urlencode，value 不加引号
    public static String buildQuery(HashMap<String, Object> map) {
        // Spaces are encoded as '+', so {"q":"a b"} gives "q=a+b".
        return buildQueryString(map,false, true);
    }

    /**
     * Joins entries as key=value pairs separated by '&', in HashMap iteration order rather than
     * insertion order. plateValue wraps each value in double quotes, and bKeyEncoding URL-encodes
     * both key and value as UTF-8. A null map returns null and an empty map returns "".
     */
    public static String buildQueryString(HashMap<String, Object> map, boolean plateValue, boolean bKeyEncoding) {
        if (map == null || map.keySet() == null) {
            return null;
        }

        StringBuilder builder = new StringBuilder();

        //拼接参数
        try {
            Set<String> keys = map.keySet();

            boolean isFirst = true;
            // Null keys are skipped before the separator is written, so they leave no "&&" gap.
            for (String key : keys) {
                if (key == null) {
                    continue;
                }
                if(isFirst) {
                    isFirst = false;
                } else {
                    builder.append("&");
                }

                if (bKeyEncoding) {
                    try {
                        builder.append(URLEncoder.encode(key, "UTF-8"));
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                } else {
                    builder.append(key);
                }

                // A null value becomes the text "null", so {"k":null} gives k=null.
                String value = String.valueOf(map.get(key));

                if (value != null) {
                    builder.append("=");
                    // The quotes go around the encoded value, giving a="x".
                    if (plateValue) {
                        builder.append("\"");
                    }
                    if (bKeyEncoding) {
                        try {
                            builder.append(URLEncoder.encode(value, "UTF-8"));
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    } else {
                        builder.append(value);
                    }

                    if (plateValue) {
                        builder.append("\"");
                    }
                }
            }

        } catch (Exception e) {
            // Any other failure keeps what was built so far, and that partial string is returned.
            e.printStackTrace();
        }
        Log.e("test", "builder.toString() "+builder.toString());
        return builder.toString();
    }
}
