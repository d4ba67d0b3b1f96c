// Stand-in for the AppsFlyer attribution SDK (com.appsflyer): records what it is given and answers conversion data locally.
package com.appsflyer;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.appsflyer.attribution.AppsFlyerRequestListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class AppsFlyerLib {
    private static final String TAG = "AppsFlyer";
    /** Error code the real SDK gives a start without a dev key. */
    private static final int NO_DEV_KEY = 41;
    private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();

    private final List<String> calls = Collections.synchronizedList(new ArrayList<>());
    private final List<LoggedEvent> events = Collections.synchronizedList(new ArrayList<>());
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<String, Object> additionalData = new LinkedHashMap<>();
    private String devKey;
    private AppsFlyerConversionListener conversionListener;
    private String uid;
    private long installTime;
    private int launches;

    public static AppsFlyerLib getInstance() {
        return INSTANCE;
    }

    private void record(String call) {
        calls.add(call);
        Log.i(TAG, call);
    }

    /**
     * The collect, network, host, debug, Android ID and IMEI setters are only recorded here; the
     * AppsFlyer SDK applies them.
     */
    public void setCollectIMEI(boolean collect) {
        record("setCollectIMEI " + collect);
    }

    public void setCollectAndroidID(boolean collect) {
        record("setCollectAndroidID " + collect);
    }

    public void setDisableNetworkData(boolean disable) {
        record("setDisableNetworkData " + disable);
    }

    public void setHost(String hostPrefix, String hostName) {
        record("setHost " + hostPrefix + " " + hostName);
    }

    public AppsFlyerLib init(String key, AppsFlyerConversionListener listener, Context context) {
        devKey = key;
        conversionListener = listener;
        record("init devKey=" + key);
        return this;
    }

    public void setAdditionalData(Map<String, Object> data) {
        synchronized (additionalData) {
            additionalData.clear();
            if (data != null) {
                additionalData.putAll(data);
            }
        }
        record("setAdditionalData " + data);
    }

    public void setDebugLog(boolean debug) {
        record("setDebugLog " + debug);
    }

    public void setAndroidIdData(String androidId) {
        record("setAndroidIdData " + androidId);
    }

    public void setImeiData(String imei) {
        record("setImeiData " + imei);
    }

    /** A start with a dev key counts a launch and hands the conversion data of this install to the init listener. */
    public void start(Activity activity, String key, AppsFlyerRequestListener listener) {
        record("start devKey=" + key);
        if (TextUtils.isEmpty(key)) {
            if (listener != null) {
                mainHandler.post(() -> listener.onError(NO_DEV_KEY, "No dev key"));
            }
            return;
        }
        devKey = key;
        final Map<String, Object> conversionData = new HashMap<>();
        // No request is sent: the conversion data is built here and is always Organic. The uid
        // lives only in memory, so a new process gets a new uid and a new first launch, unlike the
        // SDK, which keeps its ID on the device.
        synchronized (this) {
            if (uid == null) {
                installTime = System.currentTimeMillis();
                uid = installTime + "-" + Math.abs(new Random().nextLong());
            }
            launches++;
            conversionData.put("af_status", "Organic");
            conversionData.put("is_first_launch", launches == 1);
            conversionData.put("install_time", String.valueOf(installTime));
        }
        mainHandler.post(() -> {
            if (listener != null) {
                listener.onSuccess();
            }
            if (conversionListener != null) {
                conversionListener.onConversionDataSuccess(conversionData);
            }
        });
    }

    public String getAppsFlyerUID(Context context) {
        return uid;
    }

    public void logEvent(Context context, String eventName, Map<String, Object> eventValues) {
        logEvent(context, eventName, eventValues, null);
    }

    public void logEvent(Context context, String eventName, Map<String, Object> eventValues,
                         AppsFlyerRequestListener listener) {
        LoggedEvent event = new LoggedEvent(eventName, eventValues);
        events.add(event);
        record("logEvent " + event);
        // The listener succeeds whenever a dev key is set, with no request made; the SDK reports
        // the server's answer.
        if (listener != null) {
            if (TextUtils.isEmpty(devKey)) {
                mainHandler.post(() -> listener.onError(NO_DEV_KEY, "No dev key"));
            } else {
                mainHandler.post(listener::onSuccess);
            }
        }
    }

    /** Everything this stand-in was given, in order. */
    public List<String> getCalls() {
        synchronized (calls) {
            return new ArrayList<>(calls);
        }
    }

    public List<LoggedEvent> getLoggedEvents() {
        synchronized (events) {
            return new ArrayList<>(events);
        }
    }

    public Map<String, Object> getAdditionalData() {
        synchronized (additionalData) {
            return new LinkedHashMap<>(additionalData);
        }
    }

    /** One logEvent call as it was given. */
    public static final class LoggedEvent {
        public final String name;
        public final Map<String, Object> values;

        LoggedEvent(String name, Map<String, Object> values) {
            this.name = name;
            this.values = values == null ? new LinkedHashMap<>() : new LinkedHashMap<>(values);
        }

        @Override
        public String toString() {
            return name + " " + values;
        }
    }
}
