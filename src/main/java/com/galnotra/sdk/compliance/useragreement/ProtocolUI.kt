/*
 * Decides at SDK start whether the agreement screen is needed, and suspends the caller until it is
 * answered. checkStatus turns the service's callback check into a cancellable suspend call. Only a
 * status other than ACCEPTED leads to showAndAwaitAnswer, which listens for the answer broadcast
 * and then opens the screen. A failed check is thrown as GeneralException out of
 * showProtocolIfNeeded.
 */
package com.galnotra.sdk.compliance.useragreement

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import com.galnotra.sdk.abroad.activity.ProtocolV2Activity
import com.galnotra.sdk.common.constant.Constants
import com.galnotra.sdk.common.util.LLog
import com.galnotra.sdk.core.async.GeneralException
import com.galnotra.sdk.core.async.SimpleResultCallback
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * The user-agreement step of initSDKConfig.
 */
object ProtocolUI {

    private const val TAG = "ProtocolUI"

    /**
     * These are values of the intent's "type" extra; any other value, or a missing extra read as
     * -1, is ignored and leaves the receiver waiting.
     */
    private const val TYPE_ACCEPTED = 29
    private const val TYPE_NOT_ACCEPTED = 23
    private const val TYPE_EXIT_EXCEPTIONALLY = 56

    /**
     * Checks the agreement; when the user has not accepted it, shows ProtocolV2Activity and waits
     * for the answer: ACCEPTED on broadcast 29, NOT_ACCEPTED on 23 or when the screen closes
     * without an answer (56).
     */
    suspend fun showProtocolIfNeeded(context: Context): UserAgreementStatus {
        val status = checkStatus(context)
        LLog.d(TAG, "showProtocolIfNeeded: $status")
        if (status == UserAgreementStatus.ACCEPTED) {
            return status
        }
        return showAndAwaitAnswer(context)
    }

    private suspend fun checkStatus(context: Context): UserAgreementStatus =
        suspendCancellableCoroutine { cont ->
            val callback = object : SimpleResultCallback<UserAgreementStatus, Unit>() {
                override fun onSuccess(result: UserAgreementStatus) {
                    cont.resume(result)
                }

                override fun onError(errCode: Int, errMsg: String, extra: Unit?) {
                    cont.resumeWithException(GeneralException(errCode, errMsg))
                }
            }
            val task = UserAgreementServiceFactory.getInstance().checkAgreementStatusAsync(context, callback)
            // Cancelling the coroutine cancels the service task, so a late result does not resume
            // a cancelled continuation.
            cont.invokeOnCancellation { task.cancel() }
        }

    private suspend fun showAndAwaitAnswer(context: Context): UserAgreementStatus =
        suspendCancellableCoroutine { cont ->
            val appContext = context.applicationContext ?: context
            val receiver = object : BroadcastReceiver() {
                override fun onReceive(c: Context, intent: Intent) {
                    val answer = when (intent.getIntExtra("type", -1)) {
                        TYPE_ACCEPTED -> UserAgreementStatus.ACCEPTED
                        TYPE_NOT_ACCEPTED, TYPE_EXIT_EXCEPTIONALLY -> UserAgreementStatus.NOT_ACCEPTED
                        else -> return
                    }
                    // Unregistered before resuming, so a second broadcast, for example 23 after
                    // 29, finds no receiver and cannot answer twice.
                    appContext.unregisterReceiver(this)
                    // The caller may have been cancelled while the screen was open; then the
                    // answer is dropped.
                    if (cont.isActive) {
                        cont.resume(answer)
                    }
                }
            }
            // Registered on the application context before startActivity, so an answer sent as
            // soon as the screen opens is not missed.
            val filter = IntentFilter(Constants.BroadcastConstants.getRequiredAction(appContext))
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                // From API 33 the receiver is marked not exported, so broadcasts from other apps
                // do not reach it.
                appContext.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED)
            } else {
                appContext.registerReceiver(receiver, filter)
            }
            cont.invokeOnCancellation {
                try {
                    appContext.unregisterReceiver(receiver)
                } catch (e: IllegalArgumentException) {
                    // already unregistered by its answer
                }
            }
            val intent = Intent(context, ProtocolV2Activity::class.java)
            if (context !is Activity) {
                // Starting an activity from a non-Activity context needs a new task, or the
                // platform refuses the start.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }
}
