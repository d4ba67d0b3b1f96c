// Stand-in for the TikTok open SDK's TikTokOpenApiFactory: authorize plays the TikTok app granting the asked scope and opens the caller's entry activity with an auth code derived from the client key, scope, state and package.
package com.bytedance.sdk.open.tiktok;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.text.TextUtils;

import com.bytedance.sdk.open.tiktok.api.TikTokOpenApi;
import com.bytedance.sdk.open.tiktok.authorize.model.Authorization;
import com.bytedance.sdk.open.tiktok.common.handler.IApiEventHandler;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class TikTokOpenApiFactory {

    private static final String EXTRA_AUTH_CODE = "_bytedance_params_authcode";
    private static final String EXTRA_STATE = "_bytedance_params_state";
    private static final String EXTRA_GRANTED = "_bytedance_params_granted_permission";
    private static final String EXTRA_ERROR_CODE = "_bytedance_params_error_code";

    private static TikTokOpenConfig sConfig;

    public static boolean init(TikTokOpenConfig config) {
        if (config == null || TextUtils.isEmpty(config.clientKey)) {
            return false;
        }
        sConfig = config;
        return true;
    }

    public static TikTokOpenApi create(final Activity activity) {
        final TikTokOpenConfig config = sConfig;
        return new TikTokOpenApi() {
            @Override
            public boolean authorize(Authorization.Request request) {
                if (config == null || activity == null || request == null || TextUtils.isEmpty(request.callerLocalEntry)) {
                    return false;
                }
                // No TikTok app opens: the caller's own entry activity gets a granted, error-free
                // reply at once, whereas the SDK hands the request to TikTok.
                Intent answer = new Intent();
                answer.setComponent(new ComponentName(activity.getPackageName(), request.callerLocalEntry));
                // The code is the hex SHA-256 of key, scope, state and package joined by a
                // vertical bar, so a request always gets the same 64-character code rather than
                // one issued by TikTok.
                answer.putExtra(EXTRA_AUTH_CODE, digest(config.clientKey + "|" + request.scope + "|" + request.state + "|" + activity.getPackageName()));
                answer.putExtra(EXTRA_STATE, request.state);
                answer.putExtra(EXTRA_GRANTED, request.scope);
                answer.putExtra(EXTRA_ERROR_CODE, 0);
                activity.startActivity(answer);
                return true;
            }

            @Override
            public boolean handleIntent(Intent intent, IApiEventHandler eventHandler) {
                if (eventHandler == null) {
                    return false;
                }
                if (intent == null || !intent.hasExtra(EXTRA_ERROR_CODE)) {
                    eventHandler.onErrorIntent(intent);
                    return false;
                }
                Authorization.Response response = new Authorization.Response();
                response.errorCode = intent.getIntExtra(EXTRA_ERROR_CODE, 0);
                response.authCode = intent.getStringExtra(EXTRA_AUTH_CODE);
                response.state = intent.getStringExtra(EXTRA_STATE);
                response.grantedPermissions = intent.getStringExtra(EXTRA_GRANTED);
                eventHandler.onResp(response);
                return true;
            }
        };
    }

    private static String digest(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
