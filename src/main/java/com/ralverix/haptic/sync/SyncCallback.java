package com.ralverix.haptic.sync;

/**
 * The media that a pattern follows: its position and length in ms.
 */
public interface SyncCallback {
    int getCurrentPosition();

    int getDuration();
}
