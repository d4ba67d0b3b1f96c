/*
 * Checks how two callback types route their calls: which entry point reaches the code the test
 * supplies, and which one is ignored.
 */
package com.galnotra.sdk;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class CallbackShapesTest {
    @Test
    public void commonResultCallbackHandsOnCallbackToOnSuccess() {
        List<String> seen = new ArrayList<>();
        // The method reference becomes the callback's single abstract method, taking a String and
        // recording it.
        CommonResultCallback callback = seen::add;
        callback.onCallback("id-1");
        // onError must not reach the lambda, so the list may hold only the value given to
        // onCallback.
        callback.onError(1, "ignored");
        assertEquals(1, seen.size());
        assertEquals("id-1", seen.get(0));
    }

    @Test
    public void remoteCallbackResultReachesOnCallback() {
        List<String> seen = new ArrayList<>();
        com.galnotra.sdk.base.service.SDKRemoteCallback callback = new SDKRemoteCallback() {
            @Override
            public void onCallback(boolean success, int errCode, Bundle data) {
                seen.add(success + " " + errCode);
            }
        };
        // onResult must pass its success flag and error code on to onCallback unchanged, here with
        // a null Bundle.
        callback.onResult(false, 3, null);
        assertEquals("false 3", seen.get(0));
    }
}
