// Stand-in for the Facebook SDK's LoginManager: a login grants the asked permissions at once; the user id and token are digests of the app id, the package and the permissions.
package com.facebook.login;

import android.app.Activity;
import android.text.TextUtils;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.internal.Utility;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class LoginManager {

    private static final LoginManager INSTANCE = new LoginManager();

    private FacebookCallback<LoginResult> mCallback;

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }

    /** As with one CallbackManager per screen, the latest registration receives the next login. */
    public synchronized void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        mCallback = callback;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        final FacebookCallback<LoginResult> callback;
        synchronized (this) {
            callback = mCallback;
        }
        if (!FacebookSdk.isInitialized()) {
            FacebookSdk.sdkInitialize(activity);
        }
        final String appId = FacebookSdk.getApplicationId();
        Utility.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (callback == null) {
                    return;
                }
                if (TextUtils.isEmpty(appId)) {
                    callback.onError(new FacebookException("A valid Facebook app id must be set in the AndroidManifest.xml"));
                    return;
                }
                List<String> granted = new ArrayList<>(permissions != null ? permissions : Collections.<String>emptyList());
                Collections.sort(granted);
                String packageName = activity.getPackageName();
                String digest = Utility.sha256hash(appId + "|" + packageName);
                // A numeric user id of 16 digits, like Facebook's app-scoped ids.
                String userId = String.valueOf(1000000000000000L + Long.parseLong(digest.substring(0, 13), 16) % 9000000000000000L);
                String token = "EAA" + Utility.sha256hash(appId + "|" + userId + "|" + TextUtils.join(",", granted));
                AccessToken accessToken = new AccessToken(token, appId, userId, granted, null);
                AccessToken.setCurrentAccessToken(accessToken);
                callback.onSuccess(new LoginResult(accessToken));
            }
        });
    }
}
