/*
 * Forwards account-switch results from the UI-less SDK to native code and starts a switch-or-link
 * on request. Once _start has registered the observer, each switch success or failure reaches
 * callSwitchFinished, and _switchOrBind asks the SDK to switch or link using the current activity.
 */
package com.galnotra.sdk.special.uiless.jni;

import com.galnotra.sdk.LilithSDK;
import com.galnotra.sdk.base.jni.JniBridge;
import com.galnotra.sdk.base.observer.UILessSDKObserver;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.special.uiless.LilithUILess;

public class UILessJniBridge extends JniBridge {

    private final UILessSDKObserver mObserver = new UILessSDKObserver(){

        @Override
        public void onSwitchAccountFinish(long uid, String token, LoginType oldLoginType) {
            // A null old login type is replaced so getLoginType and getAuthType can still be read.
            if (oldLoginType == null) {
                oldLoginType = LoginType.TYPE_NONE;
            }
            callSwitchFinished(true, 0, null, oldLoginType.getLoginType(), oldLoginType.getAuthType(),String.valueOf(uid), token);
        }

        @Override
        public void onSwitchAccountFailed(LoginType oldLoginType, int errorCode) {
            if (oldLoginType == null) {
                oldLoginType = LoginType.TYPE_NONE;
            }
            // On failure the uid and token go out as null, with a fixed message.
            callSwitchFinished(false, errorCode, "Switch failed", oldLoginType.getLoginType(), oldLoginType.getAuthType(),null, null);
        }
    };

    @Override
    protected void _start() {
        super._start();

        // The observer is added only here, so switch results before _start are not forwarded.
        LilithSDK.getInstance(LilithUILess.class).addSDKObserver(mObserver);
    }

    @Override
    protected void _switchOrBind() {
        LilithSDK.getInstance(LilithUILess.class).switchOrLinkAccount(getActivity());
    }

}
