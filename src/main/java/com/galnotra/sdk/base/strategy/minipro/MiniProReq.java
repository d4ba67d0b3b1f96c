package com.galnotra.sdk.base.strategy.minipro;

/**
 * A request to open a mini program: its id, the page path in it and its state (release, trial,
 * develop).
 */
public class MiniProReq {

    private final String mpId;
    private final String url;
    private final String mpState;

    public MiniProReq(String mpId, String url, String mpState) {
        this.mpId = mpId;
        this.url = url;
        this.mpState = mpState;
    }

    public String getMpId() {
        return mpId;
    }

    public String getUrl() {
        return url;
    }

    public String getMpState() {
        return mpState;
    }

    @Override
    public String toString() {
        return "MiniProReq{mpId='" + mpId + "', url='" + url + "', mpState='" + mpState + "'}";
    }
}
