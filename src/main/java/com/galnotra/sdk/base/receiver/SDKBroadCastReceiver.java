/*
 * Receives the SDK's own broadcasts on the required action and turns each int "type" into a call
 * on the shared BaseObservable, pulling intent extras in a fixed order that differs per type, so
 * observers rely on that argument order. A few types act directly instead: quitting processes,
 * storing the captcha state, saving bind info to SharedPreferences or showing abuse dialogs
 * through the abuse manager center. A successful login (type 3) also saves IM prefs and reports
 * the end of login after observers are notified.
 */
package com.galnotra.sdk.base.receiver;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.galnotra.sdk.LilithSDK;
import com.galnotra.sdk.base.manager.BaseManager;
import com.galnotra.sdk.base.model.MobileScoreInfo;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.base.model.UserInfo;
import com.galnotra.sdk.base.observer.BaseObservable;
import com.galnotra.sdk.common.constant.Constants;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.common.util.LLog;
import com.galnotra.sdk.compliance.abuse.AbuseManagerCenter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 接收SDK内部的广播
 * */
public class SDKBroadCastReceiver extends BroadcastReceiver {

    private static final String TAG = "SDKBroadCastReceiver";

    /**
     * Set once in the constructor and used by most cases without a null check, so it must be
     * non-null.
     */
    private BaseObservable mObservable;

    public SDKBroadCastReceiver(BaseObservable observable) {
        this.mObservable = observable;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Same filter as the outside receiver but on the internal required action; a null action
        // drops every intent.
        String action = Constants.BroadcastConstants.getRequiredAction(context);
        if (action == null || !action.equals(intent.getAction())) {
            return;
        }

        // A missing "type" becomes -1, matches no case and is ignored.
        int type = intent.getIntExtra("type", -1);
        LLog.d(TAG, "onReceive type = " + type);
        switch (type) {
            case 2: {
                LilithSDK.getInstance().quitGameAllProcess();
                break;
            }

            case 3: {
                // The failure branch is taken only when "success" is present and false; an intent
                // without "success" takes the success path, e.g. one carrying just uid and token.
                if (intent.hasExtra("success") && !intent.getBooleanExtra("success", false)) {
                    mObservable.notifyObservers(type,
                            false,
                            intent.getSerializableExtra("login_type"),
                            intent.getIntExtra("", -1));
                } else {
                    // Observers get an empty string rather than null when there is no user info or
                    // its IP is empty.
                    UserInfo userInfo = LilithSDK.getInstance().queryCurrentUserInfo();
                    String userIp = "";
                    if (userInfo != null && !TextUtils.isEmpty(userInfo.getIp())) {
                        userIp = userInfo.getIp();
                    }
                    mObservable.notifyObservers(type,
                            intent.getLongExtra("uid", 0),
                            intent.getStringExtra("token"),
                            intent.getSerializableExtra("login_type"),
                            userIp);
                    // add for IM
                    handleLoginSuccess(context);
                }
                break;
            }

            // Arguments are success, uid (0 when absent), token and login type, in that order.
            case 4: {
                mObservable.notifyObservers(type,
                        intent.getBooleanExtra("success", false),
                        intent.getLongExtra("uid", 0),
                        intent.getStringExtra("token"),
                        intent.getSerializableExtra("login_type"));
                break;
            }

            case 5: {
                // Quantity defaults to 1 and price to 0 when their extras are absent.
                mObservable.notifyObservers(type,
                        intent.getBooleanExtra("success", false),
                        intent.getIntExtra("price", 0),
                        intent.getStringExtra("item_id"),
                        intent.getSerializableExtra("pay_type"),
                        intent.getIntExtra("", -1),
                        intent.getIntExtra("quantity", 1));
                // Success and failure are traced under different event names so purchase outcomes
                // can be told apart.
                if (intent.getBooleanExtra("success", false)) {
                    LLog.reportTraceLog("purchase_success", "pay");
                } else {
                    LLog.reportTraceLog("purchase_fail", "pay, errCode = " + intent.getIntExtra("", -1));
                }
                break;
            }

            case 6: {
                // Same presence rule as type 3, but the success path passes no IP and has no IM
                // side effects.
                if (intent.hasExtra("success") && !intent.getBooleanExtra("success", false)) {
                    mObservable.notifyObservers(type,
                            false,
                            intent.getSerializableExtra("login_type"),
                            intent.getIntExtra("", -1));
                } else {
                    mObservable.notifyObservers(type,
                            intent.getLongExtra("uid", 0),
                            intent.getStringExtra("token"),
                            intent.getSerializableExtra("login_type"));
                }
                break;
            }

            case 7: {
                // Without a "region" extra observers get no notification at all.
                if (intent.hasExtra("region")) {
                    mObservable.notifyObservers(type, intent.getStringExtra("region"));
                }
                break;
            }

            case 8:
            case 9:
            case 16:
            case 29:
            case 33:
            case 51:
            case 56: {
                // These types carry no payload; only the type is passed.
                mObservable.notifyObservers(type);
                break;
            }

            case 11: {
                mObservable.notifyObservers(type, intent.getIntExtra("price", 0));
                break;
            }

            case 12: {
                // Observers get four arguments on failure but only two on success, so they must
                // tell the shapes apart.
                if (!intent.getBooleanExtra("success", false)) {
                    mObservable.notifyObservers(type,
                            intent.getBooleanExtra("success", false),
                            intent.getIntExtra("", 0),
                            intent.getStringExtra("err_msg"));
                } else {
                    mObservable.notifyObservers(type, intent.getBooleanExtra("success", true));
                }
                break;
            }

            // 标识已经从后台拉取出假名
            case 15: {
                // Either value is null when its extra is missing.
                String name = intent.getStringExtra("name");
                String account = intent.getStringExtra("account");
                mObservable.notifyObservers(type, name, account);
                break;
            }

            case 17: {
                String phoneNum = intent.getStringExtra("phone_num");
                mObservable.notifyObservers(type, phoneNum);
                break;
            }

            case 19:
            case 20: {
                String[] sku = intent.getStringArrayExtra("goods_skus");
                // The cast makes the String array a single Object argument; uncast, a varargs
                // Object parameter would take its elements as separate arguments.
                mObservable.notifyObservers(type, (Object) sku);
                break;
            }

            case 23: {
                // Observers are notified before processes quit so they see the event first.
                mObservable.notifyObservers(type);
                // 退出相关进程
                LilithSDK.getInstance().quitGameAllProcess();
                break;
            }

            case 24: {
                // The uid arrives as a String here, unlike the long uid of types 3, 4 and 6.
                String uid = intent.getStringExtra("uid");
                mObservable.notifyObservers(type, uid);
                break;
            }

            case 25: {
                boolean hasOpen = intent.getBooleanExtra("success", false);
                String scanUrl = "";
                // The scan path is read only when success is true; otherwise observers get an
                // empty string.
                if (hasOpen) {
                    scanUrl = intent.getStringExtra("qrcode_inside_path");
                }
                mObservable.notifyObservers(type, hasOpen, scanUrl);
                break;
            }

            case 31: {
                boolean success = intent.getBooleanExtra("success", false);
                // A missing, empty or literal "null" token is normalised to "".
                String token = intent.hasExtra("token") ? intent.getStringExtra("token") : "";
                if (TextUtils.isEmpty(token) || "null".equals(token)) {
                    token = "";
                }
                String notifyResult = intent.hasExtra("notify_result") ? intent.getStringExtra("notify_result") : "";
                if (TextUtils.isEmpty(notifyResult) || "null".equals(notifyResult)) {
                    notifyResult = "";
                }
                // 只有没有 flag 或 flag 有效时才回传 notify_result
                String flag;
                String result = "";
                if (intent.hasExtra("flag")) {
                    flag = intent.getStringExtra("flag");
                    if (!TextUtils.isEmpty(flag) && !"null".equals(flag)) {
                        result = notifyResult;
                    }
                } else {
                    flag = "";
                    result = notifyResult;
                }
                // Observers get error code 0 when the extra is absent.
                int errorCode = intent.hasExtra("error_code") ? intent.getIntExtra("error_code", 0) : 0;
                mObservable.notifyObservers(type, success, token, result, errorCode, flag);
                break;
            }

            case 34: {
                mObservable.notifyObservers(type, intent.getBooleanExtra("success", false));
                break;
            }

            case 35: {
                boolean captchaState = intent.getBooleanExtra("success", false);
                // Not forwarded to observers; the stored value is read by OutSideBroadCaseReceiver
                // to decide whether to start a captcha.
                LilithSDK.getInstance().setCaptchaState(captchaState);
                break;
            }

            case 37: {
                int count = intent.getIntExtra("count", 0);
                mObservable.notifyObservers(type, count);
                break;
            }

            case 40: {
                // Only persists data; observers are not notified.
                saveUserBindInfoForIM(intent);
                break;
            }

            case 43: {
                LilithSDK.getInstance().quitMainProcess();
                break;
            }

            case 44: {
                boolean success = intent.getBooleanExtra("success", false);
                String token = intent.getStringExtra("token");
                String applicationId = intent.getStringExtra("application_id");
                String userId = intent.getStringExtra("user_id");
                String graphDomain = intent.getStringExtra("graph_domain");
                // Here login_type is read as an int (-1 when absent) and passed first, unlike the
                // serializable login type of other cases.
                int loginType = intent.getIntExtra("login_type", -1);
                mObservable.notifyObservers(type, loginType, success, token, applicationId, userId, graphDomain);
                break;
            }

            case 45:
            case 46: {
                int nextEvent = intent.getIntExtra("", 0);
                String failReason = intent.getStringExtra("err_msg");
                mObservable.notifyObservers(type, intent.getBooleanExtra("success", false), nextEvent, failReason);
                break;
            }

            case 47: {
                // The score is null when the extra is absent.
                MobileScoreInfo score = (MobileScoreInfo)intent.getSerializableExtra("mobile_score");
                mObservable.notifyObservers(type, intent.getBooleanExtra("success", false), score);
                break;
            }

            case 48: {
                // Any exception while reading or casting the list is caught, and then observers
                // get no notification.
                try {
                    boolean success = intent.getBooleanExtra("success", false);
                    int errorCode = intent.getIntExtra("", -1);
                    List userInfoList = (List) intent.getSerializableExtra("third_userinfo_list");
                    mObservable.notifyObservers(type, success, errorCode, userInfoList);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }

            case 49: {
                boolean success = intent.getBooleanExtra("success", false);
                int errorCode = intent.getIntExtra("", 0);
                String uuid = intent.getStringExtra("uuid");
                mObservable.notifyObservers(type, success, errorCode, uuid);
                break;
            }

            case 52:
            case 54: {
                try {
                    int errorCode = intent.getIntExtra("", 0);
                    mObservable.notifyObservers(type, errorCode);
                } catch (Exception e) {
                    e.printStackTrace();
                    // On an exception observers still get a notification, with -101 in place of
                    // the code.
                    mObservable.notifyObservers(type, -101);
                }
                break;
            }

            case 53: {
                int errorCode = intent.getIntExtra("", 0);
                try {
                    // On a cast or read failure observers get the same code with an empty map, and
                    // the exception is logged remotely.
                    Map customDataMap = (Map) intent.getSerializableExtra("custom_data_map");
                    mObservable.notifyObservers(type, errorCode, customDataMap);
                } catch (Exception e) {
                    e.printStackTrace();
                    mObservable.notifyObservers(type, errorCode, new HashMap<>());
                    LLog.re("GameUserInfoHandler", "broadcast receiver exception " + e);
                }
                break;
            }

            case 55: {
                try {
                    boolean success = intent.getBooleanExtra("success", false);
                    int errorResId = intent.getIntExtra("", 0);
                    String errorMsg = intent.getStringExtra("err_msg");
                    String labData = intent.getStringExtra("lab_data");
                    mObservable.notifyObservers(type, success, errorResId, errorMsg, labData);
                } catch (Exception e) {
                    e.printStackTrace();
                    // The fallback notification keeps the five-argument shape: false, 10990205,
                    // "broadcast exception" and empty lab data.
                    mObservable.notifyObservers(type, false, 10990205, "broadcast exception", "");
                }
                break;
            }

            // abuse 提示弹窗
            case 26:
            case 27:
            case 28:
            case 50:
            case 58:
            {
                // Picks which abuse component shows the dialog; the broadcast type is passed
                // through unchanged.
                boolean isVietnam = intent.getBooleanExtra("is_vietnam", false);
                abuseShowDialog(type, isVietnam);
                break;
            }

            case 1006: {
                // Observers are notified only for a non-empty score, but the trace is reported
                // every time, with "null" in the text if the extra is missing.
                String score = intent.getStringExtra("device_score");
                if (!TextUtils.isEmpty(score)) {
                    mObservable.notifyObservers(type, intent.getBooleanExtra("success", false), score);
                }
                LLog.reportTraceLog("dec_soc_g", "deviceScore="+score);
                break;
            }

        }
    }

    private void saveUserBindInfoForIM(Intent intent) {
        // The referent from get() is used without a check; if it has been cleared, the resulting
        // exception is caught and nothing is saved.
        if (LilithSDK.getInstance().getActivityReference() != null) {
            try {
                // get data
                boolean isGuest = intent.getBooleanExtra("isGuest", true);
                boolean isIdentified = intent.getBooleanExtra("isIdentified", false);
                boolean isBindMobile = intent.getBooleanExtra("isBindMobile", false);
                boolean isDomestic = intent.getBooleanExtra("isDomestic", true);
                // save data
                SharedPreferences sp = LilithSDK.getInstance().getActivityReference().get().getSharedPreferences("com.galnotra.lilithsdk.user_bind_info", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sp.edit();
                editor.putBoolean("isGuest", isGuest);
                editor.putBoolean("isIdentified", isIdentified);
                editor.putBoolean("isBindMobile", isBindMobile);
                editor.putBoolean("isDomestic", isDomestic);
                // apply() commits in memory at once and writes to disk in the background.
                editor.apply();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Component 4 serves Vietnam and 3 serves domestic; the dialog is skipped when the component
     * or the current activity is null.
     */
    private void abuseShowDialog(int type, boolean isVietnam) {
        Activity activity = LilithSDK.getInstance().getActivity();
        AbuseManagerCenter managerCenter = LilithSDK.getInstance().getMainManagerCenter();
        BaseManager manager = null;
        if (isVietnam) {
            LLog.d(TAG, "abuseShowDialog: vietnam");
            manager = managerCenter.getComponent(4);
        } else {
            LLog.d(TAG, "abuseShowDialog: domestic");
            manager = managerCenter.getComponent(3);
        }
        if (manager != null && activity != null) {
            manager.invoke("showDialog", activity, type);
        }
    }

    private void handleLoginSuccess(Context context) {
        // With no current user, nothing is saved or reported.
        User user = LilithSDK.getInstance().queryCurrentUser();
        if (user != null) {
            saveUserInfoForIM(context, String.valueOf(user.getAppUid()));
            // A user without a login type is reported as TYPE_NONE; the new-registration flag
            // comes from the user's userInfo.
            LilithSDK.getInstance().reportEndLogin((user.getLoginType() != null ? user.getLoginType() : LoginType.TYPE_NONE).getLoginType(), String.valueOf(user.getAppUid()),"", user.userInfo.isNewReg());
        }
    }

    private void saveUserInfoForIM(Context context, String uid) {
        // Uses a different prefs file from the bind info; it stores the app id and the uid as
        // strings.
        SharedPreferences prefs = context.getSharedPreferences("lilithchat_sdk.prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("llc_app_id", LilithSDK.getInstance().getAppId());
        editor.putString("llc_app_uid", uid);
        editor.apply();
    }
}
