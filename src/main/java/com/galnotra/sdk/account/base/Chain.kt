/*
 * Runs interceptors in list order, and each proceed call passes the next interceptor a fresh Chain
 * at index + 1. Calling proceed past the last interceptor throws, so the last one must return a
 * response itself.
 */
package com.galnotra.sdk.account.base

class Chain<Req, Resp, Ctx>(
    val context: Ctx,
    private val interceptors: List<Interceptor<Req, Resp, Ctx>>,
    private val interceptorIdx: Int = 0
) {
    suspend fun proceed(request: Req): Resp {
        if (interceptorIdx >= interceptors.size) {
            throw IndexOutOfBoundsException("interceptorIdx >= interceptors.size")
        }
        return interceptors[interceptorIdx].intercept(request, Chain(context, interceptors, interceptorIdx + 1))
    }
}
