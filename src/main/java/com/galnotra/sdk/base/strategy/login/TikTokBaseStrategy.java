package com.galnotra.sdk.base.strategy.login;

/**
 * Base of the TikTok manager that SDKRuntime loads by name and initialises once at start-up.
 */
public class TikTokBaseStrategy {

    public TikTokBaseStrategy() {
    }

    public void init() {
    }
}
