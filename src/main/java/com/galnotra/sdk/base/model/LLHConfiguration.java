package com.galnotra.sdk.base.model;

import com.galnotra.sdk.common.constant.AreaCodeType;
import com.galnotra.sdk.common.constant.PublisherType;

import java.util.Locale;

/**
 * What the game passes to initSDKConfig: the ParkWay environment id, its publisher and area, and
 * an optional locale. Unset values stay null.
 */
public class LLHConfiguration {
    private String envId;
    private PublisherType publisherType;
    private AreaCodeType areaCodeType;
    private Locale locale;

    public LLHConfiguration() {
    }

    public String getEnvId() {
        return envId;
    }

    public void setEnvId(String envId) {
        this.envId = envId;
    }

    public PublisherType getPublisherType() {
        return publisherType;
    }

    public void setPublisherType(PublisherType publisherType) {
        this.publisherType = publisherType;
    }

    public AreaCodeType getAreaCodeType() {
        return areaCodeType;
    }

    public void setAreaCodeType(AreaCodeType areaCodeType) {
        this.areaCodeType = areaCodeType;
    }

    public Locale getLocale() {
        return locale;
    }

    public void setLocale(Locale locale) {
        this.locale = locale;
    }
}
