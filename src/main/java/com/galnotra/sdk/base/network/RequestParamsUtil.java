package com.galnotra.sdk.base.network;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Builds a request body or query: "k1=v1&k2=v2", keys and values URL-encoded (UTF-8), null
 * values sent empty.
 */
public final class RequestParamsUtil {

    private RequestParamsUtil() {
    }

    /** The params plus the common fields of the engine's RequestParamsWrapper. */
    public static String buildRequestParams(Map<String, String> params) {
        return buildRequestParams(params, true);
    }

    /**
     * @param isRand true adds the common fields of the engine's RequestParamsWrapper (when one is
     *               set); false sends the params as they are.
     */
    public static String buildRequestParams(Map<String, String> params, boolean isRand) {
        Map<String, String> all = params;
        RequestParamsWrapper wrapper = HttpsEngine.getInstance().getRequestParamsWrapper();
        if (isRand && wrapper != null) {
            all = wrapper.wrapRequestParams(params);
        }
        StringBuilder sb = new StringBuilder();
        if (all == null) {
            return "";
        }
        for (Map.Entry<String, String> e : all.entrySet()) {
            if (e.getKey() == null) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(encode(e.getKey())).append('=').append(encode(e.getValue()));
        }
        return sb.toString();
    }

    private static String encode(String s) {
        if (s == null) {
            return "";
        }
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return s;
        }
    }
}
