package com.galnotra.example;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.galnotra.sdk.LilithSDK;
import com.galnotra.sdk.SDKObserver;
import com.galnotra.sdk.base.model.LLHConfiguration;
import com.galnotra.sdk.common.callback.ParkInitCallback;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The game's main Activity: reads the SDK's config for env {@link #ENV}, listens to the SDK's
 * events and prints all it receives as "[game] ...".
 */
public class ExampleActivity extends Activity {

    /** The ParkWay environment of the example game. */
    public static final String ENV = "standin";

    /** Every line the game printed, oldest first. */
    public static final List<String> RECEIVED = new CopyOnWriteArrayList<>();

    private final SDKObserver observer = new SDKObserver() {
        @Override
        public void onUpdate(int type, Object[] args) {
            game("event " + type + " " + Arrays.deepToString(args));
            super.onUpdate(type, args);
        }
    };

    public static void game(String line) {
        RECEIVED.add(line);
        System.out.println("[game] " + line);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LilithSDK.getInstance().addSDKObserver(observer);
        initSDKConfig(configuration());
        LilithSDK.getInstance().reportOnCreate(this);
    }

    /** The game's configuration: env {@link #ENV}, the device's locale. */
    public static LLHConfiguration configuration() {
        LLHConfiguration configuration = new LLHConfiguration();
        configuration.setEnvId(ENV);
        configuration.setLocale(Locale.getDefault());
        return configuration;
    }

    /** Calls initSDKConfig and prints its result. */
    public void initSDKConfig(LLHConfiguration configuration) {
        LilithSDK.getInstance().initSDKConfig(this, configuration, new ParkInitCallback() {
            @Override
            public void initSuccess() {
                game("initSuccess");
            }

            @Override
            public void initFail(String errCode) {
                game("initFail(" + errCode + ")");
            }
        });
    }

    /** As a game does: its activity's lifecycle is reported to the SDK. */
    @Override
    protected void onStart() {
        super.onStart();
        LilithSDK.getInstance().reportStart(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        LilithSDK.getInstance().reportOnNewIntent(this, intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        LilithSDK.getInstance().reportResume(this);
    }

    @Override
    protected void onPause() {
        LilithSDK.getInstance().reportPause(this);
        super.onPause();
    }

    @Override
    protected void onStop() {
        LilithSDK.getInstance().reportStop(this);
        super.onStop();
    }

    /** As the SDK asks of its game: activity results are handed on to the SDK. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LilithSDK.getInstance().onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        LilithSDK.getInstance().removeSDKObserver(observer);
        super.onDestroy();
    }
}
