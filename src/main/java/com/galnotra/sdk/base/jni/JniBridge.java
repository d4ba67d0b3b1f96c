package com.galnotra.sdk.base.jni;

import android.app.Activity;

import com.galnotra.sdk.common.util.LLog;

import java.lang.ref.WeakReference;

/**
 * The Java side of the game engine's native bridge. The engine calls the static entry points
 * (start, switchOrBind) through JNI; results go back to the engine through the native methods
 * below, which exist only when the engine's library is loaded.
 */
public class JniBridge {
    private static final String TAG = "JniBridge";

    private static JniBridge sInstance;

    private WeakReference<Activity> mActivity;

    public JniBridge() {
    }

    public static void setInstance(JniBridge instance) {
        sInstance = instance;
    }

    public static JniBridge getInstance() {
        return sInstance;
    }

    /**
     * The game's main activity, kept for the calls the engine makes later.
     */
    public static void onActivityCreated(Activity activity) {
        if (sInstance != null) {
            sInstance.mActivity = new WeakReference<>(activity);
        }
    }

    // ---- called by the engine

    public static void start() {
        if (sInstance != null) {
            sInstance._start();
        }
    }

    public static void switchOrBind() {
        if (sInstance != null) {
            sInstance._switchOrBind();
        }
    }

    protected void _start() {
        LLog.d(TAG, "_start");
    }

    protected void _switchOrBind() {
        LLog.d(TAG, "_switchOrBind");
    }

    protected Activity getActivity() {
        return mActivity != null ? mActivity.get() : null;
    }

    // ---- answers to the engine

    protected void callSwitchFinished(boolean success, int errCode, String errMsg, int loginType, int authType,
                                      String appUid, String appToken) {
        try {
            nativeSwitchFinished(success, errCode, errMsg, loginType, authType, appUid, appToken);
        } catch (UnsatisfiedLinkError e) {
            LLog.w(TAG, "callSwitchFinished: no engine library loaded, success = " + success + ", code = " + errCode);
        }
    }

    private static native void nativeSwitchFinished(boolean success, int errCode, String errMsg, int loginType,
                                                    int authType, String appUid, String appToken);
}
