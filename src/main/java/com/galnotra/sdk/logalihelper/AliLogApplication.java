/*
 * Exposes a lazily created singleton entry point: its init call hands the context and parameters
 * to LogSdkInitializer, and its uninit call shuts down the shared threads held by
 * LogThreadManager.
 */
package com.galnotra.sdk.logalihelper;

import android.content.Context;

import com.galnotra.sdk.logalihelper.helper.ParametersHelper;

/**
 * @description sdk初始化工具类
 *
 */
public class AliLogApplication {
    private static AliLogApplication instance;

    public static AliLogApplication getInstance() {
        if (instance == null) {
            synchronized (AliLogApplication.class) {
                if (instance == null) {
                    instance = new AliLogApplication();
                }
            }
        }
        return instance;
    }

    /**
     * sdk 入口函数
     *
     * @param context Application Context
     */
    public void loggerSDKInit(Context context, ParametersHelper parametersHelper) {
        // This only stores the signed parameters and builds the internal client; the token refresh
        // runs when LogSdkInitializer.start is called.
        LogSdkInitializer.getInstance().init(context, parametersHelper);
    }

    /**
     * @description sdk 退出
     */
    public void loggerUnInit() {
        // This marks the threads released and shuts them down; a later start calls resume, and the
        // executor getters then build new pools on demand.
        LogThreadManager.getInstance().release();
    }
}
