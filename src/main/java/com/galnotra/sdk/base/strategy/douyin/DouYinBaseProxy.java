package com.galnotra.sdk.base.strategy.douyin;

import android.app.Activity;

/**
 * The DouYin channel module (pay.douyin.DouYinProxy, loaded by name; not part of this build).
 */
public interface DouYinBaseProxy {
    void onCreate();

    void init(Activity activity, DouYinResultCallback callback);

    void setGameActivity(Activity activity);

    void loginByGameAccount(Activity activity, DouYinResultCallback callback);

    void requestPay(Activity activity, int payValue, String payName, String payDesc, String payContext,
                    String currency, String goodsId, String notifyArea);
}
