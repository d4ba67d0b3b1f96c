/*
 * Holds the common upload parameters in one shared instance, split across app, privacy, device and
 * user beans. Each getter delegates to the bean that owns the value, so results reflect whichever
 * bean is current at call time. App and privacy info are swapped wholesale through initAppInfo and
 * initPrivacyInfo. Device and user info are final and filled in place through their init methods.
 * Every init method returns this, so calls can be chained.
 */
package com.galnotra.sdk.logalihelper.helper;

import com.galnotra.sdk.logalihelper.helper.bean.AppInfo;
import com.galnotra.sdk.logalihelper.helper.bean.DeviceInfo;
import com.galnotra.sdk.logalihelper.helper.bean.PrivacyInfo;
import com.galnotra.sdk.logalihelper.helper.bean.UserInfo;

import java.util.List;

/**
 * 上传公参获取：个人信息 + openId
 * <p>
 * <p>
 * 本地存储设备信息 + 用户信息
 */
public class ParametersHelper {

    /**
     * These references can be replaced. The constructor fills them with fresh beans so the getters
     * work before any init call, and initAppInfo and initPrivacyInfo overwrite them.
     */
    public AppInfo appInfo;
    public PrivacyInfo privacyInfo;

    /**
     * These are final, so anyone holding these beans keeps seeing updates made through
     * initDeviceInfo and initUserInfo.
     */
    public final DeviceInfo deviceInfo;
    public final UserInfo userInfo;

    public static volatile ParametersHelper instance;

    public ParametersHelper() {
        appInfo = new AppInfo();
        privacyInfo = new PrivacyInfo();

        deviceInfo = new DeviceInfo();
        userInfo = new UserInfo();
    }

    /**
     * Double-checked locking over the volatile field gives one shared instance, even when it is
     * first requested from several threads.
     */
    public static ParametersHelper getInstance() {
        if (instance == null) {
            synchronized (ParametersHelper.class) {
                if (instance == null) {
                    instance = new ParametersHelper();
                }
            }
        }
        return instance;
    }


    public String getGameId() {
        return appInfo.getGameID();
    }

    public String getSdkVersion() {
        return appInfo.getSdkVersion();
    }

    public String getAdid() {
        return privacyInfo.getAdid();
    }

    public String getPackageName() {
        return appInfo.getPackageName();
    }


    public String getAppId() {
        return appInfo.getAppId();
    }

    public String getEnvId() {
        return appInfo.getEnvId();
    }


    public String getChannelName() {
        return appInfo.getChannelName();
    }


    public String getChannelId() {
        return appInfo.getChannelId();
    }

    public String getInstallId() {
        return appInfo.getInstallId();
    }

    public String getOpenId() {
        return userInfo.getOpenId();
    }

    /**
     * Argument order matters: the bean's init receives roleId, serverId, roleName and openId in
     * that order, and AliLogerLocalParmsCenter.setSLSUserInfo fills these positions.
     */
    public ParametersHelper initUserInfo(String roleId, String serverId, String roleName, String openId) {
        this.userInfo.init(roleId, serverId, roleName, openId);
        return this;
    }

    public String getRoleId() {
        return userInfo.getRoleId();
    }

    public String getServerId() {
        return userInfo.getServerId();
    }

    public String getSocModel() {
        return deviceInfo.getSocModel();
    }

    public String getGpuModel() {
        return deviceInfo.getGpuModel();
    }

    public String getAndroidId() {
        return privacyInfo.getAndroidId();
    }

    public String getImei() {
        return privacyInfo.getImei();
    }

    public String getDrmId() {
        return privacyInfo.getDrmId();
    }

    public String getGoogleAdId() {
        return privacyInfo.getGoogleAdId();
    }

    public String getDeviceAbi() {
        return privacyInfo.getDeviceAbi();
    }

    public String getMac() {
        return privacyInfo.getMac();
    }

    public String getLang() {
        return appInfo.getLang();
    }

    public String getImsi() {
        return privacyInfo.getImsi();
    }


    /**
     * Prints the value to standard output, then stores it in whichever privacy bean is current.
     */
    public void setAdid(String adid) {
        System.out.println("ad_id = " + adid);
        this.privacyInfo.setAdid(adid);
    }

    public void setCloudAndroidId(String cloudAndroidId) {
        this.privacyInfo.setCloudAndroidId(cloudAndroidId);
    }

    /**
     * Whether the config's environment is a test one (any environment other than "prod").
     */
    public boolean isEnvironmentDebug() {
        return appInfo.isEnvironmentDebug();
    }

    public List<String> getUrlHostList() {
        return appInfo.getUrlHostList();
    }

    public String getGmOpenId() {
        return userInfo.getGmOpenId();
    }

    /**
     * Replaces the reference outright. The passed bean itself is stored, so later changes to it
     * show through the getters.
     */
    public ParametersHelper initAppInfo(AppInfo appInfo) {
        this.appInfo = appInfo;
        return this;
    }

    /**
     * Replaces the whole privacy bean, so values set earlier on the old bean through setAdid or
     * setCloudAndroidId are no longer returned.
     */
    public ParametersHelper initPrivacyInfo(PrivacyInfo privacyInfo) {
        this.privacyInfo = privacyInfo;
        return this;
    }

    /**
     * Unlike the app and privacy setters, this fills the existing device bean in place instead of
     * replacing it.
     */
    public ParametersHelper initDeviceInfo(String socModel, String gpuModel) {
        this.deviceInfo.init(socModel, gpuModel);
        return this;
    }

    @Override
    public String toString() {
        // Reads through every getter, so it reflects the current beans, and it includes device
        // identifiers such as imei, mac and the ad ids.
        return "ParametersHelper{" +
                "gameID='" + getGameId() + '\'' +
                ", version='" + getSdkVersion() + '\'' +
                ", adid='" + getAdid() + '\'' +
                ", packageName='" + getPackageName() + '\'' +
                ", appId='" + getAppId() + '\'' +
                ", envId='" + getEnvId() + '\'' +
                ", channelName='" + getChannelName() + '\'' +
                ", channelId='" + getChannelId() + '\'' +
                ", installId='" + getInstallId() + '\'' +
                ", openId='" + getOpenId() + '\'' +
                ", roleId='" + getRoleId() + '\'' +
                ", serverId='" + getServerId() + '\'' +
                ", socModel='" + getSocModel() + '\'' +
                ", gpuModel='" + getGpuModel() + '\'' +
                ", androidId='" + getAndroidId() + '\'' +
                ", imei='" + getImei() + '\'' +
                ", mac='" + getMac() + '\'' +
                ", googleAid='" + getGoogleAdId() + '\'' +
                ", drmId='" + getDrmId() + '\'' +
                ", deviceAbi='" + getDeviceAbi() + '\'' +
                ", lang='" + getLang() + '\'' +
                ", imsi='" + getImsi() + '\'' +
                ", isEnvironmentDebug=" + isEnvironmentDebug() +
                ", urlHostList=" + getUrlHostList() +
                ", gmOpenId='" + getGmOpenId() + '\'' +
                '}';
    }
}
