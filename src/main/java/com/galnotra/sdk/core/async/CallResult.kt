/*
 * Represents a call outcome as Success with data or Error with a code, message and typed extra
 * payload.
 */
package com.galnotra.sdk.core.async

sealed class CallResult<out T, out E> {

    class Success<T, E>(
        val data: T,
    ) : CallResult<T, E>() {
        override fun toString(): String {
            return "Success(data=$data)"
        }
    }

    class Error<T, E>(
        val errCode: Int,
        val errMsg: String,
        val extra: E,
    ) : CallResult<T, E>() {
        override fun toString(): String {
            return "Error(errCode=$errCode, errMsg='$errMsg', extra=$extra)"
        }
    }

    /**
     * Returns null for any Error and also when a Success holds null, so the two cases cannot be
     * told apart here.
     */
    fun getOrNull(): T? {
        return if (this is Success) {
            this.data
        } else {
            null
        }
    }
}
