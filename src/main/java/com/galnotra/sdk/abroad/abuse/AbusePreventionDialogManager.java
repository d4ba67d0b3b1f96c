/*
 * Shows the guest-timeout dialog when a "showDialog" request comes through the generic invoke
 * dispatcher. For dialog type 26, it posts to the main thread a dialog that cannot be cancelled
 * and has two buttons. Each button dismisses the dialog and starts an activity that is looked up
 * by class name. The identifyAlert field is the only state kept between calls, and it stops a
 * second dialog from being built while one is still showing.
 */
package com.galnotra.sdk.abroad.abuse;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.galnotra.sdk.LilithSDK;
import com.galnotra.sdk.R;
import com.galnotra.sdk.base.manager.BaseManager;
import com.galnotra.sdk.common.util.LLog;
import com.galnotra.sdk.common.widget.ParkDialog;

public class AbusePreventionDialogManager extends BaseManager {

    /**
     * Holds the last dialog built. It is read and written only inside the main-thread runnable, so
     * the showing check and the replacement do not race with each other.
     */
    private ParkDialog identifyAlert = null;

    /**
     * These activities are resolved at run time with Class.forName, so this class has no
     * compile-time reference to them.
     */
    private static final String ACTIVITY_REAL_NAME = "com.galnotra.sdk.abroad.activity.UILessRealNameActivity";
    private static final String ACTIVITY_SWITCH_NAME = "com.galnotra.sdk.special.uiless.UILessSwitchActivity";

    public AbusePreventionDialogManager() {
    }

    @Override
    public void onCreate() {

    }

    @Override
    public void onDestroy() {

    }


    @Override
    public Object invoke(String name, Object... args) {
        // Expects args[0] to be an Activity and args[1] to be an Integer. A failed cast or index
        // is caught and printed, and the call then falls through to super.invoke.
        if ("showDialog".equals(name)) {
            try {
                if (args.length > 0) {
                    showDialog((Activity) args[0], (int) args[1]);
                    return null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return super.invoke(name, args);
    }

    public void showDialog(final Activity activity, int dialogType) {
        // 26: guest timeout
        if (dialogType == 26) {
            showActivityGustTimeOut(activity);
        }
    }

    private void showActivityGustTimeOut(final Activity activity) {
        // Building the dialog on the main looper lets callers on any thread request it. The null
        // check on activity runs only once the runnable executes.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (activity == null) {
                return;
            }
            // If a dialog is already visible, the request is dropped.
            if (identifyAlert != null && identifyAlert.isShowing()) {
                return;
            }
            // Because the dialog is not cancellable, the user must press one of the two buttons to
            // leave it.
            identifyAlert = new ParkDialog(activity).setMessage(R.string.lilith_sdk_new_real_name_goRN).setCancelable(false).setTitle(R.string.lilith_sdk_new_real_name_notice_vi)
                    .setPositiveBtn(activity.getString(R.string.lilith_sdk_new_real_name_go), dialog -> {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        showActivity(activity, ACTIVITY_REAL_NAME);
                    })
                    .setNegativeBtn(activity.getString(R.string.lilith_sdk_new_real_name_switch_account_vi), dialog -> {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        showActivity(activity, ACTIVITY_SWITCH_NAME);
                    }).show();
        });
        // The trace is logged on the calling thread as soon as the runnable is posted. It is
        // logged even when the runnable later returns early.
        LLog.reportTraceLog("page_heartbeat", "type=GuestTimeout");
    }

    private void showActivity(Activity activity, String className) {
        Class<?> className_class = null;
        try {
            // A ClassNotFoundException is printed and leaves className_class null, so no activity
            // is started.
            className_class = Class.forName(className);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        if (className_class != null) {
            // The intent's context comes from the SDK's held activity reference, but the activity
            // passed in is the one that starts it.
            Intent intent = new Intent(LilithSDK.getInstance().getActivityReference().get(), className_class);
            // Only the switch activity receives ACTION_TYPE 3.
            if (ACTIVITY_SWITCH_NAME.equals(className)) {
                intent.putExtra("ACTION_TYPE", 3);
            }
            activity.startActivity(intent);

        }
    }


}
