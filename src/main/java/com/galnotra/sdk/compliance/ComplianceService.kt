package com.galnotra.sdk.compliance

import android.app.Activity
import com.galnotra.sdk.compliance.abuse.HeartBeatCallback
import com.galnotra.sdk.compliance.identify.interfaces.IIdentifyParams
import com.galnotra.sdk.compliance.identify.interfaces.IdentifyCallback

/**
 * 合规服务：防沉迷心跳与实名认证
 */
interface ComplianceService {

    /**
     * Sets the callback of the heartbeat results; call before [triggerHeartBeat].
     */
    fun setHeartBeatCallback(callback: HeartBeatCallback?)

    /**
     * Starts the heartbeat when the current user needs one (every 60 s while it runs).
     */
    fun triggerHeartBeat()

    fun cancelHeartBeat()

    /**
     * Real-name check: AbroadIdentifyParams go to the Vietnam check, DomesticIdentifyParams to
     * the domestic one.
     */
    fun identify(activity: Activity?, identify: IIdentifyParams?, callback: IdentifyCallback?)
}
