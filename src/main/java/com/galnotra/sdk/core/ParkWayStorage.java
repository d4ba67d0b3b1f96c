/*
 * Stores a ParkWay config JSON string in private SharedPreferences as Base64 of its UTF-8 bytes,
 * and reads it back as a ParkWayInfo through Gson. Save and load share one preference file and
 * key, so together they make a round trip.
 */
package com.galnotra.sdk.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.google.gson.Gson;
import com.galnotra.sdk.core.bean.ParkWayInfo;

public class ParkWayStorage {
    public static final String PREF_NAME    = "parkway_data";
    public static final String KEY_PARK_WAY = "park_way";

    public static ParkWayStorage instance;

    public static ParkWayStorage getInstance() {
        if (instance == null) {
            synchronized (ParkWayStorage.class) {
                if (instance == null) {
                    instance = new ParkWayStorage();
                }
            }
        }
        return instance;
    }

    /** Load ParkWay Cached Data */
    public ParkWayInfo loadParkWayInfo(Context ctx) {
        try {
            SharedPreferences sp = ctx.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
            String base64 = sp.getString(KEY_PARK_WAY, "");
            // A missing or empty entry returns null, and so does any decode or parse error caught
            // below.
            if (!TextUtils.isEmpty(base64)) {
                byte[] data = Base64.decode(base64.getBytes("UTF-8"), Base64.NO_WRAP);
                String json = new String(data);
                return new Gson().fromJson(json, ParkWayInfo.class);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public void saveParkWayJson(Context ctx, String jsonPark) {
        try {
            SharedPreferences sp = ctx.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor ed = sp.edit();
            byte[] raw = jsonPark.getBytes("UTF-8");
            // NO_WRAP keeps the Base64 on one line and matches the flag used when decoding.
            String base64 = Base64.encodeToString(raw, Base64.NO_WRAP);
            ed.putString(KEY_PARK_WAY, base64);
            // commit writes synchronously, so a load right after it in this process sees the new
            // value. Failures are only logged, not thrown.
            ed.commit();
        } catch (Exception e) {
            Log.e("ParkWaySaveUtil", "failed to save obj", e);
        }
    }


}
