package com.galnotra.example;

import android.app.Application;

import com.galnotra.sdk.LilithSDK;
import com.galnotra.sdk.special.uiless.LilithUILess;

/**
 * The game's Application: starts the SDK once for the process.
 */
public class ExampleApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // a new process: the lines of an earlier run (an earlier test in this JVM) are not this one's
        ExampleActivity.RECEIVED.clear();
        ExampleActivity.game("calls init");
        LilithSDK.getInstance(LilithUILess.class).init(this);
    }
}
