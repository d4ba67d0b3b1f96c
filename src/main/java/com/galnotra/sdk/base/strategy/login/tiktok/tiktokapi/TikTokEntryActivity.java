/*
 * Receives the TikTok SDK's authorization result and relays it to TikTokLoginStrategy. onCreate
 * hands the launching intent to the SDK, which calls back onResp or onErrorIntent. Each handled
 * outcome becomes one broadcast restricted to this app, carrying either the auth code or an error
 * code, and the activity then finishes.
 */
package com.galnotra.sdk.base.strategy.login.tiktok.tiktokapi;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.bytedance.sdk.open.tiktok.TikTokOpenApiFactory;
import com.bytedance.sdk.open.tiktok.api.TikTokOpenApi;
import com.bytedance.sdk.open.tiktok.authorize.model.Authorization;
import com.bytedance.sdk.open.tiktok.common.handler.IApiEventHandler;
import com.bytedance.sdk.open.tiktok.common.model.BaseReq;
import com.bytedance.sdk.open.tiktok.common.model.BaseResp;
import com.galnotra.sdk.LilithSDK;
import com.galnotra.sdk.base.BaseActivity;
import com.galnotra.sdk.base.SDKRuntime;
import com.galnotra.sdk.common.constant.Constants;

/**
 * 用于登录回调
 */
public class TikTokEntryActivity extends BaseActivity implements IApiEventHandler {


    TikTokOpenApi ttOpenApi;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
         ttOpenApi = TikTokOpenApiFactory.create(this);

        // handleIntent parses the intent and calls back onResp, onReq or onErrorIntent on this
        // handler.
        ttOpenApi.handleIntent(getIntent(), this);

    }

    @Override
    public void onReq(BaseReq req) {

    }

    @Override
    public void onResp(BaseResp baseResp) {
        // Only authorization responses are relayed; any other response type sends nothing and
        // leaves the activity open.
        if (baseResp instanceof Authorization.Response) {
            Authorization.Response authResponse = (Authorization.Response) baseResp;
            // A non-empty auth code counts as success whatever the error code; otherwise the SDK's
            // error code is sent, and the receiver ignores a code of 0.
            if (!TextUtils.isEmpty(authResponse.authCode)) {
                sendTikTokBroadcast(authResponse.authCode, 0);
            } else {
                sendTikTokBroadcast(null, authResponse.errorCode);
            }
        }
    }

    @Override
    public void onErrorIntent(Intent intent) {
        // An intent the SDK cannot handle is reported with the fixed code -45.
        sendTikTokBroadcast(null, -45);
    }

    private void sendTikTokBroadcast(String code, int errCode) {
        // The action from the constructor is replaced on the next line; only the package-scoped
        // action is matched by the receiver.
        Intent intent = new Intent(Constants.BroadcastConstants.getRequiredAction(this));
        intent.setAction(getPackageName() + "tiktok_access_token");
        // setPackage limits delivery to this app's own receivers.
        intent.setPackage(getPackageName());
        if (!TextUtils.isEmpty(code)) {
            intent.putExtra("success", true);
            intent.putExtra("authcode", code);
        } else {
            intent.putExtra("success", false);
            intent.putExtra("errcode", errCode);
        }
        // Prefers the runtime's application context and falls back to the SDK application; if both
        // are null nothing is sent, but the activity still finishes.
        if (SDKRuntime.getInstance().getApplicationContext() != null) {
            SDKRuntime.getInstance().getApplicationContext().sendBroadcast(intent);
        } else if (LilithSDK.getInstance().getApplication() != null) {
            LilithSDK.getInstance().getApplication().sendBroadcast(intent);
        }
        finish();
    }
}
