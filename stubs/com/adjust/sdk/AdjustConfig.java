// Stand-in for the Adjust attribution SDK (com.adjust.sdk): keeps the configuration it is given.
package com.adjust.sdk;

import android.content.Context;

public class AdjustConfig {
    private final Context context;
    private final String appToken;
    private final String environment;
    private boolean readDeviceInfoOnceEnabled;
    private OnAttributionChangedListener onAttributionChangedListener;
    private LogLevel logLevel = LogLevel.INFO;
    private String urlStrategy;
    private long[] appSecret;

    /**
     * Token and environment are stored unchecked, unlike Adjust's AdjustConfig, which checks both
     * and logs an error when either is invalid.
     */
    public AdjustConfig(Context context, String appToken, String environment) {
        this.context = context;
        this.appToken = appToken;
        this.environment = environment;
    }

    public void setReadDeviceInfoOnceEnabled(boolean enabled) {
        this.readDeviceInfoOnceEnabled = enabled;
    }

    public void setOnAttributionChangedListener(OnAttributionChangedListener listener) {
        this.onAttributionChangedListener = listener;
    }

    public void setLogLevel(LogLevel logLevel) {
        this.logLevel = logLevel;
    }

    public void setUrlStrategy(String urlStrategy) {
        this.urlStrategy = urlStrategy;
    }

    public void setAppSecret(long secretId, long info1, long info2, long info3, long info4) {
        this.appSecret = new long[]{secretId, info1, info2, info3, info4};
    }

    public Context getContext() {
        return context;
    }

    public String getAppToken() {
        return appToken;
    }

    public String getEnvironment() {
        return environment;
    }

    public boolean isReadDeviceInfoOnceEnabled() {
        return readDeviceInfoOnceEnabled;
    }

    public OnAttributionChangedListener getOnAttributionChangedListener() {
        return onAttributionChangedListener;
    }

    public LogLevel getLogLevel() {
        return logLevel;
    }

    public String getUrlStrategy() {
        return urlStrategy;
    }

    public boolean isAppSecretSet() {
        return appSecret != null;
    }
}
