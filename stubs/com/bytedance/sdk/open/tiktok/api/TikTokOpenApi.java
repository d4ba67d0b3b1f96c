// Stand-in for the TikTok open SDK's TikTokOpenApi.
package com.bytedance.sdk.open.tiktok.api;

import android.content.Intent;

import com.bytedance.sdk.open.tiktok.authorize.model.Authorization;
import com.bytedance.sdk.open.tiktok.common.handler.IApiEventHandler;

/**
 * Only authorize and handleIntent exist here.
 */
public interface TikTokOpenApi {

    boolean authorize(Authorization.Request request);

    boolean handleIntent(Intent intent, IApiEventHandler eventHandler);
}
