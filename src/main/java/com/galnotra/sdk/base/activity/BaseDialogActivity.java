/*
 * Base for SDK screens that appear as a dialog-sized card under a common title bar. onCreate
 * paints the screen white and pushes content below the title. From API 28 it also lays the window
 * out fullscreen into the display cutout. Subclasses share a loading dialog with a five-second
 * auto-dismiss, a rate-limited toast, notch margin handling and a hidden six-tap SDK info dialog.
 * setContentViewMargin is overridden so that every margin change, including the one in onCreate,
 * also attaches the title's tap listener through initSDKInfo. The constants are extra keys and
 * values for screens built on this class.
 */
package com.galnotra.sdk.base.activity;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.galnotra.sdk.R;
import com.galnotra.sdk.base.SDKRuntime;
import com.galnotra.sdk.base.manager.ManagerCenter;
import com.galnotra.sdk.base.manager.UserManager;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.common.callback.CommonDialogCallback;
import com.galnotra.sdk.common.util.AppUtils;
import com.galnotra.sdk.common.util.LLog;
import com.galnotra.sdk.common.util.NotchUtils;
import com.galnotra.sdk.common.widget.CommonToast;
import com.galnotra.sdk.common.widget.LoadingDialog;
import com.galnotra.sdk.common.widget.ParkDialog;

public class BaseDialogActivity extends CommonTitleActivity {

    // from_state
    public static final String ATTR_FROM_STATE = "from_state";
    public static final int BIND_SUCC = 0;
    public static final int BIND_FAIL = 1;
    // from
    public static final String ATTR_FROM = "from";
    public static final int FROM_OTHERS = 0;
    public static final int FROM_PREPAY = 1;
    public static final int FROM_SWITCH = 2;
    public static final int FROM_PERFECTINFO = 3;
    public static final int FROM_BIND = 4;
    public static final int FROM_HEART_BEAT = 5;
    public static final int FROM_LOGIN = 6;
    public static final int FROM_OUTSIDE = 7;
    public static final int FROM_SWITCH_INTERFACE = 8;
    public static final int FROM_LOGIN_LIST = 9;

    public static final String ATTR_PHONE_ACTION_TYPE = "phone_action_type";

    public static final String ATTR_SHOULD_IDENTIFY = "should_identify";

    public static final String ATTR_PHONE_NUMBER = "phone_number";
    public static final int ACTION_LINK = 0;
    public static final int ACTION_SWITCH = 1;
    public static final int ACTION_LOGIN = 2;

    public static final String PARAMS_ACTION_TYPE = "params_action_type";
    public static final int ACTION_TYPE_BIND = 0;
    public static final int ACTION_TYPE_UNBIND = 1;
    public static final int ACTION_TYPE_SWITCH = 2;
    public static final int ACTION_TYPE_LOGIN = 3;
    public static final int REQUEST_IDENTIFY = 9001;
    public static final int REQUEST_PHONE = 9002;
    public static final int REQUEST_THIRD = 9003;
    public static final String ATTR_AUTH_TYPE = "auth_type";
    public static final int ACTION_AUTH_TYPE_QQ = 0;
    public static final int ACTION_AUTH_TYPE_WECHAT = 1;
    private static final String TAG = "BaseDialogActivity";
    private static final String[] FROM_TAG = {"FROM_OTHERS", "FROM_PREPAY",
            "FROM_SWITCH", "FROM_PERFECTINFO", "FROM_BIND",
            "FROM_HEART_BEAT", "FROM_RGAME_PROCESS", "FROM_OUTSIDE",
            "FROM_SWITCH_INTERFACE"};

    /**
     * At most one is tracked; each showLoadingDialog call dismisses and replaces it.
     */
    private LoadingDialog mLoadingDialog;
    /**
     * Set while a toast is considered on screen; showToast drops messages until it is cleared.
     */
    private boolean mToastIsShowing = false;
    /**
     * Tap count on the title, reset to 0 when it reaches 6. It is a field, so a partial count
     * survives the listener being replaced.
     */
    private int clickTag = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setBackgroundColor(Color.WHITE);
        // Top margin equals the title bar height so content starts below the title; the overridden
        // setter also runs initSDKInfo here.
        Rect rect = new Rect(0, getResources().getDimensionPixelSize(R.dimen.lilith_sdk_common_title_height), 0, 0);
        setContentViewMargin(rect);
        try {
            // layoutInDisplayCutoutMode exists only from API 28, which is why the check is needed;
            // any failure here is only printed.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN);
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                getWindow().setAttributes(lp);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void initSDKInfo() {
        // The version and the current user are captured when the listener is attached. A later
        // user change shows up only after the next setContentViewMargin call reattaches it.
        final String sdkVersionName = AppUtils.getSDKVersionName(this);

        UserManager userManager = (UserManager) SDKRuntime.getInstance().getManager(ManagerCenter.USER_MANAGER);
        final User currentUser = userManager.getCurrentUser();
        try {
            // A result of 0 means the id does not exist in this package, so no listener is
            // attached.
            int id = getResources().getIdentifier("tv_common_title_context", "id", getPackageName());
            if (id > 0) {
                TextView textView = (TextView) findViewById(id);
                if (textView != null) {
                    // Six taps on the title show the SDK info dialog
                    textView.setOnClickListener(v -> {
                        clickTag++;
                        if (clickTag == 6) {
                            // Empty user id when no user is signed in.
                            String userId = (currentUser != null ? String.valueOf(currentUser.getAppUid()) : "");
                            String sdkInfo = AppUtils.getSDKInfo(sdkVersionName, userId);
                            new ParkDialog(BaseDialogActivity.this)
                                    .setMessage(sdkInfo)
                                    .setCancelable(false)
                                    .setPositiveBtn(getString(R.string.lilith_park_sdk_uiless_dialog_copy), dialog -> {
                                        if (dialog != null) {
                                            dialog.dismiss();
                                        }
                                        ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                                        ClipData cData = ClipData.newPlainText("sdkInfo", sdkInfo);
                                        cm.setPrimaryClip(cData);
                                    })
                                    .setNegativeBtn(getString(R.string.lilith_sdk_hint_cancel), new CommonDialogCallback() {
                                        @Override
                                        public void onResult(AlertDialog dialog) {
                                            if (dialog != null) {
                                                dialog.dismiss();
                                            }
                                        }
                                    }).show();
                            // Reset after opening, so another six taps open the dialog again.
                            clickTag = 0;
                        }
                    });
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fixed width and height come from dimension resources; the card is centered in a FrameLayout
     * parent.
     */
    protected android.view.ViewGroup.LayoutParams getDialogLayoutParams() {
        final int width = getResources().getDimensionPixelSize(R.dimen.lilith_sdk_common_dialog_activity_width);
        final int height = getResources().getDimensionPixelSize(R.dimen.lilith_sdk_common_dialog_activity_height);
        final android.widget.FrameLayout.LayoutParams lp = new android.widget.FrameLayout.LayoutParams(width, height);
        lp.gravity = Gravity.CENTER;

        return lp;
    }

    public void showLoadingDialog(String text) {
        // Dismissed before replacement so that two loading dialogs never overlap.
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
        mLoadingDialog = new LoadingDialog(this);
        // With empty text, the LoadingDialog keeps its own default text.
        if (!TextUtils.isEmpty(text)) {
            mLoadingDialog.setText(text);
        }
        mLoadingDialog.show();
        // Dismiss the loading dialog after five seconds
        try {
            // A new Handler is created on each call, and earlier timers are not cancelled. The
            // runnable reads the field when it fires, so it dismisses whichever dialog is current
            // at that moment.
            Handler mHandler = new Handler();
            mHandler.postDelayed(() -> {
                if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                    mLoadingDialog.dismiss();
                }
            }, 5000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void dismissLoadingDialog() {
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
    }

    protected void showToast(String msg) {
        // While the flag is set, messages are dropped, not queued. For example, toasts at 0 s and
        // 3 s show only the first, and one at 6 s shows again.
        if (mToastIsShowing) return;
        mToastIsShowing = true;
        CommonToast.makeCommonText(this, msg, Toast.LENGTH_LONG).showAtCenter();
        // The flag is cleared after sleeping five seconds on the short-task executor, which keeps
        // the wait off the UI thread.
        SDKRuntime.getInstance().getThreadManager().getShortTaskExecutor().execute(() -> {
            try {
                Thread.sleep(5000);
                mToastIsShowing = false;
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        });
    }

    protected void showToast(int stringId) {
        showToast(getResources().getString(stringId));
    }

    protected void showToast(int stringId, String s) {
        // s is passed as the format argument of the string resource.
        showToast(getResources().getString(stringId, s));
    }

    /**
     * Applies the notch size as a left margin when orientation is 2, or as a top margin when it is 1.
     */
    public void doNotchHandler(final int orientation) {
        try {
            // The callback receives the notch size. Orientations other than 1 and 2 leave the
            // margin unchanged, and each margin set also passes through the override below.
            NotchUtils.doHandleNotch(this, top -> {
                LLog.d("lilith_notch", "BaseDialogActivity height is " + top);
                if (orientation == 2) {
                    setContentViewMargin(new Rect(top, 0, 0, 0));
                } else if (orientation == 1) {
                    setContentViewMargin(new Rect(0, top, 0, 0));
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void doNotchHandler(final int orientation, int color) {
        doNotchHandler(orientation);
        // The colour is set right after the notch request, whatever that request does; mRootView
        // is inherited from CommonTitleActivity.
        mRootView.setBackgroundColor(color);
    }

    @Override
    protected void setContentViewMargin(Rect margin) {
        super.setContentViewMargin(margin);
        initSDKInfo();
    }
}
