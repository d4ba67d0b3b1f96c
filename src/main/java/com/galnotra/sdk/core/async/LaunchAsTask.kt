package com.galnotra.sdk.core.async

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * Runs block in this scope and hands its value, or its failure, to callback. Cancelling the task
 * cancels the block.
 */
fun <T> CoroutineScope.launchAsTask(
    name: String,
    callback: ResultCallback<T, Unit>?,
    block: suspend CoroutineScope.() -> T,
): Task {
    val job = launch {
        val result: CallResult<T, Unit?> = try {
            CallResult.Success(block())
        } catch (e: CancellationException) {
            if (!isActive) throw e
            CallResult.Error(-1, e.message ?: e.toString(), Unit)
        } catch (e: GeneralException) {
            CallResult.Error(e.errCode, e.errMsg, Unit)
        } catch (e: Exception) {
            CallResult.Error(-1, e.message ?: e.toString(), Unit)
        }
        callback?.onComplete(result)
    }
    return object : Task {
        override fun cancel() {
            job.cancel()
        }
    }
}
