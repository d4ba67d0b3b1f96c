package com.galnotra.sdk.compliance.useragreement

import android.content.Context
import com.galnotra.sdk.core.async.ResultCallback
import com.galnotra.sdk.core.async.Task

/**
 * 用户协议服务
 */
interface UserAgreementService {

    /**
     * Fetches the current agreement and answers, on the main thread, whether the user has
     * accepted it.
     */
    fun checkAgreementStatusAsync(context: Context, _callback: ResultCallback<UserAgreementStatus, Unit>): Task

    /**
     * The agreement found by the last check, or null before any check.
     */
    fun getUserAgreement(): UserAgreement?

    /**
     * Stores the user's answer for the agreement of the last check and broadcasts it (29 accepted,
     * 23 not accepted).
     */
    fun setAgreementStatus(context: Context, status: UserAgreementStatus)
}
