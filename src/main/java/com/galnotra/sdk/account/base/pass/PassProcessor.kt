/*
 * Runs a password operation: the converter's map is copied into a mutable PassRequest with the
 * action, and a Chain of the interceptors processes it and returns the PassResponse.
 */
package com.galnotra.sdk.account.base.pass

import com.galnotra.sdk.account.base.Chain
import com.galnotra.sdk.account.base.Interceptor

class PassProcessor<P>(
    private val paramsConverter: PassParamsConverter<P>,
    private val interceptors: List<Interceptor<PassRequest, PassResponse, PassContext>>,
) {
    suspend fun proceed(action: PassAction, params: P, context: PassContext): PassResponse {
        val requestParams = paramsConverter.convert(params, context).toMutableMap()
        return Chain(context, interceptors).proceed(PassRequest(action, requestParams))
    }
}
