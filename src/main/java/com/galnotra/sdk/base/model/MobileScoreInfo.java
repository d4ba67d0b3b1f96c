package com.galnotra.sdk.base.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The device's mobile score (/v2/api/sdk/mobile_soc): the first list entry's typed fields, and
 * every entry as a map of strings.
 */
public class MobileScoreInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private String matchResult;
    private String androidOpenglVer;
    private String androidVulkanVer;
    private String appleGraphApiVer;
    private String cpuIns;
    private int cpuCore;
    private String cpuCoreArch;
    private double cpuFreqGhz;
    private String cpuModel;
    private String deviceModel;
    private int gpuFreqMhz;
    private double gpuGflops;
    private String gpuManu;
    private String gpuModel;
    private double mbGeekbench;
    private String memArch;
    private String memBandGbs;
    private String socManu;
    private String socModel;
    private String socSeries;
    private String storageType;
    private final ArrayList<Map<String, String>> mobileScoreMaps = new ArrayList<>();

    public MobileScoreInfo() {
    }

    public void addMobileScoreMap(Map<String, String> map) {
        if (map != null) {
            mobileScoreMaps.add(map);
        }
    }

    public List<Map<String, String>> getMobileScoreMaps() {
        return mobileScoreMaps;
    }

    public String getMatchResult() {
        return matchResult;
    }

    public void setMatchResult(String matchResult) {
        this.matchResult = matchResult;
    }

    public String getAndroidOpenglVer() {
        return androidOpenglVer;
    }

    public void setAndroidOpenglVer(String androidOpenglVer) {
        this.androidOpenglVer = androidOpenglVer;
    }

    public String getAndroidVulkanVer() {
        return androidVulkanVer;
    }

    public void setAndroidVulkanVer(String androidVulkanVer) {
        this.androidVulkanVer = androidVulkanVer;
    }

    public String getAppleGraphApiVer() {
        return appleGraphApiVer;
    }

    public void setAppleGraphApiVer(String appleGraphApiVer) {
        this.appleGraphApiVer = appleGraphApiVer;
    }

    public String getCpuIns() {
        return cpuIns;
    }

    public void setCpuIns(String cpuIns) {
        this.cpuIns = cpuIns;
    }

    public int getCpuCore() {
        return cpuCore;
    }

    public void setCpuCore(int cpuCore) {
        this.cpuCore = cpuCore;
    }

    public String getCpuCoreArch() {
        return cpuCoreArch;
    }

    public void setCpuCoreArch(String cpuCoreArch) {
        this.cpuCoreArch = cpuCoreArch;
    }

    public double getCpuFreqGhz() {
        return cpuFreqGhz;
    }

    public void setCpuFreqGhz(double cpuFreqGhz) {
        this.cpuFreqGhz = cpuFreqGhz;
    }

    public String getCpuModel() {
        return cpuModel;
    }

    public void setCpuModel(String cpuModel) {
        this.cpuModel = cpuModel;
    }

    public String getDeviceModel() {
        return deviceModel;
    }

    public void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }

    public int getGpuFreqMhz() {
        return gpuFreqMhz;
    }

    public void setGpuFreqMhz(int gpuFreqMhz) {
        this.gpuFreqMhz = gpuFreqMhz;
    }

    public double getGpuGflops() {
        return gpuGflops;
    }

    public void setGpuFflops(double gpuGflops) {
        this.gpuGflops = gpuGflops;
    }

    public String getGpuManu() {
        return gpuManu;
    }

    public void setGpuManu(String gpuManu) {
        this.gpuManu = gpuManu;
    }

    public String getGpuModel() {
        return gpuModel;
    }

    public void setGpuModel(String gpuModel) {
        this.gpuModel = gpuModel;
    }

    public double getMbGeekbench() {
        return mbGeekbench;
    }

    public void setMbGeekbench(double mbGeekbench) {
        this.mbGeekbench = mbGeekbench;
    }

    public String getMemArch() {
        return memArch;
    }

    public void setMemArch(String memArch) {
        this.memArch = memArch;
    }

    public String getMemBandGbs() {
        return memBandGbs;
    }

    public void setMemBandGbs(String memBandGbs) {
        this.memBandGbs = memBandGbs;
    }

    public String getSocManu() {
        return socManu;
    }

    public void setSocManu(String socManu) {
        this.socManu = socManu;
    }

    public String getSocModel() {
        return socModel;
    }

    public void setSocModel(String socModel) {
        this.socModel = socModel;
    }

    public String getSocSeries() {
        return socSeries;
    }

    public void setSocSeries(String socSeries) {
        this.socSeries = socSeries;
    }

    public String getStorageType() {
        return storageType;
    }

    public void setStorageType(String storageType) {
        this.storageType = storageType;
    }

    @Override
    public String toString() {
        return "MobileScoreInfo{socModel='" + socModel + "', gpuModel='" + gpuModel + "', matchResult='" + matchResult
                + "', entries=" + mobileScoreMaps + "}";
    }
}
