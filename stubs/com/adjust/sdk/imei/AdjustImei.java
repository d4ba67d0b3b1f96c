// Stand-in for the Adjust IMEI plugin (com.adjust.sdk.imei): records that IMEI reading was switched on.
package com.adjust.sdk.imei;

import android.util.Log;

public class AdjustImei {
    private static boolean readImei;

    public static void readImei() {
        readImei = true;
        Log.i("Adjust", "readImei");
    }

    public static boolean isImeiToBeRead() {
        return readImei;
    }
}
