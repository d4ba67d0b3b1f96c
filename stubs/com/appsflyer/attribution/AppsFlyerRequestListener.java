// Stand-in for the AppsFlyer attribution SDK (com.appsflyer.attribution): request result listener.
package com.appsflyer.attribution;

public interface AppsFlyerRequestListener {
    void onSuccess();

    void onError(int code, String description);
}
