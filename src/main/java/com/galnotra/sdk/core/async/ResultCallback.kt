package com.galnotra.sdk.core.async

import android.os.Handler
import android.os.Looper

/**
 * The result of an asynchronous call. An Error may carry a null extra, whatever E is.
 */
fun interface ResultCallback<T, E> {
    fun onComplete(result: CallResult<T, E?>)
}

/**
 * Splits a result into onSuccess and onError.
 */
abstract class SimpleResultCallback<T, E> : ResultCallback<T, E> {
    abstract fun onSuccess(result: T)

    abstract fun onError(errCode: Int, errMsg: String, extra: E?)

    override fun onComplete(result: CallResult<T, E?>) {
        when (result) {
            is CallResult.Success -> onSuccess(result.data)
            is CallResult.Error -> onError(result.errCode, result.errMsg, result.extra)
        }
    }
}

fun <T, E> callSuccess(callback: ResultCallback<T, E>?, data: T) {
    callback?.onComplete(CallResult.Success(data))
}

fun <T, E> callError(callback: ResultCallback<T, E>?, errCode: Int, errMsg: String) {
    callback?.onComplete(CallResult.Error(errCode, errMsg, null))
}

/**
 * The same callback, its results delivered on the main thread.
 */
fun <T, E> ResultCallback<T, E>.onMainThread(): ResultCallback<T, E> {
    val origin = this
    return ResultCallback { result ->
        if (Looper.myLooper() == Looper.getMainLooper()) {
            origin.onComplete(result)
        } else {
            Handler(Looper.getMainLooper()).post { origin.onComplete(result) }
        }
    }
}
