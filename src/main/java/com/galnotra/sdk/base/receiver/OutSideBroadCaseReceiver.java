/*
 * Handles broadcasts sent into the SDK from outside on the required outside action, dispatching on
 * the int extra "type". Type 1000 starts account binding on the remembered activity. Type 1004
 * either starts a captcha flow or, while the SDK's captcha state is set, answers at once with a
 * failed-verification broadcast on the same action that echoes the caller's flag.
 */
package com.galnotra.sdk.base.receiver;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.galnotra.sdk.LilithSDK;
import com.galnotra.sdk.base.manager.CaptchaManager;
import com.galnotra.sdk.common.constant.Constants;
import com.galnotra.sdk.common.util.LLog;

import java.lang.ref.SoftReference;

public class OutSideBroadCaseReceiver extends BroadcastReceiver {

    private static final String TAG = "OutSideBroadCaseReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        // A null action from Constants makes every intent be ignored, as does any intent whose
        // action differs.
        String action = Constants.BroadcastConstants.getRequiredOutsideAction(context);
        if (action == null || !action.equals(intent.getAction())) {
            return;
        }

        // A missing "type" gives -1, which no case matches, so the intent is dropped without
        // reply.
        int type = intent.getIntExtra("type", -1);
        LLog.d(TAG, "onReceive type = " + type);

        // Only the reference itself is null-checked below; its referent from get() is passed on as
        // is.
        SoftReference<Activity> activityReference = LilithSDK.getInstance().getActivityReference();

        switch (type) {
            case 1000: {
                // 游客绑定
                if (activityReference != null) {
                    LilithSDK.getInstance().startBindAccount(activityReference.get());
                }
                break;
            }

            case 1004: {

                // 验证服务
                if (activityReference != null) {
                    // Without "verify_service_type" nothing happens and no reply broadcast is
                    // sent.
                    if (intent.hasExtra("verify_service_type")) {

                        String webSwitchType = intent.getStringExtra("verify_service_type");
                        String dealUrl = intent.getStringExtra("notify_url");
                        String contextId = intent.getStringExtra("context");
                        String flag = intent.getStringExtra("flag");
                        // While the captcha state set by type 35 in SDKBroadCastReceiver is true,
                        // no second captcha is started.
                        if (LilithSDK.getInstance().getCaptchaState()) {
                            // 向外部发送一条验证失败广播
                            sendVerifyServiceBroadcastToOutSide(context, flag);
                        } else {
                            CaptchaManager.getInstance().captcha(activityReference.get(),
                                    webSwitchType,
                                    contextId,
                                    dealUrl,
                                    flag,
                                    true,
                                    null);
                        }
                    }

                }
                break;
            }
        }
    }

    /**
     * The reply is type 1005 with success false, empty token and notify_result, error_code 100 and
     * the caller's flag.
     */
    private void sendVerifyServiceBroadcastToOutSide(Context context, String flag) {
        Intent intent = new Intent(Constants.BroadcastConstants.getRequiredOutsideAction(context));
        intent.putExtra("type", 1005);
        intent.putExtra("success", false);
        intent.putExtra("token", "");
        intent.putExtra("notify_result", "");
        intent.putExtra("error_code", 100);
        intent.putExtra("flag", flag);
        context.sendBroadcast(intent);
    }
}
