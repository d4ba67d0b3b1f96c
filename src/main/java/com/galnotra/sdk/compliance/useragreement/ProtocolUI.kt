package com.galnotra.sdk.compliance.useragreement

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import com.galnotra.sdk.abroad.activity.ProtocolV2Activity
import com.galnotra.sdk.common.constant.Constants
import com.galnotra.sdk.common.util.LLog
import com.galnotra.sdk.core.async.CallResult
import com.galnotra.sdk.core.async.GeneralException
import com.galnotra.sdk.core.async.suspendCoroutineSafe
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

/**
 * The user-agreement step of init: asks the agreement service whether the user has accepted the
 * current agreement; if not, shows the agreement screen and waits for the user's answer.
 */
object ProtocolUI {

    private const val TAG = "ProtocolUI"

    /**
     * @throws GeneralException when the agreement status cannot be read
     */
    suspend fun showProtocolIfNeeded(context: Context): UserAgreementStatus {
        val status = checkStatus(context)
        LLog.d(TAG, "showProtocolIfNeeded: status $status")
        if (status == UserAgreementStatus.ACCEPTED) {
            return status
        }
        return showProtocol(context)
    }

    private suspend fun checkStatus(context: Context): UserAgreementStatus = suspendCoroutineSafe { cont ->
        UserAgreementServiceFactory.getInstance().checkAgreementStatusAsync(context) { result ->
            when (result) {
                is CallResult.Success -> cont.resume(result.data)
                is CallResult.Error -> cont.resumeWithException(GeneralException(result.errCode, result.errMsg, result.extra))
            }
        }
    }

    /**
     * The screen records the answer through the agreement service, which broadcasts it: 29 the
     * user agreed, 23 the user did not agree, 56 the screen closed without an answer.
     */
    private suspend fun showProtocol(context: Context): UserAgreementStatus = suspendCoroutineSafe { cont ->
        val appContext = context.applicationContext
        val receiver = object : BroadcastReceiver() {
            override fun onReceive(ctx: Context, intent: Intent) {
                val type = intent.getIntExtra("type", -1)
                if (type != 29 && type != 23 && type != 56) {
                    return
                }
                appContext.unregisterReceiver(this)
                cont.resume(if (type == 29) UserAgreementStatus.ACCEPTED else UserAgreementStatus.NOT_ACCEPTED)
            }
        }
        appContext.registerReceiver(receiver, IntentFilter(Constants.BroadcastConstants.getRequiredAction(appContext)))
        val intent = Intent(appContext, ProtocolV2Activity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        appContext.startActivity(intent)
    }
}
