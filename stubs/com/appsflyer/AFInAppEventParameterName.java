// Stand-in for the AppsFlyer attribution SDK (com.appsflyer): in-app event parameter names.
package com.appsflyer;

public interface AFInAppEventParameterName {
    String REVENUE = "af_revenue";
    String CURRENCY = "af_currency";
}
