// Stand-in for the Facebook SDK's FacebookSdk: initialisation reads the app id from the manifest meta-data com.facebook.sdk.ApplicationId.
package com.facebook;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public final class FacebookSdk {

    private static volatile Context sContext;
    private static volatile String sApplicationId;

    private FacebookSdk() {
    }

    public static boolean isInitialized() {
        return sContext != null;
    }

    @Deprecated
    public static synchronized void sdkInitialize(Context context) {
        sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        try {
            ApplicationInfo info = sContext.getPackageManager()
                    .getApplicationInfo(sContext.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null) {
                Object value = info.metaData.get("com.facebook.sdk.ApplicationId");
                sApplicationId = value != null ? String.valueOf(value) : null;
            }
        } catch (PackageManager.NameNotFoundException e) {
            sApplicationId = null;
        }
    }

    /**
     * This and getApplicationId return null before sdkInitialize here, whereas the SDK throws
     * FacebookSdkNotInitializedException instead.
     */
    public static Context getApplicationContext() {
        return sContext;
    }

    public static String getApplicationId() {
        return sApplicationId;
    }
}
