/*
 * Builds and sends the SDK's result broadcasts for switch-account, login, bind, email-code,
 * bind-email and user-forbidden outcomes. Every message uses the action from
 * Constants.BroadcastConstants.getRequiredAction and an integer "type" extra that tells receivers
 * which flow it reports, and most also carry a "success" flag. The success methods read the
 * current user from the user manager at call time and attach uid, token and login type. When no
 * user is logged in, they fall back to the matching fail method with a fixed error code. Many
 * methods finish every recorded SDK activity after sending, so the broadcast always goes out
 * before the UI is closed.
 */
package com.galnotra.sdk.special.uiless.base;

import android.content.Context;
import android.content.Intent;

import com.galnotra.sdk.base.SDKRuntime;
import com.galnotra.sdk.base.manager.ManagerCenter;
import com.galnotra.sdk.base.manager.UserManager;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.common.constant.Constants;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.common.error.EmailCodeError;
import com.galnotra.sdk.common.error.SendCodeError;
import com.galnotra.sdk.common.util.LLog;

public class CommSendBroadcast {

    /**
     * Created eagerly and holding no state, so every caller shares this one instance through
     * getInstance().
     */
    private static final CommSendBroadcast ourInstance = new CommSendBroadcast();

    public static CommSendBroadcast getInstance() {
        return ourInstance;
    }

    /**
     * Reports a failed account switch with type 6, success=false, the caller's login type and the
     * error code. Unlike the success path it does not finish the recorded activities, so the
     * current screen stays open.
     */
    public void sendSwitchAccountFailBroadcast(Context act, LoginType loginType, int errCode) {
        String action = Constants.BroadcastConstants.getRequiredAction(act);
        Intent intent = new Intent(action);
        intent.putExtra("type", 6);
        intent.putExtra("success", false);
        intent.putExtra("login_type", loginType);
        intent.putExtra("", errCode);
        act.sendBroadcast(intent);
    }

    /**
     * Must run after the user manager holds the switched account, because the user is read here.
     * With a user, it sends type 6 with uid, token and the user's own login type, limits delivery
     * to this app's package, and finishes all recorded activities. Without one, it logs and
     * reports a switch failure with TYPE_NONE and 10021012.
     */
    public void sendSwitchAccountSuccessBroadcast(Context ctx) {
        User user = ((UserManager) SDKRuntime.getInstance().getManager(ManagerCenter.USER_MANAGER)).getCurrentUser();
        if (user != null) {
            String action = Constants.BroadcastConstants.getRequiredAction(ctx);
            Intent intent = new Intent(action);
            intent.putExtra("type", 6);
            intent.putExtra("uid", user.getAppUid());
            intent.putExtra("token", user.getAppToken());
            intent.putExtra("login_type", user.getLoginType());
            intent.setPackage(ctx.getPackageName());
            ctx.sendBroadcast(intent);
            SDKRuntime.getInstance().getActivityRecord().finishAll();
        } else {
            LLog.re("send_broadcast", "send switch broadcast user is null");
            sendSwitchAccountFailBroadcast(ctx, LoginType.TYPE_NONE, 10021012);
        }
    }

    /**
     * Same shape as the switch failure but with type 3, so receivers tell a login failure from a
     * switch failure only by the type extra. No activities are finished.
     */
    public void sendLoginAccountFailBroadcast(Context act, LoginType loginType, int errCode) {
        String action = Constants.BroadcastConstants.getRequiredAction(act);
        Intent intent = new Intent(action);
        intent.putExtra("type", 3);
        intent.putExtra("success", false);
        intent.putExtra("login_type", loginType);
        intent.putExtra("", errCode);
        act.sendBroadcast(intent);
    }

    /**
     * Login counterpart of the switch success: type 3 with uid, token and the user's login type,
     * package-scoped, then all recorded activities are finished. A null current user becomes a
     * login failure with TYPE_NONE and 10020002, and unlike the switch variant nothing is logged
     * first.
     */
    public void sendLoginAccountSuccessBroadcast(Context ctx) {
        User user = ((UserManager) SDKRuntime.getInstance().getManager(ManagerCenter.USER_MANAGER)).getCurrentUser();
        if (user != null) {
            String action = Constants.BroadcastConstants.getRequiredAction(ctx);
            Intent intent = new Intent(action);
            intent.putExtra("type", 3);
            intent.putExtra("uid", user.getAppUid());
            intent.putExtra("token", user.getAppToken());
            intent.putExtra("login_type", user.getLoginType());
            intent.setPackage(ctx.getPackageName());
            ctx.sendBroadcast(intent);
            SDKRuntime.getInstance().getActivityRecord().finishAll();
        } else {
            sendLoginAccountFailBroadcast(ctx, LoginType.TYPE_NONE, 10020002);
        }
    }

    /**
     * Convenience overload that always finishes the recorded activities after the bind result is
     * sent.
     */
    public void sendBindSuccessBroadcast(Context ctx) {
        sendBindSuccessBroadcast(ctx, true);
    }

    /**
     * Sends a type 4 bind result with success=true and the current user's credentials and login
     * type, and isNeedFinish decides whether recorded activities are closed afterwards. With no
     * current user it reports failure with 10020002 and always finishes, whatever isNeedFinish
     * was.
     */
    public void sendBindSuccessBroadcast(Context ctx, boolean isNeedFinish) {
        User user = ((UserManager) SDKRuntime.getInstance().getManager(ManagerCenter.USER_MANAGER)).getCurrentUser();
        if (user != null) {
            String action = Constants.BroadcastConstants.getRequiredAction(ctx);
            Intent intent = new Intent(action);
            intent.putExtra("type", 4);
            intent.putExtra("success", true);
            intent.putExtra("uid", user.getAppUid());
            intent.putExtra("token", user.getAppToken());
            intent.putExtra("login_type", user.getLoginType());
            intent.setPackage(ctx.getPackageName());
            ctx.sendBroadcast(intent);
            if (isNeedFinish) {
                SDKRuntime.getInstance().getActivityRecord().finishAll();
            }
        } else {
            sendBindFailBroadcast(ctx, 10020002, true);
        }
    }

    /**
     * Same as the two-argument overload except that login_type comes from the caller rather than
     * the user object, so receivers see the type passed in, which may differ from
     * user.getLoginType().
     */
    public void sendBindSuccessBroadcast(Context ctx, LoginType loginType, boolean isNeedFinish) {
        User user = ((UserManager) SDKRuntime.getInstance().getManager(ManagerCenter.USER_MANAGER)).getCurrentUser();
        if (user != null) {
            String action = Constants.BroadcastConstants.getRequiredAction(ctx);
            Intent intent = new Intent(action);
            intent.putExtra("type", 4);
            intent.putExtra("success", true);
            intent.putExtra("uid", user.getAppUid());
            intent.putExtra("token", user.getAppToken());
            intent.putExtra("login_type", loginType);
            intent.setPackage(ctx.getPackageName());
            ctx.sendBroadcast(intent);
            if (isNeedFinish) {
                SDKRuntime.getInstance().getActivityRecord().finishAll();
            }
        } else {
            sendBindFailBroadcast(ctx, 10020002, true);
        }
    }

    /**
     * Bind failure with type 4 and success=false. It carries only the error code, with no user
     * data or login type. Because finishing is optional, a caller can keep its screen open after a
     * failed bind.
     */
    public void sendBindFailBroadcast(Context ctx, int errCode, boolean isNeedFinish) {
        String action = Constants.BroadcastConstants.getRequiredAction(ctx);
        Intent intent = new Intent(action);
        intent.putExtra("type", 4);
        intent.putExtra("", errCode);
        intent.putExtra("success", false);
        ctx.sendBroadcast(intent);
        if (isNeedFinish) {
            SDKRuntime.getInstance().getActivityRecord().finishAll();
        }
    }

    /**
     * Static, unlike the other senders, so callers reach it through the class rather than
     * getInstance(). It sends type 24 with no other extras and then always finishes all recorded
     * activities.
     */
    public static void sendUserForbiddenBroadcast(Context ctx) {
        String action = Constants.BroadcastConstants.getRequiredAction(ctx);
        Intent intent = new Intent(action);
        intent.putExtra("type", 24);
        ctx.sendBroadcast(intent);
        SDKRuntime.getInstance().getActivityRecord().finishAll();
    }

    /**
     * Signals that an email code was sent: type 46's sibling type 45 with success=true and no user
     * data, after which all recorded activities are finished.
     */
    public void sendEmailCodeSuccessBroadcast(Context ctx) {
        String action = Constants.BroadcastConstants.getRequiredAction(ctx);
        Intent intent = new Intent(action);
        intent.putExtra("type", 45);
        intent.putExtra("success", true);
        ctx.sendBroadcast(intent);
        SDKRuntime.getInstance().getActivityRecord().finishAll();
    }

    /**
     * The raw code goes through SendCodeError twice: once for the code receivers get, and once for
     * the localized err_msg text. Receivers therefore get the mapped value, not errCode itself.
     */
    public void sendEmailCodeFailBroadcast(Context ctx, int errCode) {
        String action = Constants.BroadcastConstants.getRequiredAction(ctx);
        Intent intent = new Intent(action);
        intent.putExtra("type", 45);
        intent.putExtra("", SendCodeError.INSTANCE.getFinalErrCode(errCode));
        intent.putExtra("success", false);
        intent.putExtra("err_msg", SendCodeError.INSTANCE.getErrorMsg(ctx, errCode));
        ctx.sendBroadcast(intent);
        SDKRuntime.getInstance().getActivityRecord().finishAll();
    }

    /**
     * Bind-email success uses type 46 and the same user fields as the other success paths. A
     * missing user becomes a bind-email failure with 10020002.
     */
    public void sendBindEmailSuccessBroadcast(Context ctx) {
        User user = ((UserManager) SDKRuntime.getInstance().getManager(ManagerCenter.USER_MANAGER)).getCurrentUser();
        if (user != null) {
            String action = Constants.BroadcastConstants.getRequiredAction(ctx);
            Intent intent = new Intent(action);
            intent.putExtra("type", 46);
            intent.putExtra("success", true);
            intent.putExtra("uid", user.getAppUid());
            intent.putExtra("token", user.getAppToken());
            intent.putExtra("login_type", user.getLoginType());
            intent.setPackage(ctx.getPackageName());
            ctx.sendBroadcast(intent);
            SDKRuntime.getInstance().getActivityRecord().finishAll();
        } else {
            // This fixed code still passes through EmailCodeError's mapping, so receivers get
            // whatever getFinalErrCode returns for it.
            sendBindEmailFailBroadcast(ctx, 10020002);
        }
    }


    /**
     * Mirrors sendEmailCodeFailBroadcast but uses type 46 and EmailCodeError for both the final
     * code and the err_msg text. Recorded activities are always finished.
     */
    public void sendBindEmailFailBroadcast(Context ctx, int errCode) {
        String action = Constants.BroadcastConstants.getRequiredAction(ctx);
        Intent intent = new Intent(action);
        intent.putExtra("type", 46);
        intent.putExtra("", EmailCodeError.INSTANCE.getFinalErrCode(errCode));
        intent.putExtra("success", false);
        intent.putExtra("err_msg", EmailCodeError.INSTANCE.getErrorMsg(ctx, errCode));
        ctx.sendBroadcast(intent);
        SDKRuntime.getInstance().getActivityRecord().finishAll();
    }

}
