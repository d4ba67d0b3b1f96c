package com.galnotra.sdk.base.strategy.cloudgame;

import java.util.Map;

/**
 * Link to the cloud-game host: the implementation for a cloud-game platform is loaded by class
 * name when the build is a cloud-game one (bool lilith_sdk_switcher_cloudgame).
 */
public interface CloudGameProxy {

    void initCloudGame();

    /**
     * Hands report data (type, event name and values) to the cloud-game host.
     */
    void sendCustomData(Map<String, String> data);
}
