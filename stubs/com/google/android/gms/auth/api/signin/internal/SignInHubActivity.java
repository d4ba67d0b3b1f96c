// Stand-in for Google Sign-In's SignInHubActivity: signs the device's stand-in Google user in at once; the account id and ID token are derived from the client id and the app package.
package com.google.android.gms.auth.api.signin.internal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SignInHubActivity extends Activity {

    public static final String EXTRA_CLIENT_ID = "com.google.android.gms.signin.client_id";
    public static final String EXTRA_ACCOUNT_ID = "com.google.android.gms.signin.account_id";
    public static final String EXTRA_ID_TOKEN = "com.google.android.gms.signin.id_token";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_OK, signIn(getIntent().getStringExtra(EXTRA_CLIENT_ID), getCallingPackageName()));
        finish();
    }

    private String getCallingPackageName() {
        String caller = getCallingPackage();
        return caller != null ? caller : getPackageName();
    }

    static Intent signIn(String clientId, String packageName) {
        byte[] digest = sha256(packageName + "|google-account");
        // A 21-digit numeric id, the form of a Google account id.
        String id = new BigInteger(1, digest).mod(BigInteger.TEN.pow(20)).add(BigInteger.TEN.pow(20)).toString();
        Intent result = new Intent();
        result.putExtra(EXTRA_ACCOUNT_ID, id);
        if (!TextUtils.isEmpty(clientId)) {
            // A token in the shape of a JWT: audience = client id, subject = account id, and a digest
            // of both in place of the signature.
            String header = base64("{\"alg\":\"none\",\"typ\":\"JWT\"}");
            String payload = base64("{\"iss\":\"https://accounts.google.com\",\"aud\":\"" + clientId + "\",\"sub\":\"" + id + "\"}");
            String signature = Base64.encodeToString(sha256(header + "." + payload), Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
            result.putExtra(EXTRA_ID_TOKEN, header + "." + payload + "." + signature);
        }
        return result;
    }

    private static String base64(String s) {
        return Base64.encodeToString(s.getBytes(StandardCharsets.UTF_8), Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
    }

    private static byte[] sha256(String s) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
