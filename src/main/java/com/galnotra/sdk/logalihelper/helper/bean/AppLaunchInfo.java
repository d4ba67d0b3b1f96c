package com.galnotra.sdk.logalihelper.helper.bean;

/**
 * What the app_launch log tells about the launch.
 */
public class AppLaunchInfo {
    private final boolean emulator;

    public AppLaunchInfo(boolean emulator) {
        this.emulator = emulator;
    }

    public boolean isEmulator() {
        return emulator;
    }
}
