// Stand-in for the LINE SDK's LineLoginApi: the login intent opens the stand-in LineAuthenticationActivity, whose result is read back here.
package com.linecorp.linesdk.auth;

import android.content.Context;
import android.content.Intent;

import com.linecorp.linesdk.LineApiError;
import com.linecorp.linesdk.LineApiResponseCode;
import com.linecorp.linesdk.LineIdToken;
import com.linecorp.linesdk.LineProfile;
import com.linecorp.linesdk.Scope;
import com.linecorp.linesdk.auth.internal.LineAuthenticationActivity;

import java.util.ArrayList;

public final class LineLoginApi {

    private LineLoginApi() {
    }

    public static Intent getLoginIntent(Context context, String channelId, LineAuthenticationParams params) {
        if (channelId == null || channelId.isEmpty()) {
            throw new IllegalArgumentException("channel id is empty");
        }
        ArrayList<String> scopes = new ArrayList<>();
        for (Scope scope : params.scopes) {
            scopes.add(scope.getCode());
        }
        Intent intent = new Intent(context, LineAuthenticationActivity.class);
        intent.putExtra(LineAuthenticationActivity.EXTRA_CHANNEL_ID, channelId);
        intent.putStringArrayListExtra(LineAuthenticationActivity.EXTRA_SCOPES, scopes);
        return intent;
    }

    public static LineLoginResult getLoginResultFromIntent(Intent intent) {
        if (intent == null) {
            return new LineLoginResult(LineApiResponseCode.INTERNAL_ERROR, null, null, new LineApiError("Callback intent is null"));
        }
        String userId = intent.getStringExtra(LineAuthenticationActivity.EXTRA_USER_ID);
        if (userId == null) {
            return new LineLoginResult(LineApiResponseCode.CANCEL, null, null, new LineApiError("The login was cancelled"));
        }
        String idToken = intent.getStringExtra(LineAuthenticationActivity.EXTRA_ID_TOKEN);
        return new LineLoginResult(LineApiResponseCode.SUCCESS, new LineProfile(userId),
                idToken != null ? new LineIdToken(idToken) : null, null);
    }
}
