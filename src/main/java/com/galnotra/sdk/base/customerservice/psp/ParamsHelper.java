/*
 * Adds SDK version, environment and log session to a customer-service request JSON and normalizes
 * its source field. For foreign builds it also adds a device Google-services summary. That summary
 * combines package-install checks with a Play services code, which is read by reflection from an
 * optional abroad proxy class.
 */
package com.galnotra.sdk.base.customerservice.psp;

import android.content.Context;

import com.galnotra.sdk.LilithSDK;
import com.galnotra.sdk.LilithSDKInterface;
import com.galnotra.sdk.LilithSDKProxy;
import com.galnotra.sdk.common.util.AppUtils;
import com.galnotra.sdk.common.util.LLog;

import org.json.JSONException;
import org.json.JSONObject;

public class ParamsHelper {

    public static String addSdkInfo(String originStr) {
        try {
            // Input that does not parse as a JSON object goes to the catch and is returned
            // unchanged.
            JSONObject oj = new JSONObject(originStr);
            oj.put("device_parksdkversion", AppUtils.getSDKVersionName(LilithSDK.getInstance().getApplication()));
            oj.put("device_parksdkenv", LilithSDK.getInstance().getParkEnvId());
            if(LilithSDK.getInstance().isForeign()) {
                oj.put("device_google", getGoogleAvailable());
            }

            oj.put("device_parksdksession", LilithSDK.getInstance().getLogSessionId()); //增加设备的logsession


            // Source becomes 1 unless the action is close_account or source is already 2.
            // {"source":3} yields 1, {"source":2} stays, and a close_account request keeps its
            // source as given, even when it has none.
            if (!"close_account".equals(oj.optString("action")) && 2 != oj.optInt("source")) {
                oj.put("source", 1);
            }
            LLog.d("CustomerService", "addSdkInfo: " + oj);
            return oj.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return originStr;
    }

    public static String getGoogleAvailable() {
        int isGooglePlayServiceAvailable = isGooglePlayServiceAvailable(LilithSDK.getInstance().getApplication());
        int gsfInstalled = 0;
        int gmsInstalled = 0;
        int vendingInstalled = 0;
        if (AppUtils.isPackageInstalled(LilithSDK.getInstance().getApplication(), "com.google.android.gsf")) {
            gsfInstalled = 1;
        }
        if (AppUtils.isPackageInstalled(LilithSDK.getInstance().getApplication(), "com.google.android.gms")) {
            gmsInstalled = 1;
        }
        if (AppUtils.isPackageInstalled(LilithSDK.getInstance().getApplication(), "com.android.vending")) {
            vendingInstalled = 1;
        }
        // Three 0/1 install flags in the order gsf, gms, vending, followed by the availability
        // code. All three installed with code 0 gives "1110", and a failed reflective lookup gives
        // "111-2".
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(gsfInstalled);
        stringBuilder.append(gmsInstalled);
        stringBuilder.append(vendingInstalled);
        stringBuilder.append(isGooglePlayServiceAvailable);
        return stringBuilder.toString();
    }

    public static int isGooglePlayServiceAvailable(Context context) {
        try {
            // Loaded by name, so a build without this class gets -2 instead of a link failure. A
            // missing class, a failed instantiation or a failed cast is caught and logged. A new
            // instance is created on each call.
            Class<?> cls = Class.forName("com.galnotra.sdk.abroad.LilithSDKAbroadProxy");
            if (LilithSDKInterface.class.isAssignableFrom(cls)) {
                LilithSDKInterface sdkInterface = (LilithSDKInterface) cls.newInstance();
                return ((LilithSDKProxy)sdkInterface).isGooglePlayServiceAvailable(context);
            }
        } catch (Exception e) {
            LLog.w("CustomerService", "isGooglePlayServiceAvaliable ex:", e);
        }
        // Also returned when the loaded class does not implement LilithSDKInterface.
        return -2;
    }
}
