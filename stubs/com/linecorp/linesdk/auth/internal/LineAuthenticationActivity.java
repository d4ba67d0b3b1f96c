// Stand-in for the LINE SDK's LineAuthenticationActivity: logs the device's stand-in LINE user in at once; the user id comes from the channel id and the app package, and an ID token is given only when the openid scope was asked.
package com.linecorp.linesdk.auth.internal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

public class LineAuthenticationActivity extends Activity {

    public static final String EXTRA_CHANNEL_ID = "com.linecorp.linesdk.channel_id";
    public static final String EXTRA_SCOPES = "com.linecorp.linesdk.scopes";
    public static final String EXTRA_USER_ID = "com.linecorp.linesdk.user_id";
    public static final String EXTRA_ID_TOKEN = "com.linecorp.linesdk.id_token";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String channelId = getIntent().getStringExtra(EXTRA_CHANNEL_ID);
        ArrayList<String> scopes = getIntent().getStringArrayListExtra(EXTRA_SCOPES);

        // LINE user ids are "U" followed by 32 hex digits; they differ per channel provider.
        String userId = "U" + hex(sha256(channelId + "|" + getPackageName())).substring(0, 32);
        Intent result = new Intent();
        result.putExtra(EXTRA_USER_ID, userId);
        if (scopes != null && scopes.contains("openid")) {
            String header = base64("{\"typ\":\"JWT\",\"alg\":\"none\"}");
            String payload = base64("{\"iss\":\"https://access.line.me\",\"aud\":\"" + channelId + "\",\"sub\":\"" + userId + "\"}");
            String signature = Base64.encodeToString(sha256(header + "." + payload), Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
            result.putExtra(EXTRA_ID_TOKEN, header + "." + payload + "." + signature);
        }
        setResult(RESULT_OK, result);
        finish();
    }

    private static String base64(String s) {
        return Base64.encodeToString(s.getBytes(StandardCharsets.UTF_8), Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    private static byte[] sha256(String s) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
