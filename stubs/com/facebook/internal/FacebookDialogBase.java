// Stand-in for the Facebook SDK's FacebookDialogBase: a stand-in dialog completes as soon as it is shown and reports its result on the main thread.
package com.facebook.internal;

import android.app.Activity;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

public abstract class FacebookDialogBase<CONTENT, RESULT> {

    private FacebookCallback<RESULT> callback;

    protected FacebookDialogBase(Activity activity) {
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<RESULT> callback) {
        this.callback = callback;
    }

    public void show(CONTENT content) {
        final FacebookCallback<RESULT> target = callback;
        final RESULT result = complete(content);
        Utility.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (target != null) {
                    target.onSuccess(result);
                }
            }
        });
    }

    /** What the user's confirmed dialog gives back for this content. */
    protected abstract RESULT complete(CONTENT content);
}
