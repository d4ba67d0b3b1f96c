// Stand-in for the TikTok open SDK's TikTokOpenConfig: the app's client key.
package com.bytedance.sdk.open.tiktok;

public class TikTokOpenConfig {

    public String clientKey;

    public TikTokOpenConfig(String clientKey) {
        this.clientKey = clientKey;
    }
}
