package com.galnotra.sdk.compliance.abuse;

/**
 * 心跳请求回调
 */
public interface HeartBeatCallback
{
    /**
     * 心跳结果
     *
     * @param heartBeatType
     * @param timeLimitOfKeepingOnOfflineInSeconds
     */
    public void onResult (HeartBeatType heartBeatType, int timeLimitOfKeepingOnOfflineInSeconds);
}
