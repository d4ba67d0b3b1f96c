// Stand-in for Google Sign-In's GoogleSignIn: reads the account that the stand-in SignInHubActivity returned; no account means the user cancelled (status 12501).
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

public final class GoogleSignIn {

    /** GoogleSignInStatusCodes.SIGN_IN_CANCELLED. */
    private static final int SIGN_IN_CANCELLED = 12501;

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(activity, options);
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        TaskCompletionSource<GoogleSignInAccount> source = new TaskCompletionSource<>();
        String id = data != null ? data.getStringExtra(SignInHubActivity.EXTRA_ACCOUNT_ID) : null;
        // A null intent or one lacking the id counts as a cancel here, whereas the real method
        // reports the failure status the intent carries.
        if (id == null) {
            source.setException(new ApiException(new Status(SIGN_IN_CANCELLED, "Sign in cancelled")));
        } else {
            source.setResult(new GoogleSignInAccount(id, data.getStringExtra(SignInHubActivity.EXTRA_ID_TOKEN)));
        }
        return source.getTask();
    }
}
