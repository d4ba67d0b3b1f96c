/*
 * Singleton compliance service that sends heartbeat requests to one replaceable heartbeat manager
 * and sends identity checks to the identify module according to the parameter type.
 * setHeartBeatCallback must run first, because until then the manager is null and triggerHeartBeat
 * and cancelHeartBeat do nothing. Exceptions thrown during heartbeat setup or identify are logged
 * and not rethrown.
 */
package com.galnotra.sdk.compliance

import android.app.Activity
import com.galnotra.sdk.common.util.LLog
import com.galnotra.sdk.compliance.abuse.HeartBeatCallback
import com.galnotra.sdk.compliance.abuse.HeartBeatManager
import com.galnotra.sdk.compliance.identify.LLHIdentify
import com.galnotra.sdk.compliance.identify.bean.AbroadIdentifyParams
import com.galnotra.sdk.compliance.identify.bean.DomesticIdentifyParams
import com.galnotra.sdk.compliance.identify.interfaces.IIdentifyParams
import com.galnotra.sdk.compliance.identify.interfaces.IdentifyCallback

internal object LLHCompliance : ComplianceService {

    private const val TAG = "LLHCompliance"

    /**
     * Null until setHeartBeatCallback succeeds, and shared by every caller because the holder is a
     * singleton object.
     */
    private var manager : HeartBeatManager? = null

    override fun setHeartBeatCallback(callback: HeartBeatCallback?) {
        try {
            // Each call builds a new manager and replaces the previous one, which is stopped and
            // unregistered first. A null callback is still passed through.
            manager?.let { it.cancelTask(); it.onDestroy() }
            this.manager = HeartBeatManager(callback)
            manager?.onCreate()
        } catch (e : Exception) {
            LLog.re(TAG,"setHeartBeatCallback: fail $e")
        }
    }

    override fun triggerHeartBeat() {
        manager?.onAbusePreventionStateChanged()
    }

    override fun cancelHeartBeat() {
        manager?.cancelTask()
    }

    override fun identify(activity: Activity?, identify: IIdentifyParams?, callback: IdentifyCallback?) {
        try {
            // Params of any other type, including null, match neither branch, so nothing runs and
            // the callback is not called here.
            if (identify is AbroadIdentifyParams) {
                LLHIdentify.realNameForVietnam(activity, identify, callback)
            } else if(identify is DomesticIdentifyParams) {
                LLHIdentify.identify(activity, identify, callback)
            }
        } catch (e : Exception) {
            LLog.re(TAG,"identify: fail $e")
        }
    }

}
