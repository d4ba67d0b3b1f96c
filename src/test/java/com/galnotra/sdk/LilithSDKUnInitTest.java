/*
 * Checks that unInit unregisters both of the SDK's broadcast receivers and that a broadcast sent
 * afterwards no longer reaches the game. Receivers are found in Robolectric's shadow of the
 * application, matched by their class and by an action in their filter.
 */
package com.galnotra.sdk;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Intent;

import com.galnotra.example.ExampleActivity;
import com.galnotra.example.ExampleApplication;
import com.galnotra.example.ExampleHost;
import com.galnotra.sdk.base.receiver.OutSideBroadCaseReceiver;
import com.galnotra.sdk.base.receiver.SDKBroadCastReceiver;
import com.galnotra.sdk.common.constant.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * unInit. The SDK's runtime is not created again after unInit (SDKRuntime.onCreate), so this
 * test ends the SDK for the rest of its JVM: run it in a JVM of its own.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ExampleApplication.class)
public class LilithSDKUnInitTest {

    @Test
    public void unInitUnregistersTheReceivers() {
        ExampleHost host = ExampleHost.startInitialized();
        // Both actions are derived from the application, one for the SDK's own receiver and one
        // for the outside receiver.
        String action = Constants.BroadcastConstants.getRequiredAction(host.application);
        String outside = Constants.BroadcastConstants.getRequiredOutsideAction(host.application);
        assertTrue(registered(host, SDKBroadCastReceiver.class, action));
        assertTrue(registered(host, OutSideBroadCaseReceiver.class, outside));

        LilithSDK.getInstance().unInit();
        assertFalse(registered(host, SDKBroadCastReceiver.class, action));
        assertFalse(registered(host, OutSideBroadCaseReceiver.class, outside));
        // Before unInit, a type 16 broadcast is recorded as event 16 []; afterwards, even once the
        // host has run, no such line may appear.
        host.application.sendBroadcast(new Intent(action).putExtra("type", 16));
        host.run(300);
        assertFalse(ExampleActivity.RECEIVED.contains("event 16 []"));
    }

    /**
     * True when a single registration both has a receiver of class cls and lists the action in its
     * filter.
     */
    private static boolean registered(ExampleHost host, Class<? extends BroadcastReceiver> cls, String action) {
        return shadowOf(host.application).getRegisteredReceivers().stream()
                .anyMatch(w -> cls.isInstance(w.getBroadcastReceiver()) && w.getIntentFilter().hasAction(action));
    }
}
