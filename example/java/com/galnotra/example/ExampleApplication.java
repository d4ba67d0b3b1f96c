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
        ExampleActivity.game("calls init");
        LilithSDK.getInstance(LilithUILess.class).init(this);
    }
}
