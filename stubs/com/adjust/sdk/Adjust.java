// Stand-in for the Adjust attribution SDK (com.adjust.sdk): records what it is given and answers attribution locally.
package com.adjust.sdk;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class Adjust {
    private static final String TAG = "Adjust";
    private static final List<String> calls = Collections.synchronizedList(new ArrayList<>());
    private static final List<AdjustEvent> events = Collections.synchronizedList(new ArrayList<>());
    private static final Map<String, String> sessionParameters = Collections.synchronizedMap(new LinkedHashMap<>());
    private static AdjustConfig config;
    private static String adid;
    private static boolean sessionStarted;

    private static void record(String call) {
        calls.add(call);
        Log.i(TAG, call);
    }

    public static synchronized void onCreate(AdjustConfig adjustConfig) {
        config = adjustConfig;
        record("onCreate appToken=" + adjustConfig.getAppToken() + " environment=" + adjustConfig.getEnvironment()
                + " urlStrategy=" + adjustConfig.getUrlStrategy() + " appSecretSet=" + adjustConfig.isAppSecretSet()
                + " sessionParameters=" + sessionParameters);
    }

    /** The first resume after onCreate starts the session; its attribution reaches the listener on the main thread. */
    public static synchronized void onResume() {
        record("onResume");
        if (config == null || sessionStarted) {
            return;
        }
        sessionStarted = true;
        if (adid == null) {
            // The adid is a random local value; the real SDK gets its adid from Adjust's servers.
            adid = UUID.randomUUID().toString().replace("-", "");
        }
        final AdjustAttribution attribution = new AdjustAttribution();
        attribution.adid = adid;
        attribution.trackerToken = config.getAppToken();
        final OnAttributionChangedListener listener = config.getOnAttributionChangedListener();
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(() -> listener.onAttributionChanged(attribution));
        }
    }

    public static void onPause() {
        record("onPause");
    }

    public static void trackEvent(AdjustEvent event) {
        if (config == null) {
            record("trackEvent dropped before onCreate: " + event);
            return;
        }
        events.add(event);
        record("trackEvent " + event + " sessionParameters=" + sessionParameters);
    }

    /**
     * This stub only records the URL; the real SDK reads the deep link for attribution.
     */
    public static void appWillOpenUrl(Uri url, Context context) {
        record("appWillOpenUrl " + url);
    }

    public static void addSessionCallbackParameter(String key, String value) {
        if (key == null || value == null) {
            return;
        }
        sessionParameters.put(key, value);
        record("addSessionCallbackParameter " + key + "=" + value);
    }

    /** Everything this stand-in was given, in order. */
    public static List<String> getCalls() {
        synchronized (calls) {
            return new ArrayList<>(calls);
        }
    }

    public static List<AdjustEvent> getTrackedEvents() {
        synchronized (events) {
            return new ArrayList<>(events);
        }
    }

    public static Map<String, String> getSessionCallbackParameters() {
        synchronized (sessionParameters) {
            return new LinkedHashMap<>(sessionParameters);
        }
    }

    public static String getAdid() {
        return adid;
    }
}
