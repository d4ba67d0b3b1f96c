// Stand-in for Firebase Analytics' FirebaseAnalytics: the app instance id is a random id made on first use and kept in the app's preferences.
package com.google.firebase.analytics;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.UUID;

public final class FirebaseAnalytics {

    private static final String PREFS = "com.google.firebase.analytics.standin";
    private static final String KEY_APP_INSTANCE_ID = "app_instance_id";

    private static FirebaseAnalytics sInstance;

    private final Context context;

    private FirebaseAnalytics(Context context) {
        this.context = context;
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (sInstance == null) {
            Context app = context.getApplicationContext();
            sInstance = new FirebaseAnalytics(app != null ? app : context);
        }
        return sInstance;
    }

    public Task<String> getAppInstanceId() {
        TaskCompletionSource<String> source = new TaskCompletionSource<>();
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String id;
        synchronized (FirebaseAnalytics.class) {
            id = prefs.getString(KEY_APP_INSTANCE_ID, null);
            if (id == null) {
                id = UUID.randomUUID().toString().replace("-", "");
                prefs.edit().putString(KEY_APP_INSTANCE_ID, id).apply();
            }
        }
        source.setResult(id);
        return source.getTask();
    }
}
