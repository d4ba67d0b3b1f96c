/*
 * Initialises the TikTok Open SDK after the base strategy's init: it reads the client key from app
 * config and passes it to TikTokOpenApiFactory.init. A missing application or an empty key only
 * logs an error and leaves the factory uninitialised.
 */
package com.galnotra.sdk.base.strategy.login.tiktok;

import android.app.Application;
import android.text.TextUtils;
import android.util.Log;

import com.bytedance.sdk.open.tiktok.TikTokOpenApiFactory;
import com.bytedance.sdk.open.tiktok.TikTokOpenConfig;
import com.galnotra.sdk.LilithSDK;
import com.galnotra.sdk.base.strategy.login.TikTokBaseStrategy;
import com.galnotra.sdk.common.util.AppUtils;

public class TikTokManager extends TikTokBaseStrategy {
	private static final String TAG = "TikTokManager";

	@Override
	public void init() {
		super.init();
		Application context = LilithSDK.getInstance().getApplication();
		if (context == null) {
			Log.e(TAG, "init: TikTokManager context is null");
			return;
		}
		// The empty default sends an absent entry into the error branch.
		String tiktokClientKey = AppUtils.getConfigValue(context,
				"lilith_sdk_tiktok_client_id", "");
		if (!TextUtils.isEmpty(tiktokClientKey)) {
			TikTokOpenApiFactory.init(new TikTokOpenConfig(tiktokClientKey));
		} else {
			Log.e(TAG,
					"init: tiktokClientKey is null, please insert lilith_sdk_tiktok_client_id in lilith_sdk_meta_info.xml");
		}
	}
}
