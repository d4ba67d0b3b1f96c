/*
 * Turns login error codes into user-facing reactions: toasts, dialogs, jumps to the switch, bind
 * or device-used activities, and result broadcasts through CommSendBroadcast. Both handlers first
 * check the SDK's isShowCustomDialog(); when it is set, their own dialogs are skipped and the
 * failure is broadcast instead. In handleUILoginFail the alert's cancel button leaves the activity
 * open, while in handleAutoAndQuickLoginFail almost every handled code ends with a login-fail
 * broadcast and the activity finishing. Both return whether the code was recognized, and
 * unrecognized codes can fall through to CommonWidgetUtils.handleCommonError.
 */
package com.galnotra.sdk.special.uiless.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.Toast;

import com.galnotra.sdk.LilithSDK;
import com.galnotra.sdk.R;
import com.galnotra.sdk.common.callback.CommonDialogCallback;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.common.util.CommonWidgetUtils;
import com.galnotra.sdk.common.util.LLog;
import com.galnotra.sdk.common.widget.CommonToast;
import com.galnotra.sdk.common.widget.ParkDialog;
import com.galnotra.sdk.special.uiless.UILessBindActivity;
import com.galnotra.sdk.special.uiless.UILessSwitchActivity;
import com.galnotra.sdk.special.uiless.UILessUserDeviceUsedActivity;

public class CommonResultHandler {

    /**
     * 如果是没有绑定账号，需要强制去绑定
     * 其它情况，告诉用户被占用
     */
    public static void gotoForceBindOrDeviceUsedActivity(Activity act, int actionType) {
        // Only actionType 7 leads to the bind screen; any other value, including the 5 both
        // handlers below pass, leads to the device-used screen. The action type is forwarded
        // unchanged as ACTION_TYPE, and the calling activity is finished so back navigation does
        // not return to it.
        Intent intent;
        if (actionType == 7) {
            intent = new Intent(act, UILessBindActivity.class);
        } else {
            intent = new Intent(act, UILessUserDeviceUsedActivity.class);
        }
        intent.putExtra("ACTION_TYPE", actionType);
        act.startActivity(intent);
        act.finish();
    }

    /**
     * Shorthand that always lets unrecognized codes fall back to the common error display.
     */
    public static boolean handleCommonLoginFail(Activity act, int errCode) {
        return handleUILoginFail(act, errCode, true);
    }

    // Returns whether the error code was handled here; unhandled codes optionally fall back to the common error display.
    public static boolean handleUILoginFail(Activity act, int errCode, boolean isNeedShowCommonErr) {
        // Starts true so each matched case needs no assignment; only the default branch clears it.
        boolean isHandle = true;
        switch (errCode) {
            // In custom-dialog mode the failure is broadcast as a quick login and closeSDKUI()
            // closes the SDK screens. Otherwise a two-button alert appears: cancel does nothing
            // beyond dismissing, and switch opens the switch activity with ACTION_TYPE 3 on top of
            // this one, which stays open.
            case 11202:
                if (LilithSDK.getInstance().isShowCustomDialog()) {
                    CommSendBroadcast.getInstance().sendLoginAccountFailBroadcast(act, LoginType.TYPE_QUICK_LOGIN, errCode);
                    LilithSDK.getInstance().closeSDKUI();
                } else {
                    showSwitchAccountAlert(act, act.getString(R.string.lilith_park_sdk_uiless_forbidden_register), new CancelLoginListener() {
                        @Override
                        public void cancelLogin() {

                        }

                        @Override
                        public void switchAccount() {
                            Intent intent = new Intent(act, UILessSwitchActivity.class);
                            intent.putExtra("ACTION_TYPE", 3);
                            act.startActivity(intent);
                        }
                    });
                }
                break;
            // Codes 1 and 11203 take the same path as 11202, differing only in the alert's
            // message.
            case 1:
            case 11203:
                if (LilithSDK.getInstance().isShowCustomDialog()) {
                    CommSendBroadcast.getInstance().sendLoginAccountFailBroadcast(act, LoginType.TYPE_QUICK_LOGIN, errCode);
                    LilithSDK.getInstance().closeSDKUI();
                } else {
                    showSwitchAccountAlert(act, act.getString(R.string.lilith_sdk_abroad_register_forbid_for_ip), new CancelLoginListener() {
                        @Override
                        public void cancelLogin() {

                        }

                        @Override
                        public void switchAccount() {
                            Intent intent = new Intent(act, UILessSwitchActivity.class);
                            intent.putExtra("ACTION_TYPE", 3);
                            act.startActivity(intent);
                        }
                    });
                }
                break;
            // In custom-dialog mode, 137 and 11006 send the user-forbidden broadcast before the
            // login failure. sendUserForbiddenBroadcast already finishes all recorded activities,
            // and closeSDKUI runs after both broadcasts.
            case 137:
            case 11006:
                if (LilithSDK.getInstance().isShowCustomDialog()) {
                    CommSendBroadcast.sendUserForbiddenBroadcast(act);
                    CommSendBroadcast.getInstance().sendLoginAccountFailBroadcast(act, LoginType.TYPE_QUICK_LOGIN, errCode);
                    LilithSDK.getInstance().closeSDKUI();
                } else {
                    showSwitchAccountAlert(act, act.getString(R.string.lilith_sdk_abroad_server_user_forbidden), new CancelLoginListener() {
                        @Override
                        public void cancelLogin() {

                        }

                        @Override
                        public void switchAccount() {
                            Intent intent = new Intent(act, UILessSwitchActivity.class);
                            intent.putExtra("ACTION_TYPE", 3);
                            act.startActivity(intent);
                        }
                    });
                }
                break;
            // Goes to the device-used screen with action type 5 regardless of dialog mode, after
            // writing a trace log entry.
            case 139:
                LLog.reportTraceLog("login", "user_device_used in handleUILoginFail");
                gotoForceBindOrDeviceUsedActivity(act, 5);
                break;
            // Outside custom-dialog mode, a plain dialog with default buttons shows the message
            // and nothing is broadcast, so the login screen stays usable.
            case 11001:
            case 11201:
                if (LilithSDK.getInstance().isShowCustomDialog()) {
                    CommSendBroadcast.getInstance().sendLoginAccountFailBroadcast(act, LoginType.TYPE_QUICK_LOGIN, errCode);
                    LilithSDK.getInstance().closeSDKUI();
                } else {
                    ParkDialog dlg = new ParkDialog(act);
                    dlg.setMessage(act.getString(R.string.lilith_sdk_abroad_register_or_login_forbid));
                    dlg.setDefault().show();
                }
                break;
            // The only case here that broadcasts and finishes the activity itself, in either
            // dialog mode, rather than calling closeSDKUI.
            case 11029:
                CommonToast.makeCommonText(act, act.getString(R.string.lilith_sdk_server_captcha_limit), Toast.LENGTH_SHORT).showAtCenter();
                CommSendBroadcast.getInstance().sendLoginAccountFailBroadcast(act, LoginType.TYPE_QUICK_LOGIN, errCode);
                act.finish();
                break;
            // Verification-code errors only show a toast; the activity stays open and no broadcast
            // is sent.
            case 11010:
            case 11023:
                CommonToast.makeCommonText(act, R.string.lilith_sdk_verify_code_fail, Toast.LENGTH_SHORT).showAtCenter();
                break;

            case 11401:
                CommonToast.makeCommonText(act, R.string.lilith_sdk_abroad_server_lilith_login_valid_failed, Toast.LENGTH_SHORT).showAtCenter();
                break;
            default:
                isHandle = false;
        }
        // For example, an unlisted errCode such as 9999 sets isHandle to false, so with
        // isNeedShowCommonErr true the common error display runs and false is returned. A listed
        // code never reaches handleCommonError.
        if (!isHandle && isNeedShowCommonErr) {
            CommonWidgetUtils.handleCommonError(act, errCode);
        }
        return isHandle;
    }

    /**
     * Handles the same codes as handleUILoginFail plus 10020012, but custom-dialog mode finishes
     * only this activity instead of calling closeSDKUI. The alert buttons always end the activity.
     * isAutoLogin decides whether unknown codes go to the common error display, so a quick login
     * failing with an unknown code gets no UI here and false is returned.
     */
    public static boolean handleAutoAndQuickLoginFail(Activity act, int errCode, boolean isAutoLogin) {
        Intent intent;
        boolean isHandle = true;
        switch (errCode) {
            // Cancel broadcasts the login failure and finishes. Switch opens the switch activity
            // with ACTION_TYPE 3 and FROM_TYPE 4, then finishes this one, so either choice leaves
            // this screen.
            case 11202:
                if (LilithSDK.getInstance().isShowCustomDialog()) {
                    CommSendBroadcast.getInstance().sendLoginAccountFailBroadcast(act, LoginType.TYPE_QUICK_LOGIN, errCode);
                    act.finish();
                } else {
                    showSwitchAccountAlert(act, act.getString(R.string.lilith_park_sdk_uiless_forbidden_register), new CancelLoginListener() {
                        @Override
                        public void cancelLogin() {
                            CommSendBroadcast.getInstance().sendLoginAccountFailBroadcast(act, LoginType.TYPE_QUICK_LOGIN, errCode);
                            act.finish();
                        }

                        @Override
                        public void switchAccount() {
                            Intent intent = new Intent(act, UILessSwitchActivity.class);
                            intent.putExtra("ACTION_TYPE", 3);
                            intent.putExtra("FROM_TYPE", 4);
                            act.startActivity(intent);
                            act.finish();
                        }
                    });
                }
                break;
            case 1:
            case 11203:
                if (LilithSDK.getInstance().isShowCustomDialog()) {
                    CommSendBroadcast.getInstance().sendLoginAccountFailBroadcast(act, LoginType.TYPE_QUICK_LOGIN, errCode);
                    act.finish();
                } else {
                    showSwitchAccountAlert(act, act.getString(R.string.lilith_sdk_abroad_register_forbid_for_ip), new CancelLoginListener() {
                        @Override
                        public void cancelLogin() {
                            CommSendBroadcast.getInstance().sendLoginAccountFailBroadcast(act, LoginType.TYPE_QUICK_LOGIN, errCode);
                            act.finish();
                        }

                        @Override
                        public void switchAccount() {
                            Intent intent = new Intent(act, UILessSwitchActivity.class);
                            intent.putExtra("ACTION_TYPE", 3);
                            intent.putExtra("FROM_TYPE", 4);
                            act.startActivity(intent);
                            act.finish();
                        }
                    });
                }
                break;
            // The alert's cancel sends only the user-forbidden broadcast, whereas the
            // custom-dialog branch sends both the forbidden and the login-failure broadcasts.
            case 137:
            case 11006:
                if (LilithSDK.getInstance().isShowCustomDialog()) {
                    CommSendBroadcast.sendUserForbiddenBroadcast(act);
                    CommSendBroadcast.getInstance().sendLoginAccountFailBroadcast(act, LoginType.TYPE_QUICK_LOGIN, errCode);
                    act.finish();
                } else {
                    showSwitchAccountAlert(act, act.getString(R.string.lilith_sdk_abroad_server_user_forbidden), new CancelLoginListener() {
                        @Override
                        public void cancelLogin() {
                            CommSendBroadcast.sendUserForbiddenBroadcast(act);
                            act.finish();
                        }

                        @Override
                        public void switchAccount() {
                            Intent intent = new Intent(act, UILessSwitchActivity.class);
                            intent.putExtra("ACTION_TYPE", 3);
                            intent.putExtra("FROM_TYPE", 4);
                            act.startActivity(intent);
                            act.finish();
                        }
                    });
                }
                break;
            case 139:
                LLog.reportTraceLog("login", "user_device_used in handleAutoAndQuickLoginFail");
                gotoForceBindOrDeviceUsedActivity(act, 5);
                break;
            // The dialog is non-cancelable with a single confirm button, so the only way out
            // dismisses it, broadcasts the failure and finishes the activity.
            case 11001:
            case 11201:
                if (LilithSDK.getInstance().isShowCustomDialog()) {
                    CommSendBroadcast.getInstance().sendLoginAccountFailBroadcast(act, LoginType.TYPE_QUICK_LOGIN, errCode);
                    act.finish();
                } else {
                    ParkDialog dlg = new ParkDialog(act);
                    dlg.setMessage(act.getString(R.string.lilith_sdk_abroad_register_or_login_forbid));
                    dlg.setCancelable(false);
                    dlg.setMiddleBtn(act.getString(R.string.lilith_sdk_confirm), new CommonDialogCallback() {
                        @Override
                        public void onResult(AlertDialog dialog) {
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                            CommSendBroadcast.getInstance().sendLoginAccountFailBroadcast(act, LoginType.TYPE_QUICK_LOGIN, errCode);
                            act.finish();
                        }
                    });
                    dlg.show();
                }
                break;
            case 11029:
                CommonToast.makeCommonText(act, act.getString(R.string.lilith_sdk_server_captcha_limit), Toast.LENGTH_SHORT).showAtCenter();
                CommSendBroadcast.getInstance().sendLoginAccountFailBroadcast(act, LoginType.TYPE_QUICK_LOGIN, errCode);
                act.finish();
                break;
            // From here through 11401, each toast is followed by a failure broadcast and finishing
            // the activity; in handleUILoginFail the same codes only show a toast.
            case 11010:
            case 11023:
                CommonToast.makeCommonText(act, R.string.lilith_sdk_verify_code_fail, Toast.LENGTH_SHORT).showAtCenter();
                CommSendBroadcast.getInstance().sendLoginAccountFailBroadcast(act, LoginType.TYPE_QUICK_LOGIN, errCode);
                act.finish();
                break;
            case 11401:
                CommonToast.makeCommonText(act, R.string.lilith_sdk_abroad_server_lilith_login_valid_failed, Toast.LENGTH_SHORT).showAtCenter();
                CommSendBroadcast.getInstance().sendLoginAccountFailBroadcast(act, LoginType.TYPE_QUICK_LOGIN, errCode);
                act.finish();
                break;
            // Opens the device-used screen with ACTION_TYPE 5 directly. This matches
            // gotoForceBindOrDeviceUsedActivity(act, 5) but skips its trace log.
            case 10020012:
                intent = new Intent(act, UILessUserDeviceUsedActivity.class);
                intent.putExtra("ACTION_TYPE", 5);
                act.startActivity(intent);
                act.finish();
                break;
            default:
                isHandle = false;
        }
        // Unknown codes reach the common error display only for auto login; either way the false
        // result tells the caller the code was not handled.
        if (!isHandle && isAutoLogin) {
            CommonWidgetUtils.handleCommonError(act, errCode);
        }
        return isHandle;
    }

    /**
     * Marked non-cancelable so the user is expected to pick one of the two buttons. Each button
     * dismisses the dialog before calling the listener, and with a null listener both buttons only
     * dismiss.
     */
    public static void showSwitchAccountAlert(Activity act, String msg, CancelLoginListener listener) {
        ParkDialog dlg = new ParkDialog(act);
        dlg.setMessage(msg);
        dlg.setCancelable(false);
        dlg.setNegativeBtn(act.getString(R.string.lilith_park_sdk_uiless_cancel_login), dialog -> {
            if (dialog != null) {
                dialog.dismiss();
            }
            if (listener != null) {
                listener.cancelLogin();
            }
        });
        dlg.setPositiveBtn(act.getString(R.string.lilith_sdk_new_switch_account), dialog -> {
            if (dialog != null) {
                dialog.dismiss();
            }
            if (listener != null) {
                listener.switchAccount();
            }
        });
        dlg.show();
    }

    /**
     * Callbacks for showSwitchAccountAlert: cancelLogin runs for the negative button and
     * switchAccount for the positive one, each after the dialog is dismissed.
     */
    public interface CancelLoginListener {

        void cancelLogin();

        void switchAccount();

    }

}
