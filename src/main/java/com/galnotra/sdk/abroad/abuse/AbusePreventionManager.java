/*
 * Runs the compliance heartbeat only while the main activity is in the foreground, and turns a
 * guest-timeout heartbeat into a broadcast. onCreate registers the heartbeat callback and then a
 * lifecycle observer. The observer triggers the heartbeat on resume and cancels it on pause. On a
 * guest timeout, the manager sends a type-26 broadcast, the same value the dialog manager acts on,
 * and then cancels the heartbeat until the next resume. onDestroy cancels the heartbeat and
 * removes the observer.
 */
package com.galnotra.sdk.abroad.abuse;

import android.content.Context;
import android.content.Intent;

import com.galnotra.sdk.base.SDKRuntime;
import com.galnotra.sdk.base.manager.BaseManager;
import com.galnotra.sdk.base.observer.MainActivityLifeCycleObserver;
import com.galnotra.sdk.base.strategy.DependencyManager;
import com.galnotra.sdk.common.constant.CommonSwitchType;
import com.galnotra.sdk.common.constant.Constants;
import com.galnotra.sdk.common.util.LLog;
import com.galnotra.sdk.compliance.ComplianceServiceFactory;
import com.galnotra.sdk.compliance.abuse.HeartBeatType;

/**
 * The type Abuse prevention manager.
 */
public class AbusePreventionManager extends BaseManager {

    private static final String TAG = "AbusePreventionManager";

    /**
     * Ties the heartbeat's lifetime to the main activity's resumed period.
     */
    private final MainActivityLifeCycleObserver mMainActivityLifeCycleObserver = new MainActivityLifeCycleObserver() {
        @Override
        protected void onMainActivityResume() {
            ComplianceServiceFactory.getInstance().triggerHeartBeat();
        }

        @Override
        protected void onMainActivityPause() {
            ComplianceServiceFactory.getInstance().cancelHeartBeat();
        }
    };

    @Override
    public void onCreate() {
        LLog.d(TAG, "onCreate: ");
        // Only TYPE_GUEST_TIMEOUT is handled, and every other heartbeat type is ignored. The extra
        // argument is not read.
        ComplianceServiceFactory.getInstance().setHeartBeatCallback((type, extra) -> {
            if (type == HeartBeatType.TYPE_GUEST_TIMEOUT) {
                showGuestCanIdentifyAlert();
                LLog.re(TAG, "GUEST_TIMEOUT");
            }
        });
        // The callback is set before the observer is added, so any heartbeat started by a resume
        // already has a callback to report to.
        SDKRuntime.getInstance().addObserver(mMainActivityLifeCycleObserver);

    }

    @Override
    public void onDestroy() {
        // The heartbeat is cancelled as well as the observer removed, because a heartbeat started
        // by an earlier resume would otherwise keep running.
        ComplianceServiceFactory.getInstance().cancelHeartBeat();
        SDKRuntime.getInstance().deleteObserver(mMainActivityLifeCycleObserver);
    }


    /**
     * Show guest can identify alert.
     */
    private void showGuestCanIdentifyAlert() {
        showAlertForBroadcast();
    }


    /**
     * Show alert for broadcast.
     */
    private void showAlertForBroadcast() {
        final Context context = SDKRuntime.getInstance().getApplicationContext();
        // The action is derived from the application context, and only receivers registered for
        // that action get the intent.
        String action = Constants.BroadcastConstants.getRequiredAction(context);
        Intent intent = new Intent(action);
        intent.putExtra("type", 26);
        // is_vietnam is true only when the TYPE_IS_VIETNAM common switch is valid.
        intent.putExtra("is_vietnam", DependencyManager.getInstance().commonSwitchValid(CommonSwitchType.TYPE_IS_VIETNAM));
        SDKRuntime.getInstance().sendBroadcast(intent);
        // Cancelling here stops further heartbeats until onMainActivityResume triggers them again.
        ComplianceServiceFactory.getInstance().cancelHeartBeat();
    }

}
