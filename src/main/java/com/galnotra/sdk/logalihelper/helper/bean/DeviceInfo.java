/*
 * Mutable holder: both models stay null until init sets them together, and a later init replaces
 * both.
 */
package com.galnotra.sdk.logalihelper.helper.bean;

/**
 * The device's SoC and GPU models.
 */
public class DeviceInfo {
    private String socModel;
    private String gpuModel;

    public void init(String socModel, String gpuModel) {
        this.socModel = socModel;
        this.gpuModel = gpuModel;
    }

    public String getSocModel() {
        return socModel;
    }

    public String getGpuModel() {
        return gpuModel;
    }
}
