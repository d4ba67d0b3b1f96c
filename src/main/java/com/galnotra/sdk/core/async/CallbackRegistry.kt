/*
 * Pairs each outgoing call with its callback. newCall stores a Call under a fresh id, and
 * callSuccess or callError later remove that entry before completing it, so a repeated, null or
 * unknown id does nothing.
 */
package com.galnotra.sdk.core.async

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicLong

/**
 * Keeps callbacks under call ids, so that a result that comes back with its call id reaches its
 * callback once.
 */
class CallbackRegistry<T, E> {
    private val calls = ConcurrentHashMap<Long, Call>()

    /**
     * Cancelling drops both the callback and the map entry, so a result that arrives afterwards
     * finds nothing to call.
     */
    inner class Call(val callId: Long, callback: ResultCallback<T, E>?) : ValueHolderTask<T, E>(callback) {
        override fun cancel() {
            super.cancel()
            calls.remove(callId)
        }
    }

    fun newCall(callback: ResultCallback<T, E>?): Call {
        val call = Call(nextId.incrementAndGet(), callback)
        calls[call.callId] = call
        return call
    }

    fun callSuccess(callId: Long?, data: T) {
        take(callId)?.onComplete(CallResult.Success(data))
    }

    fun callError(callId: Long?, errCode: Int, errMsg: String, extra: E) {
        take(callId)?.onComplete(CallResult.Error(errCode, errMsg, extra))
    }

    private fun take(callId: Long?): ResultCallback<T, E>? {
        return callId?.let { calls.remove(it) }?.value
    }

    companion object {
        /**
         * Shared by every registry, so ids start at 1 and never repeat across registries.
         */
        private val nextId = AtomicLong()
    }
}
