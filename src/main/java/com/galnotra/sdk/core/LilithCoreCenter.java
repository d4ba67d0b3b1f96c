package com.galnotra.sdk.core;

import android.content.Context;

import com.galnotra.sdk.core.libcoreInterface.ParmsCallbackListener;

/**
 * Entry of the core library: fetches the ParkWay config of an environment.
 */
public class LilithCoreCenter {

    private LilithCoreCenter() {
    }

    /**
     * @param isForeignSDK true for the FARLIGHT publisher, which reads its own config hosts
     * @param envId        the ParkWay environment id (config file name without ".json")
     */
    public static void parkWayInit(Context context, boolean isForeignSDK, String envId, ParmsCallbackListener listener) {
        ParkWayInitHelper.getInstance().init(context, isForeignSDK, envId, listener);
    }
}
