package com.galnotra.sdk.account.base

/**
 * One step of a [Chain]. It either returns a response itself or hands the request on with
 * chain.proceed.
 */
interface Interceptor<Req, Resp, Ctx> {
    suspend fun intercept(request: Req, chain: Chain<Req, Resp, Ctx>): Resp
}
