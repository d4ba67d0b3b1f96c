/*
 * Callback handing back an integer device check score through checkScore.
 */
package com.galnotra.sdk.common.callback;

public interface DeviceCheckCallback {
    void checkScore(int score);
}
