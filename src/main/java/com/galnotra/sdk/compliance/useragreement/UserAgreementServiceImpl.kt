/*
 * Decides whether the user has accepted the current user agreement and records their choice.
 * checkAgreementStatusAsync loads the agreement on a background executor and caches its id,
 * version and URLs in volatile fields. It then derives the status and reports it on the main
 * thread. getUserAgreement and setAgreementStatus only read those cached fields, so before a check
 * completes they see a null id, version 0 and no agreement.
 */
package com.galnotra.sdk.compliance.useragreement

import android.content.Context
import com.galnotra.sdk.base.SDKRuntime
import com.galnotra.sdk.common.util.LLog
import com.galnotra.sdk.compliance.useragreement.internal.ProtocolUtil
import com.galnotra.sdk.compliance.useragreement.internal.UserAgreementHandler
import com.galnotra.sdk.compliance.useragreement.internal.UserAgreementInfo
import com.galnotra.sdk.compliance.useragreement.internal.UserAgreementStateStore
import com.galnotra.sdk.core.async.CallResult
import com.galnotra.sdk.core.async.EmptyTask
import com.galnotra.sdk.core.async.ResultCallback
import com.galnotra.sdk.core.async.Task
import com.galnotra.sdk.core.async.onMainThread

internal class UserAgreementServiceImpl : UserAgreementService {

    companion object {
        private const val TAG = "UserAgreementServiceImpl"
    }

    /**
     * Written from the fetch callback and read by whichever thread calls setAgreementStatus.
     * Volatile makes each write visible, but the three fields are written one after another, not
     * as a unit.
     */
    @Volatile
    private var currentId: String? = null

    @Volatile
    private var currentVersion = 0L

    @Volatile
    private var currentUserAgreement: UserAgreement? = null

    override fun checkAgreementStatusAsync(
        context: Context,
        _callback: ResultCallback<UserAgreementStatus, Unit>
    ): Task {
        LLog.d(TAG, "checkAgreementStatusAsync: ")
        val mainThreadCallback = _callback.onMainThread()
        // 如果是云游戏，那么立刻返回已同意
        if (SDKRuntime.getInstance().isCloudGame) {
            LLog.d(TAG, "checkAgreementStatusAsync: CloudGame NOT SHOW")
            mainThreadCallback.onComplete(CallResult.Success(UserAgreementStatus.ACCEPTED))
            return EmptyTask
        }
        // 放到后台线程执行，不阻塞当前（可能的）主线程调用
        SDKRuntime.getInstance().threadManager.shortTaskExecutor.execute {
            getAgreementAndCheckStatus(mainThreadCallback)
        }
        return EmptyTask
    }

    private fun getAgreementAndCheckStatus(callback: ResultCallback<UserAgreementStatus, Unit>) {
        val userAgreementHandler = UserAgreementHandler()
        userAgreementHandler.getUserAgreement { agreementResult ->
            LLog.i(TAG, "getUserAgreement: $agreementResult")
            // 获取失败时协议信息为空，回退使用 parkway 的协议来源
            val agreementInfo = (agreementResult as? CallResult.Success<UserAgreementInfo?, *>)?.data
            val id = agreementInfo?.id
            val version = agreementInfo?.version ?: 0L
            currentId = id
            currentVersion = version
            currentUserAgreement = if (agreementInfo == null) {
                getUserAgreementFromParkway()
            } else {
                getUserAgreementFromInfo(agreementInfo)
            }
            // The status is computed after the cached fields are set, so code reached from the
            // callback sees the new agreement through getUserAgreement.
            val status = checkAgreementStatus(id, version)
            callback.onComplete(CallResult.Success(status))
        }
    }

    /**
     * With a null id, either any stored acceptance or a legacy flag that hides the protocol view
     * counts as accepted, and nothing new is stored.
     */
    private fun checkAgreementStatus(id: String?, version: Long): UserAgreementStatus {
        if (id == null) {
            val status = UserAgreementStatus.withAccepted(
                UserAgreementStateStore.hasAnyAcceptRecord() ||
                        !ProtocolUtil.isShouldShowProtocolView(version)
            )
            LLog.d(TAG, "fallback to parkway protocol: $status")
            return status
        }
        // Once any new-style record exists, the answer comes from didUserAccept for this id and
        // version, and the legacy flag is no longer consulted.
        var isUserAccept: Boolean = if (UserAgreementStateStore.hasAnyRecord()) {
            UserAgreementStateStore.didUserAccept(id, version)
        } else {
            // 没有新记录时，回退检查旧的同意标记
            val accepted = !ProtocolUtil.isShouldShowProtocolView(version)
            LLog.d(TAG, "no new record, check legacy accept flag: $accepted")
            // Copies a legacy acceptance into the new store so later checks take the first branch.
            // A legacy refusal is not stored.
            if (accepted) {
                // 存一下
                UserAgreementStateStore.setUserAccepted(id, version, true)
            }
            accepted
        }
        return UserAgreementStatus.withAccepted(isUserAccept)
    }

    private fun getUserAgreementFromInfo(agreementInfo: UserAgreementInfo): UserAgreement? {
        // privacy_url 或 term_url 为空时返回 null
        return UserAgreement.create(
            agreementInfo.urls["privacy_url"],
            agreementInfo.urls["term_url"],
            agreementInfo.urls["user_rule_url"],
            agreementInfo.urls["childsafety_url"],
            agreementInfo.urls["personal_info_url"],
            agreementInfo.urls["third_share_info_url"],
            agreementInfo.urls["privacy_outline_url"]
        )
    }

    /**
     * Reads the URLs from the SDK runtime config. This is used when the fetch returned no
     * agreement info.
     */
    private fun getUserAgreementFromParkway(): UserAgreement? {
        val configParam = SDKRuntime.getInstance().configParmsInfo
        return UserAgreement.create(
            configParam.privacyUrl,
            configParam.termUrl,
            configParam.userRuleUrl,
            configParam.childrenSafetyUrl,
            configParam.personalInfoUrl,
            configParam.thirdShareInfoUrl,
            configParam.privacyOutlineUrl
        )
    }

    override fun getUserAgreement(): UserAgreement? {
        LLog.d(TAG, "getUserAgreement: ")
        return currentUserAgreement
    }

    /**
     * Records the choice against the id and version cached by the last check, so a call made
     * before any check stores a null id and version 0. Any status other than ACCEPTED counts as a
     * refusal and sends the no-agree broadcast.
     */
    override fun setAgreementStatus(context: Context, status: UserAgreementStatus) {
        LLog.d(TAG, "setAgreementStatus: $status")
        val agreed = status == UserAgreementStatus.ACCEPTED
        UserAgreementStateStore.setUserAccepted(currentId, currentVersion, agreed)
        if (agreed) {
            ProtocolUtil.sendUserConfirmBroadcast(context)
        } else {
            ProtocolUtil.sendUserNoAgreeBroadcast(context)
        }
    }
}
