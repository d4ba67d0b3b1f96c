// Stand-in for the AppsFlyer attribution SDK (com.appsflyer): in-app event names.
package com.appsflyer;

public interface AFInAppEventType {
    String PURCHASE = "af_purchase";
}
