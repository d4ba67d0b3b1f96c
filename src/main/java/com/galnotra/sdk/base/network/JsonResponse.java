/*
 * Parses a raw response string into an error code, an optional message, and the data and result
 * objects, choosing one of two envelope formats by request path. parseData is the public entry
 * point: the private constructor only stores the text, and parseV1 or parseV2 then fill the
 * remaining fields in place. isSuccess is true only when the code is 0 and no message was set.
 */
package com.galnotra.sdk.base.network;

import com.galnotra.sdk.common.util.LLog;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonResponse {
    private static final String TAG = "JsonResponse";

    private int errCode;
    private String errMsg;
    private String jsonResponse;
    private JSONObject data;
    private JSONObject result;

    public static final JsonResponse parseData(String filePath, String response) {
        if (response != null) {
            JsonResponse jsonResponse = new JsonResponse(response);
            JsonResponse jsonResponse2;
            // Paths containing /v2/api/ or /api/park/sdk/ use the result/data envelope; every
            // other path uses the v1 error-object format.
            if (!filePath.contains("/v2/api/") && !filePath.contains("/api/park/sdk/")) {
                jsonResponse2 = parseV1(jsonResponse);
                LLog.d(TAG, "parseData v1 = " + filePath + ", response = " + response);
            } else {
                jsonResponse2 = parseV2(jsonResponse);
                LLog.d(TAG, "parseData v2 = " + filePath + ", response = " + response);
            }
            return jsonResponse2;
        }
        return null;
    }

    private static JsonResponse parseV1(JsonResponse jsonResponse) {
        try {
            jsonResponse.data = new JSONObject(jsonResponse.jsonResponse);
            // Example: {"error":{"code":401,"message":"denied"}} gives errCode 401 and errMsg
            // "denied", while an error object without code leaves errCode at -1. A body without an
            // error key counts as success, with data set to the whole object.
            if (jsonResponse.data.has("error")) {
                jsonResponse.errCode = -1;
                jsonResponse.errMsg = null;
                JSONObject errorObj = jsonResponse.data.getJSONObject("error");
                if (errorObj != null && errorObj.has("code")) {
                    jsonResponse.errCode = errorObj.getInt("code");
                    jsonResponse.errMsg = errorObj.getString("message");

                }
            } else {
                jsonResponse.errCode = 0;
                jsonResponse.errMsg = null;
            }
        } catch (JSONException e) {
            // Malformed JSON, or an error object with a code but no message, lands here with the
            // fixed code 10021001; data stays null only when the text itself failed to parse.
            jsonResponse.errCode = 10021001;
            jsonResponse.errMsg = null;
            LLog.re(TAG, "parse v1 error " + e);
        }
        return jsonResponse;
    }

    private static JsonResponse parseV2(JsonResponse jsonResponse) {
        if (jsonResponse == null || jsonResponse.jsonResponse == null) {
            return jsonResponse;
        }
        try {
            JSONObject tmp = new JSONObject(jsonResponse.jsonResponse);
            // getJSONObject throws when result is missing, while optJSONObject lets data be null.
            // For {"result":{"code":5,"msg":"x"}} this yields errCode 5, errMsg "x" and null data.
            jsonResponse.result = tmp.getJSONObject("result");
            jsonResponse.data = tmp.optJSONObject("data");

            if (jsonResponse.result.getInt("code") == 0) {
                jsonResponse.errCode = 0;
                jsonResponse.errMsg = null;
            } else {
                if (jsonResponse.result.has("code"))
                    jsonResponse.errCode = jsonResponse.result.getInt("code");
                if (jsonResponse.result.has("msg"))
                    jsonResponse.errMsg = jsonResponse.result.getString("msg");
            }
        } catch (Exception e) {
            // Catches any Exception, including a missing code key, and maps it to 10021001.
            jsonResponse.errCode = 10021001;
            jsonResponse.errMsg = null;
            LLog.re(TAG,  "parse v2 error " + e);
        }
        return jsonResponse;
    }

    private JsonResponse(String jsonResponse) {
        this.jsonResponse = jsonResponse;
    }

    public int getErrCode() {
        return errCode;
    }

    public String getErrMsg() {
        return errMsg;
    }

    public String getJsonResponse() {
        return jsonResponse;
    }

    public JSONObject getData() {
        return data;
    }

    public JSONObject getResult() {
        return result;
    }

    public boolean isSuccess() {
        return errMsg == null && errCode == 0;
    }

    @Override
    public String toString() {
        return "JsonResponse{" +
                "errCode=" + errCode +
                ", errMsg='" + errMsg + '\'' +
                ", jsonResponse='" + jsonResponse + '\'' +
                ", data=" + data +
                ", result=" + result +
                '}';
    }
}
