/*
 * Contract for rewriting a request parameter map before sending.
 */
package com.galnotra.sdk.base.network;

import java.util.Map;

/**
 * 功能描述：https和http请求参数封装接口
 */
public interface RequestParamsWrapper {
    Map<String, String> wrapRequestParams(Map<String, String> params);
}
